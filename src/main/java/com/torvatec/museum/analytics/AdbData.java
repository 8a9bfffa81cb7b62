package com.torvatec.museum.analytics;

import com.torvatec.museum.BuildConfig;
import com.torvatec.museum.R;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.utils.MuseumConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class that stores the particulars to add to every adobe analytics hit.
 * <p>
 * This class stores:
 * <ul>
 * <li>the shared context data that will be added to every hit</li>
 * <li>Variable names</li>
 * <li>Event names used to indentify different actions</li>
 * <li>Section name values</li>
 * </ul>
 */
public final class AdbData {

    /**
     * The app start data variable key.
     */
    public static final String VAR_KEY_APP_START = "s.eVar1";

    /**
     * The app version variable key.
     */
    public static final String VAR_KEY_APP_VERSION = "s.eVar2";

    /**
     * The device country variable key.
     */
    public static final String VAR_KEY_DEVICE_COUNTRY = "s.eVar3";

    /**
     * The device language variable key.
     */
    public static final String VAR_KEY_DEVICE_LANGUAGE = "s.eVar4";

    /**
     * The interface language variable key.
     */
    public static final String VAR_KEY_INTERFACE_LANGUAGE = "s.eVar5";

    /**
     * The audio language variable key.
     */
    public static final String VAR_KEY_AUDIO_LANGUAGE = "s.eVar6";

    /**
     * The first level section variable key.
     */
    public static final String VAR_KEY_FIRST_LEVEL_SECTION_NAME = "s.eVar7";

    /**
     * The second level section variable key.
     */
    public static final String VAR_KEY_SECOND_LEVEL_SECTION_NAME = "s.eVar8";

    /**
     * The third level section  variable key.
     */
    public static final String VAR_KEY_THIRD_LEVEL_SECTION_NAME = "s.eVar9";

    /**
     * The exhibit name variable key.
     */
    public static final String VAR_KEY_EXHIBIT_NAME = "s.eVar10";

    /**
     * The more or search second level section variable key.
     */
    public static final String VAR_KEY_MORE_OR_SEARCH_SECOND_LEVEL_SECTION_NAME = "s.eVar11";

    /**
     * The audio guide name variable key.
     */
    public static final String VAR_KEY_AUDIO_GUIDE_NAME = "s.eVar12";

    /**
     * The audio guide code (id) variable key.
     */
    public static final String VAR_KEY_AUDIO_GUIDE_CODE = "s.eVar13";

    /**
     * The search method variable key.
     */
    public static final String VAR_KEY_SEARCH_METHOD = "s.eVar14";

    /**
     * The exhibit media name variable key.
     */
    public static final String VAR_KEY_EXHIBIT_MEDIA_NAME = "s.eVar19";

    /**
     * The sharing platform variable key.
     */
    public static final String VAR_KEY_SHARING_PLATFORM = "s.eVar18";

    /**
     * The news name variable key.
     */
    public static final String VAR_KEY_NEWS_NAME = "s.eVar20";

    /**
     * Page name, represents the name of the screen.
     */
    public static final String PROP_KEY_PAGE_NAME = "s.pageName";

    /**
     * The first level section name or also known as primary level.
     */
    public static final String PROP_KEY_FIRST_LEVEL_SECTION_NAME = "s.prop7";

    /**
     * The second level section (child of the first level).
     */
    public static final String PROP_KEY_SECOND_LEVEL_SECTION_NAME = "s.prop8";

    /**
     * The exhibit name property key.
     */
    public static final String PROP_KEY_EXHIBIT_NAME = "s.prop10";

    /**
     * App start event.
     */
    public static final String APP_START_EVENT = "event1";

    /**
     * App background event.
     */
    public static final String APP_BACKGROUND_EVENT = "event2";

    /**
     * App foreground event.
     */
    public static final String APP_FOREGROUND_EVENT = "event3";


    /**
     * Exhibit seen event.
     */
    public static final String EXHIBIT_SEEN_EVENT = "event5,event6";


    /**
     * Exhibit seen after search event.
     */
    public static final String EXHIBIT_SEEN_AFTER_SEARCH_EVENT = "afterSearch_event5,event6";

    /**
     * Audio guide start event.
     */
    public static final String AUDIO_GUIDE_START_EVENT = "event7,event8";

    /**
     * Audio guide play 50% event.
     */
    public static final String AUDIO_GUIDE_PLAY_50_PERCENT_EVENT = "event9,event10";

    /**
     * Audio guide finish event.
     */
    public static final String AUDIO_GUIDE_FINISH_EVENT = "event11,event12";

    /**
     * Start share event.
     */
    public static final String START_SHARE_EVENT = "event15,event16";

    /**
     * On share feedback event success event.
     */
    public static final String FINISHED_SHARE_EVENT = "event17,event18";

    /**
     * Exhibit media views event.
     */
    public static final String EXHIBIT_MEDIA_VIEWS_EVENT = "event21,event22";

    /**
     * Show audio transcript event.
     */
    public static final String SHOW_AUDIO_TRANSCRIPT_EVENT = "event23,event24";

    /**
     * Read news event.
     */
    public static final String READ_NEWS_EVENT = "event25,event26";

    /**
     * Other first level section seen event.
     */
    public static final String OTHER_FIRST_LEVEL_SECTION_SEEN_EVENT = "OTHER_FIRST_LEVEL_SECTION_SEEN_EVENT";

    /**
     * Other second level section seen event.
     */
    public static final String OTHER_SECOND_LEVEL_SECTION_SEEN_EVENT = "OTHER_SECOND_LEVEL_SECTION_SEEN_EVENT";

    /**
     * Second level section seen event.
     */
    public static final String SECOND_LEVEL_SECTION_SEEN_EVENT = "SECOND_LEVEL_SECTION_SEEN_EVENT";

    /**
     * Third level section seen event.
     */
    public static final String THIRD_LEVEL_SECTION_SEEN_EVENT = "THIRD_LEVEL_SECTION_SEEN_EVENT";

    /**
     * Value strings reported as section or page names and search methods, as opposed to the s.*
     * keys and event ids above.
     */
    public static final String APP_START = "App Start";
    public static final String APP_BACKGROUND = "App Background";
    public static final String APP_FOREGROUND = "App Foreground";

    public static final String FIRST_LEVEL_AUDIO_GUIDE = "Audio Guide";
    public static final String FIRST_LEVEL_FIND = "Search";
    public static final String FIRST_LEVEL_NEWS = "News";
    public static final String FIRST_LEVEL_MORE = "More";

    public static final String SECOND_LEVEL_EXHIBITIONS = "Exhibitions";
    public static final String SECOND_LEVEL_DECADES = "Decades";
    public static final String SECOND_LEVEL_CATEGORIES = "Categories";

    public static final String SEARCH_METHOD_EXHIBIT_CODE = "Exhibit Code";
    public static final String SEARCH_METHOD_KEYWORD = "Keyword";
    public static final String SEARCH_METHOD_MAP = "Map";

    /**
     * Filled once in the static block below. It is the one map handed out by getSharedContextData.
     */
    private static final Map<String, String> SharedContextData = new HashMap<>();

    /**
     * Holds only static members and is never instantiated.
     */
    private AdbData() {
    }

    static {
        // Add App version
        SharedContextData.put(VAR_KEY_APP_VERSION, BuildConfig.VERSION_NAME);

        // Add Device country and language
        SharedContextData.put(VAR_KEY_DEVICE_COUNTRY, Locale.getDefault().getDisplayCountry(Locale.US));
        // Names are rendered in US English whatever the device locale. For example, a German
        // default locale gives "Germany" and "German". The values are fixed when the class loads,
        // so a later locale change is not reflected. MuseumApplication.getContext() must be
        // available on first use of this class.
        SharedContextData.put(VAR_KEY_DEVICE_LANGUAGE, Locale.getDefault().getDisplayLanguage(Locale.US));
        // Add interface language
        SharedContextData.put(VAR_KEY_INTERFACE_LANGUAGE,
                MuseumApplication.getContext().getResources().getString(R.string.analytics_interface));
    }

    /**
     * Get a map that stores the data that are common for all the events
     *
     * @return A map containing the persistent values included in all the events
     */
    public static Map<String, String> getSharedContextData() {
        // Returns the shared map itself, not a copy. Changes made through it are seen by every
        // later caller.
        return SharedContextData;
    }

    /**
     * Get the audio guide language derived from the device display language.
     *
     * @return The English name of the language, or the display language if it is not mapped
     */
    public static String getAudioGuideLanguage() {
        // Unlike the shared data, this uses the language name in the device's own language. For
        // example, a German locale yields "Deutsch", which is mapped to "German".
        String language = Locale.getDefault().getDisplayLanguage();
        // Matching ignores case. Any name not listed, such as "English", is returned unchanged.
        if (MuseumConstants.LANGUAGE_GERMAN.equalsIgnoreCase(language)) {
            language = "German";
        } else if (MuseumConstants.LANGUAGE_FRENCH.equalsIgnoreCase(language)) {
            language = "French";
        } else if (MuseumConstants.LANGUAGE_ITALIAN.equalsIgnoreCase(language)) {
            language = "Italian";
        } else if (MuseumConstants.LANGUAGE_SPANISH.equalsIgnoreCase(language)) {
            language = "Spanish";
        } else if (MuseumConstants.LANGUAGE_RUSSIAN.equalsIgnoreCase(language)) {
            language = "Russian";
        } else if (MuseumConstants.LANGUAGE_CHINESE.equalsIgnoreCase(language)) {
            language = "Chinese";
        }
        return language;
    }

    /**
     * Position order is exhibit code (0), map (1), keyword (2). Any other position, including a
     * negative one, falls back to exhibit code.
     */
    public static String getValueForFindPage(int position) {
        switch (position) {
            case MuseumConstants.EXHIBIT_CODE:
                return SEARCH_METHOD_EXHIBIT_CODE;
            case MuseumConstants.MAP:
                return SEARCH_METHOD_MAP;
            case MuseumConstants.KEYWORD:
                return SEARCH_METHOD_KEYWORD;
            default:
                return SEARCH_METHOD_EXHIBIT_CODE;
        }
    }

    /**
     * Position order is exhibitions (0), categories (1), decades (2), which differs from the
     * constant order above. Any other position falls back to exhibitions.
     */
    public static String getValueForTabPosition(int position) {
        switch (position) {
            case MuseumConstants.EXHIBITIONS_TAB_CONTENT:
                return SECOND_LEVEL_EXHIBITIONS;
            case MuseumConstants.CATEGORIES_TAB_CONTENT:
                return SECOND_LEVEL_CATEGORIES;
            case MuseumConstants.DATES_TAB_CONTENT:
                return SECOND_LEVEL_DECADES;
            default:
                return SECOND_LEVEL_EXHIBITIONS;
        }
    }
}
