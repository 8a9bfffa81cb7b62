/*
 * Pushes one audio playback state to every registered progress bar, so several screens show the
 * same position at once. The bar list is static and only the private constructor creates it, so
 * getInstance must have run once before any other method is called, or they find the list null.
 * Bars join with a maximum of 1000 and stay in the list until removeProgressBar drops them.
 */
package com.torvatec.museum.utils;

import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class used to update several audio progress bars at the same time.
 */
public class AudioProgressBarUtils {

    private static AudioProgressBarUtils mAudioProgressBarUtils = null;
    private static List<ProgressBar> bars;

    private AudioProgressBarUtils() {
        bars = new ArrayList<>();
    }

    public static synchronized AudioProgressBarUtils getInstance() {
        if (mAudioProgressBarUtils == null) {
            mAudioProgressBarUtils = new AudioProgressBarUtils();
        }
        return mAudioProgressBarUtils;
    }

    public static void addProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            bars.add(progressBar);
            // On a scale of 1000, setProgress takes values already in 0..1000.
            // setSecondaryProgress multiplies its argument by 10, so it expects a percentage: 45
            // becomes 450.
            progressBar.setMax(1000);
        }
    }

    /**
     * Drops a bar whose screen is destroyed, so the list holds only live screens' bars.
     */
    public static void removeProgressBar(ProgressBar progressBar) {
        bars.remove(progressBar);
    }

    public static void setProgress(long progress) {
        for (ProgressBar bar : bars) {
            // Null bars cannot enter through addProgressBar, so this check only skips entries that
            // got in some other way.
            if (bar != null) {
                bar.setProgress((int) progress);
            }
        }
    }

    public static void setSecondaryProgress(int progress) {
        for (ProgressBar bar : bars) {
            if (bar != null) {
                bar.setSecondaryProgress(progress * 10);
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        for (ProgressBar bar : bars) {
            if (bar != null) {
                bar.setEnabled(enabled);
            }
        }
    }

}
