package com.torvatec.museum.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * Font utility class, mainly for caching font and avoiding load it every time.
 */
public class FontCache {

    private static final String TYPEFACE = "Typeface ";
    private static final String TAG = FontCache.class.getName();
    /**
     * Keyed by asset path. Only successful loads are stored.
     */
    private static HashMap<String, Typeface> mFontCache = new HashMap<>();

    private FontCache() {
    }

    /**
     * Get the typeface with fontName using the context from first contact.
     * This avoids load the same font multiple times.
     * @param fontName The font name.
     * @param context The context.
     * @return The typeface font.
     */
    public static Typeface get(String fontName, Context context) {
        Typeface typeface = mFontCache.get(fontName);
        if (typeface == null) {
            Log.d(TAG, TYPEFACE + fontName + " IS NULL");
            try {
                // Each name is loaded once, and later calls return the same Typeface instance.
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                Log.d(TAG, TYPEFACE + fontName + " Exception: " + e);
                // Failures are not cached, so a missing font is retried and logged on every call.
                return null;
            }
            mFontCache.put(fontName, typeface);
            Log.d(TAG, TYPEFACE + fontName + " in cache");
        }
        return typeface;
    }
}
