/*
 * A plain ViewPager exposing both platform constructors, so it can be inflated from layouts or
 * built in code; ImageGalleryViewPager extends it.
 */
package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager for header images, one HeaderImageViewPagerAdapter page each.
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
