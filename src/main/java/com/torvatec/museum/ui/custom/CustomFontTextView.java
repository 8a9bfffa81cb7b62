/*
 * A text view that hands its attribute set to CustomFontUtils.setCustomFont, which sets the font.
 * The one-argument constructor skips that call, so a view built in code without attributes keeps
 * the default typeface.
 */
package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.torvatec.museum.utils.CustomFontUtils;

public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtils.setCustomFont(this, context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtils.setCustomFont(this, context, attrs);
    }
}
