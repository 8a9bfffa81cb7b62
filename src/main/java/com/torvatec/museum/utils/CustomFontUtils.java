package com.torvatec.museum.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.torvatec.museum.R;

public class CustomFontUtils {

    private CustomFontUtils() {
    }

    /**
     * Gets font name from attributes and sets it on the TextView.
     * @param textView The TextView.
     * @param context The context.
     * @param attrs The attributes.
     */
    public static void setCustomFont(TextView textView, Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        // Index 0 is the first attribute of the CustomFont styleable and holds the font asset
        // name. It is null when the attribute is absent.
        String fontName = typedArray.getString(0);
        setCustomFont(textView, fontName, context);
        // The TypedArray must be recycled after its last read.
        typedArray.recycle();
    }

    /**
     * Sets the font on the TextView.
     * @param textView The TextView.
     * @param fontName The font name.
     * @param context The context.
     */
    public static void setCustomFont(TextView textView, String fontName, Context context) {
        // Without a font name the TextView keeps its current typeface.
        if (fontName == null) {
            return;
        }
        Typeface typeface = FontCache.get(fontName, context);
        if (typeface != null) {
            textView.setTypeface(typeface);
        } else {
            Log.e(CustomFontUtils.class.getName(), "Typeface " + fontName + " is null");
        }
    }
}
