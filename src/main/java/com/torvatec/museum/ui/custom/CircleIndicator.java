package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Page dots under a ViewPager; the dots themselves come from the circleindicator library.
 */
public class CircleIndicator extends me.relex.circleindicator.CircleIndicator {

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
