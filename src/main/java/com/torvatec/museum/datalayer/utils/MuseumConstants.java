/*
 * Gathers the app's shared constants: language display names, tab, dialog, media and list-item
 * ids, preference keys, build and config names, and timing values. Its only logic is a static
 * table of English labels for the More list ids. The table is filled once when the class loads and
 * read through getMoreItemTextEN, which returns an empty string for an id outside it.
 */
package com.torvatec.museum.datalayer.utils;

import android.util.SparseArray;

public final class MuseumConstants {

    /**
     * Maps More item ids to English labels; a SparseArray keyed by int avoids boxing the keys.
     */
    private static final SparseArray<String> MORE_TEXTS_EN;
    // Android Supported Languages
    public static final String LANGUAGE_ENGLISH = "English";
    /**
     * EntryActivity compares this case-insensitively with Locale.getDefault().getDisplayLanguage()
     * to choose the German launch background.
     */
    public static final String LANGUAGE_GERMAN = "Deutsch";
    public static final String LANGUAGE_FRENCH = "Français";
    public static final String LANGUAGE_ITALIAN = "Italiano";
    public static final String LANGUAGE_SPANISH = "Español";
    public static final String LANGUAGE_RUSSIAN = "Русский";
    public static final String LANGUAGE_CHINESE = "中文";

    // General Constants
    public static final String ALL = "ALL";

    // "welcome_to_the_museum_questionaire" dialog IDs
    public static final int WELCOME_TO_MUSEUM_SYSTEM_ID = 0;
    public static final int WELCOME_TO_MUSEUM_NUM_PAD_ID = 1;


    // OverView Fragment Constants
    public static final int CATEGORIES_TAB_CONTENT = 1;
    public static final int DATES_TAB_CONTENT = 2;
    /**
     * The tab ids are not in declaration order: exhibitions is 0, categories 1 and dates 2.
     */
    public static final int EXHIBITIONS_TAB_CONTENT = 0;

    /**
     * EntryActivity matches this request code in onActivityResult: a RESULT_OK result opens the
     * main screen, and any other result finishes the activity.
     */
    public static final int LANGUAGE_ACTIVITY_ID = 4;

    // Exhibits / Search Fragment Section
    public static final int EXHIBIT_CODE = 0;
    public static final int KEYWORD = 2;

    // Notifications
    public static final int NOTIFICATION_ID = 8;

    // Map Section
    public static final int MAP = 1;
    public static final float SMALL_MAP_DIVISOR = 2.4658203f;
    public static final String NOTIFICATION_CLEARED = "notification_cancelled";

    // Media Section
    public static final int PLAY = 0;
    public static final int PAUSE = 1;

    // SavedContentFragment
    public static final String LAST_DATE_CONTENT = "LastDateContent";
    public static final String SAVED_CONTENT = "SavedContent";
    /**
     * Five minutes is 5 × 60 × 1000 = 300000 milliseconds.
     */
    public static final long FIVE_MINUTES_IN_MILLISECONDS = 300000;

    // MoreFragmentItems
    public static final int MORE_ITEM_HEADER = 0;
    public static final int MORE_ITEM_ROW = 1;

    // More fragment items
    public static final int OPENING_HOURS = 0;
    public static final int PRICES = 1;
    public static final int DIRECTION_PARKING = 2;
    public static final int PUBLIC_TRANSPORTATION = 3;
    public static final int ACCESSIBILITY = 4;
    public static final int GUIDED_TOURS = 5;
    public static final int CAFE = 6;
    public static final int SHOP = 7;
    public static final int EDUCATION = 8;
    public static final int FACILITY_BOOKING = 9;
    public static final int PHOTOGRAPHY = 10;
    public static final int HOUSE_RULES = 11;
    public static final int CONTACT = 12;
    public static final int IMPRINT = 13;
    public static final int DATA_PRIVACY = 14;
    public static final int ANALYTICS = 15;
    public static final int TERMS_AND_CONDITIONS = 16;
    public static final String ANALYTICS_TRACKING = "Analytics Tracking";

    static {
        // Each key equals the matching More item id above, for example key 0 is OPENING_HOURS and
        // key 15 is ANALYTICS; TERMS_AND_CONDITIONS (16) has no entry, so getMoreItemTextEN(16)
        // returns an empty string.
        MORE_TEXTS_EN = new SparseArray<>();
        MORE_TEXTS_EN.put(0, "Opening Times");
        MORE_TEXTS_EN.put(1, "Entry Prices");
        MORE_TEXTS_EN.put(2, "Directions and Parking");
        MORE_TEXTS_EN.put(3, "Public Transport");
        MORE_TEXTS_EN.put(4, "Disabled Access");
        MORE_TEXTS_EN.put(5, "Guided Tours");
        MORE_TEXTS_EN.put(6, "Food and Drink");
        MORE_TEXTS_EN.put(7, "Shop");
        MORE_TEXTS_EN.put(8, "Education");
        MORE_TEXTS_EN.put(9, "Facility Booking");
        MORE_TEXTS_EN.put(10, "Film and Photography");
        MORE_TEXTS_EN.put(11, "House Rules");
        MORE_TEXTS_EN.put(12, "Contact");
        MORE_TEXTS_EN.put(13, "Imprint");
        MORE_TEXTS_EN.put(14, "Data Privacy");
        MORE_TEXTS_EN.put(15, "Analytics");
    }

    // Others
    public static final int CONNECTION_TIMEOUT = 5000;
    public static final String PLAY_STORE_CONFIG_FILE = "ADBMobileConfig-PlayStore.json";
    public static final String DEBUG_CONFIG_FILE = "ADBMobileConfig-Debug.json";
    public static final String BUILD_TYPE_RELEASE = "release";
    /**
     * NetworkUtils builds its case label "envProdCN" from this value, so renaming it changes which
     * flavor string that case matches.
     */
    public static final String BUILD_FLAVOR_PROD = "envProd";
    public static final int KEYBOARD_HEIGHT = 500;

    /**
     * Default private constructor, used to prevent instantiation of this final utility class.
     */
    private MuseumConstants() {

    }

    /**
     * This method will be used to get the text of the item based on the provided id.
     *
     * @param id the id associated with the text.
     * @return the string containing the text for the specified id.
     */
    public static String getMoreItemTextEN(int id) {
        String text;
        // The bounds check uses the table size, so with 16 entries ids 0 to 15 return their label,
        // while -1 or 16 fall to the empty string; SparseArray.get would otherwise return null for
        // a missing key.
        if (id >= 0 && id < MORE_TEXTS_EN.size()) {
            text = MORE_TEXTS_EN.get(id);
        } else {
            text = "";
        }
        return text;
    }
}
