package com.torvatec.museum.utils;

/**
 * Titles end with a period in headers; toolbars and list rows show them without it.
 */
public class StringUtils {

    private static final String PERIOD = ".";

    private StringUtils() {
    }

    /**
     * Drops one trailing period: "Engines." gives "Engines". Null stays null.
     */
    public static String removePeriod(String text) {
        if (text != null && text.endsWith(PERIOD)) {
            return text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Adds a period when the text does not end with one: "Shop" gives "Shop.".
     */
    public static String addPeriodIfNeeded(String text) {
        if (text != null && !text.endsWith(PERIOD)) {
            return text + PERIOD;
        }
        return text;
    }
}
