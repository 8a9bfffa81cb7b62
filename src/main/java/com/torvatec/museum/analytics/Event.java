package com.torvatec.museum.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Event holds the context data and key to be registered as an event via the {@link Tracker}.
 * The variables of an Event are defined in the method generateContextData.
 */
public class Event
{
    ///////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    ///////////////////////////////////////////////////////////////////////


    private String mKey;
    /**
     * Per-event variables keyed by analytics variable name. getContextData hands out this same
     * map, and the tracker merges it into its own state when the event is registered.
     */
    private Map<String, Object> mContextData;
    private Tracker mTracker;

    ///////////////////////////////////////////////////////////////////////
    // CTOR
    ///////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     *
     * @param key the key used to register the event
     */
    public Event(String key)
    {
        // Both fields must be set before generateContextData runs, because it switches on mKey and
        // reads from mTracker.
        mKey = key;
        mContextData = new HashMap<>();
        mTracker = Tracker.getInstance();
        // Tracker values are copied at construction, so later trackSection calls do not change
        // this event's data.
        generateContextData();
    }


    ///////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ///////////////////////////////////////////////////////////////////////


    public Map<String, Object> getContextData()
    {
        return mContextData;
    }


    ///////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ///////////////////////////////////////////////////////////////////////


    /**
     * Populates the variables depending on the event key.
     * The actual values are put into the context data object.
     */
    private void generateContextData()
    {
        // Shared data goes in first so that the per-event values below overwrite any key both
        // define.
        mContextData.putAll(AdbData.getSharedContextData());

        // A null key makes this String switch throw NullPointerException. An unknown key leaves
        // only the shared data. Keys such as "event5,event6" match as one whole string, comma
        // included.
        switch (mKey)
        {
            case AdbData.APP_START_EVENT:
                putDataAppStart();
                break;
            case AdbData.APP_BACKGROUND_EVENT:
                putDataAppBackground();
                break;
            case AdbData.APP_FOREGROUND_EVENT:
                putDataAppForeground();
                break;
            case AdbData.SECOND_LEVEL_SECTION_SEEN_EVENT:
                putDataSecondLevel();
                break;
            case AdbData.THIRD_LEVEL_SECTION_SEEN_EVENT:
                putDataThirdLevel();
                break;
            case AdbData.EXHIBIT_SEEN_EVENT:
                putDataExhibit();
                break;
            case AdbData.AUDIO_GUIDE_START_EVENT:
            // These three audio guide keys send the same variable set.
            case AdbData.AUDIO_GUIDE_PLAY_50_PERCENT_EVENT:
            case AdbData.AUDIO_GUIDE_FINISH_EVENT:
                putDataAudioGuide();
                break;
            case AdbData.OTHER_FIRST_LEVEL_SECTION_SEEN_EVENT:
                putDataOtherFirstLevel();
                break;
            case AdbData.OTHER_SECOND_LEVEL_SECTION_SEEN_EVENT:
                putDataOtherSecondLevel();
                break;
            case AdbData.START_SHARE_EVENT:
            case AdbData.FINISHED_SHARE_EVENT:
                putDataShare();
                break;
            case AdbData.EXHIBIT_MEDIA_VIEWS_EVENT:
                putDataExhibitMedia();
                break;
            // This key has its own branch here, but the tracker sends it under the action name
            // "event5,event6".
            case AdbData.EXHIBIT_SEEN_AFTER_SEARCH_EVENT:
                putDataExhibitAfterSearch();
                break;
            case AdbData.READ_NEWS_EVENT:
                putDataReadNews();
                break;
            case AdbData.SHOW_AUDIO_TRANSCRIPT_EVENT:
                putDataAudioTranscript();
                break;
        }
    }

    /**
     * Populates variables for an App Start event.
     * The actual values are put into the context data object.
     */
    private void putDataAppStart()
    {
        // App start writes fixed section names instead of reading the tracker, so s.eVar8 starts
        // as "Exhibitions".
        mContextData.put(AdbData.VAR_KEY_APP_START, AdbData.APP_START);
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_AUDIO_GUIDE);
        mContextData.put(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, AdbData.SECOND_LEVEL_EXHIBITIONS);
        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_AUDIO_GUIDE);
        mContextData.put(AdbData.PROP_KEY_SECOND_LEVEL_SECTION_NAME, AdbData.SECOND_LEVEL_EXHIBITIONS);
    }

    /**
     * Populates variables for an App Background event.
     * The actual values are put into the context data object.
     */
    private void putDataAppBackground()
    {
        mContextData.put(AdbData.VAR_KEY_APP_START, AdbData.APP_BACKGROUND);
        // s.prop7 mirrors s.eVar7. An unset tracker value is stored here as null, which HashMap
        // accepts.
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
    }

    /**
     * Populates variables for an App Foreground event.
     * The actual values are put into the context data object.
     */
    private void putDataAppForeground()
    {
        mContextData.put(AdbData.VAR_KEY_APP_START, AdbData.APP_FOREGROUND);
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));

        // Unlike the other builders, these keys are copied only when the tracker has a value, so
        // unset keys stay absent. A value cleared to "" is not null and is still copied.
        addIfNotNull(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME);
        addIfNotNull(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME);
        addIfNotNull(AdbData.VAR_KEY_EXHIBIT_NAME);
        addIfNotNull(AdbData.VAR_KEY_MORE_OR_SEARCH_SECOND_LEVEL_SECTION_NAME);

        addIfNotNull(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME);
        addIfNotNull(AdbData.VAR_KEY_EXHIBIT_NAME);
    }

    /**
     * Populates variables for a Second Level navigation event.
     * The actual values are put into the context data object.
     */
    private void putDataSecondLevel()
    {
        // The section name is fixed to "Audio Guide", and only the deeper level comes from the
        // tracker.
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_AUDIO_GUIDE);
        mContextData.put(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));

        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_AUDIO_GUIDE);
        mContextData.put(AdbData.PROP_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
    }
    /**
     * Populates variables for a Third Level navigation event.
     * The actual values are put into the context data object.
     */
    private void putDataThirdLevel()
    {
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_AUDIO_GUIDE);
        // s.eVar9 has no prop mirror here or in the other builders.
        mContextData.put(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME));

        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_AUDIO_GUIDE);
        mContextData.put(AdbData.PROP_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
    }

    /**
     * Populates variables for an exhibit tracking event.
     * The actual values are put into the context data object.
     */
    private void putDataExhibit()
    {
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_AUDIO_GUIDE);
        mContextData.put(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));

        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_AUDIO_GUIDE);
        mContextData.put(AdbData.PROP_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.PROP_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));

    }

    /**
     * Populates variables for an audio guide tracking event.
     * The actual values are put into the context data object.
     */
    private void putDataAudioGuide()
    {
        // The language comes from AdbData, not from the tracker state like the other variables.
        mContextData.put(AdbData.VAR_KEY_AUDIO_LANGUAGE, AdbData.getAudioGuideLanguage());

        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_AUDIO_GUIDE);
        mContextData.put(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));

        // s.eVar12 and s.eVar13 are sent only with the audio guide keys.
        mContextData.put(AdbData.VAR_KEY_AUDIO_GUIDE_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_AUDIO_GUIDE_NAME));
        mContextData.put(AdbData.VAR_KEY_AUDIO_GUIDE_CODE, mTracker.getValueForKey(AdbData.VAR_KEY_AUDIO_GUIDE_CODE));

        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_AUDIO_GUIDE);
        mContextData.put(AdbData.PROP_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.PROP_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));
    }

    /**
     * Populates variables for a tracking event for any other first level section.
     * The actual values are put into the context data object.
     */
    private void putDataOtherFirstLevel()
    {
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));

        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
    }

    /**
     * Populates variables for a tracking event for any other second level section.
     * The actual values are put into the context data object.
     */
    private void putDataOtherSecondLevel()
    {
        // s.eVar11 holds "" after clearMoreOrFindVariables, not null, so a cleared value is sent
        // as an empty string.
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_MORE_OR_SEARCH_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_MORE_OR_SEARCH_SECOND_LEVEL_SECTION_NAME));

        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
    }

    /**
     * Populates variables for a tracking event for share.
     * The actual values are put into the context data object.
     */
    private void putDataShare()
    {
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));

        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.PROP_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.PROP_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));
    }

    /**
     * Populates variables for a tracking event for exhibit media.
     * The actual values are put into the context data object.
     */
    private void putDataExhibitMedia()
    {
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));

        mContextData.put(AdbData.VAR_KEY_EXHIBIT_MEDIA_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_MEDIA_NAME));

        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.PROP_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.PROP_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));
    }

    /**
     * Populates variables for a tracking event for an exhibit after a search.
     * The actual values are put into the context data object.
     */
    private void putDataExhibitAfterSearch()
    {
        // After a search, only the section, s.eVar10 and s.eVar14 are set here. s.eVar8 and
        // s.eVar9 are not.
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));

        mContextData.put(AdbData.VAR_KEY_SEARCH_METHOD, mTracker.getValueForKey(AdbData.VAR_KEY_SEARCH_METHOD));

        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.PROP_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));
    }

    /**
     * Populates variables for a tracking event for some news.
     * The actual values are put into the context data object.
     */
    private void putDataReadNews()
    {
        // News uses a fixed section name, so the tracker's s.eVar7 is ignored for this event.
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_NEWS);

        mContextData.put(AdbData.VAR_KEY_NEWS_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_NEWS_NAME));

        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_NEWS);

    }

    /**
     * Populates variables for a tracking event for audio transcript.
     * The actual values are put into the context data object.
     */
    private void putDataAudioTranscript()
    {
        mContextData.put(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.VAR_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));

        mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.PROP_KEY_SECOND_LEVEL_SECTION_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME));
        mContextData.put(AdbData.PROP_KEY_EXHIBIT_NAME, mTracker.getValueForKey(AdbData.VAR_KEY_EXHIBIT_NAME));
    }


    /**
     * Copies the tracker's value for the given key, if it has one.
     *
     * @param key the variable key
     */
    private void addIfNotNull(String key)
    {
        // Both reads hit the same map with no write in between, so the null check holds for the
        // value that is put.
        if(mTracker.getValueForKey(key) != null)
        {
            mContextData.put(key, mTracker.getValueForKey(key));
        }
    }


    ///////////////////////////////////////////////////////////////////////
    // GETTERS
    ///////////////////////////////////////////////////////////////////////


    public String getKey()
    {
        return mKey;
    }
}
