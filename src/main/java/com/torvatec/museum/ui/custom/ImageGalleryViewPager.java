package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Pager whose pages may zoom (PhotoView). A pinch that ends on a page makes ViewPager's
 * interception read a pointer that is gone, which throws; such a touch is left to the page.
 */
public class ImageGalleryViewPager extends ImageViewPager {

    public ImageGalleryViewPager(Context context) {
        super(context);
    }

    public ImageGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.d("ImageGalleryViewPager", "Touch left to the page: " + e);
            return false;
        }
    }
}
