package com.torvatec.museum.ui.animation;

import android.graphics.Color;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Linear color transition from mFromColor to mToColor, including alpha.
 */
public class ColorAnimation {

    private final int initialAlpha;
    private final int finalAlpha;
    private final int alphaDifference;
    private final int initialRed;
    private final int initialBlue;
    private final int initialGreen;
    private final int finalBlue;
    private final int finalGreen;
    private final int finalRed;
    private final int mFromColor;
    private final int mToColor;
    private DecimalFormat df;

    public ColorAnimation(int fromColor, int toColor) {
        mFromColor = fromColor;
        mToColor = toColor;
        initialRed = Color.red(mFromColor);
        initialGreen = Color.green(mFromColor);
        initialBlue = Color.blue(mFromColor);
        finalRed = Color.red(mToColor);
        finalGreen = Color.green(mToColor);
        finalBlue = Color.blue(mToColor);
        initialAlpha = Color.alpha(mFromColor);
        finalAlpha = Color.alpha(mToColor);
        alphaDifference = initialAlpha - finalAlpha;
        setupDecimalFormat();
    }

    /**
     * CEILING with one fraction digit rounds up to tenths: 0.31 gives "0.4". Locale.US keeps '.'
     * as the separator, so Float.parseFloat can read the text in any device locale.
     */
    private void setupDecimalFormat() {
        df = new DecimalFormat();
        df.setRoundingMode(RoundingMode.CEILING);
        df.setMaximumFractionDigits(1);
        df.setMaximumIntegerDigits(1);
        DecimalFormatSymbols formatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        df.setDecimalFormatSymbols(formatSymbols);
    }

    /**
     * Get current RGB Color from original colors, and the provided amount.
     *
     * @param amount amount of gradient from start to finish
     * @return a single color as the result of amount mix of original colors
     */
    public int getColor(float amount) {
        // amount is expected in 0..1 and is turned into an integer weight of 0..255. With 0.5 the
        // weight is 128, and red going from 0 to 255 gives 128.
        int amountInt = Math.round(255 * amount);
        int red = (finalRed * amountInt + initialRed * (255 - amountInt)) / 255;
        int green = (finalGreen * amountInt + initialGreen * (255 - amountInt)) / 255;
        int blue = (finalBlue * amountInt + initialBlue * (255 - amountInt)) / 255;
        // Alpha uses the float amount directly rather than the 0..255 weight used for the colour
        // channels.
        int alpha = initialAlpha - Math.round(amount * alphaDifference);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Fades out a view doing subtraction. As soon as the scrolling begins,
     * 0.1 of the value is subtracted. When the scrolling is almost ending,
     * 0.9 of the value is subtracted, so it's almost transparent.
     * @param currentValue current animated value from recycler view scrolling (a value from 0-1)
     * @return 1 minus the current value rounded up to one decimal
     */
    public float fadeOutIfExpanding(float currentValue) {
        // 0.31 becomes 0.4, so the result is 0.6.
        return 1 - Float.parseFloat(df.format(currentValue));
    }

    /**
     * Fades in visibility to 1. As soon as the scrolling is almost ending, 1 visibility is reached.
     * @param currentValue current animated value from recycler view scrolling (a value from 0-1)
     * @return the current value rounded up to one decimal
     */
    public float fadeInIfExpanding(float currentValue) {
        return Float.parseFloat(df.format(currentValue));
    }
}
