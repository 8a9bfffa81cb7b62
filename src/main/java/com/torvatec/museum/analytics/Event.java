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
            case "event1":
                putDataAppStart();
                break;
            case "event2":
                putDataAppBackground();
                break;
            case "event3":
                putDataAppForeground();
                break;
            case "SECOND_LEVEL_SECTION_SEEN_EVENT":
                putDataSecondLevel();
                break;
            case "THIRD_LEVEL_SECTION_SEEN_EVENT":
                putDataThirdLevel();
                break;
            case "event5,event6":
                putDataExhibit();
                break;
            case "event7,event8":
            // These three audio guide keys send the same variable set.
            case "event9,event10":
            case "event11,event12":
                putDataAudioGuide();
                break;
            case "OTHER_FIRST_LEVEL_SECTION_SEEN_EVENT":
                putDataOtherFirstLevel();
                break;
            case "OTHER_SECOND_LEVEL_SECTION_SEEN_EVENT":
                putDataOtherSecondLevel();
                break;
            case "event15,event16":
            case "event17,event18":
                putDataShare();
                break;
            case "event21,event22":
                putDataExhibitMedia();
                break;
            // This key has its own branch here, but the tracker sends it under the action name
            // "event5,event6".
            case "afterSearch_event5,event6":
                putDataExhibitAfterSearch();
                break;
            case "event25,event26":
                putDataReadNews();
                break;
            case "event23,event24":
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
        mContextData.put("s.eVar1", "App Start");
        mContextData.put("s.eVar7", "Audio Guide");
        mContextData.put("s.eVar8", "Exhibitions");
        mContextData.put("s.prop7", "Audio Guide");
        mContextData.put("s.prop8", "Exhibitions");
    }

    /**
     * Populates variables for an App Background event.
     * The actual values are put into the context data object.
     */
    private void putDataAppBackground()
    {
        mContextData.put("s.eVar1", "App Background");
        // s.prop7 mirrors s.eVar7. An unset tracker value is stored here as null, which HashMap
        // accepts.
        mContextData.put("s.eVar7", mTracker.getValueForKey("s.eVar7"));
        mContextData.put("s.prop7", mTracker.getValueForKey("s.eVar7"));
    }

    /**
     * Populates variables for an App Foreground event.
     * The actual values are put into the context data object.
     */
    private void putDataAppForeground()
    {
        mContextData.put("s.eVar1", "App Foreground");
        mContextData.put("s.eVar7", mTracker.getValueForKey("s.eVar7"));
        mContextData.put("s.prop7", mTracker.getValueForKey("s.eVar7"));

        // Unlike the other builders, these keys are copied only when the tracker has a value, so
        // unset keys stay absent. A value cleared to "" is not null and is still copied.
        addIfNotNull("s.eVar8");
        addIfNotNull("s.eVar9");
        addIfNotNull("s.eVar10");
        addIfNotNull("s.eVar11");

        addIfNotNull("s.eVar8");
        addIfNotNull("s.eVar10");
    }

    /**
     * Populates variables for a Second Level navigation event.
     * The actual values are put into the context data object.
     */
    private void putDataSecondLevel()
    {
        // The section name is fixed to "Audio Guide", and only the deeper level comes from the
        // tracker.
        mContextData.put("s.eVar7", "Audio Guide");
        mContextData.put("s.eVar8", mTracker.getValueForKey("s.eVar8"));

        mContextData.put("s.prop7", "Audio Guide");
        mContextData.put("s.prop8", mTracker.getValueForKey("s.eVar8"));
    }
    /**
     * Populates variables for a Third Level navigation event.
     * The actual values are put into the context data object.
     */
    private void putDataThirdLevel()
    {
        mContextData.put("s.eVar7", "Audio Guide");
        // s.eVar9 has no prop mirror here or in the other builders.
        mContextData.put("s.eVar8", mTracker.getValueForKey("s.eVar8"));
        mContextData.put("s.eVar9", mTracker.getValueForKey("s.eVar9"));

        mContextData.put("s.prop7", "Audio Guide");
        mContextData.put("s.prop8", mTracker.getValueForKey("s.eVar8"));
    }

    /**
     * Populates variables for an exhibit tracking event.
     * The actual values are put into the context data object.
     */
    private void putDataExhibit()
    {
        mContextData.put("s.eVar7", "Audio Guide");
        mContextData.put("s.eVar8", mTracker.getValueForKey("s.eVar8"));
        mContextData.put("s.eVar9", mTracker.getValueForKey("s.eVar9"));
        mContextData.put("s.eVar10", mTracker.getValueForKey("s.eVar10"));

        mContextData.put("s.prop7", "Audio Guide");
        mContextData.put("s.prop8", mTracker.getValueForKey("s.eVar8"));
        mContextData.put("s.prop10", mTracker.getValueForKey("s.eVar10"));

    }

    /**
     * Populates variables for an audio guide tracking event.
     * The actual values are put into the context data object.
     */
    private void putDataAudioGuide()
    {
        // The language comes from AdbData, not from the tracker state like the other variables.
        mContextData.put("s.eVar6", AdbData.getAudioGuideLanguage());

        mContextData.put("s.eVar7", "Audio Guide");
        mContextData.put("s.eVar8", mTracker.getValueForKey("s.eVar8"));
        mContextData.put("s.eVar9", mTracker.getValueForKey("s.eVar9"));
        mContextData.put("s.eVar10", mTracker.getValueForKey("s.eVar10"));

        // s.eVar12 and s.eVar13 are sent only with the audio guide keys.
        mContextData.put("s.eVar12", mTracker.getValueForKey("s.eVar12"));
        mContextData.put("s.eVar13", mTracker.getValueForKey("s.eVar13"));

        mContextData.put("s.prop7", "Audio Guide");
        mContextData.put("s.prop8", mTracker.getValueForKey("s.eVar8"));
        mContextData.put("s.prop10", mTracker.getValueForKey("s.eVar10"));
    }

    /**
     * Populates variables for a tracking event for any other first level section.
     * The actual values are put into the context data object.
     */
    private void putDataOtherFirstLevel()
    {
        mContextData.put("s.eVar7", mTracker.getValueForKey("s.eVar7"));

        mContextData.put("s.prop7", mTracker.getValueForKey("s.eVar7"));
    }

    /**
     * Populates variables for a tracking event for any other second level section.
     * The actual values are put into the context data object.
     */
    private void putDataOtherSecondLevel()
    {
        // s.eVar11 holds "" after clearMoreOrFindVariables, not null, so a cleared value is sent
        // as an empty string.
        mContextData.put("s.eVar7", mTracker.getValueForKey("s.eVar7"));
        mContextData.put("s.eVar11", mTracker.getValueForKey("s.eVar11"));

        mContextData.put("s.prop7", mTracker.getValueForKey("s.eVar7"));
    }

    /**
     * Populates variables for a tracking event for share.
     * The actual values are put into the context data object.
     */
    private void putDataShare()
    {
        mContextData.put("s.eVar7", mTracker.getValueForKey("s.eVar7"));
        mContextData.put("s.eVar8", mTracker.getValueForKey("s.eVar8"));
        mContextData.put("s.eVar9", mTracker.getValueForKey("s.eVar9"));
        mContextData.put("s.eVar10", mTracker.getValueForKey("s.eVar10"));

        mContextData.put("s.prop7", mTracker.getValueForKey("s.eVar7"));
        mContextData.put("s.prop8", mTracker.getValueForKey("s.eVar8"));
        mContextData.put("s.prop10", mTracker.getValueForKey("s.eVar10"));
    }

    /**
     * Populates variables for a tracking event for exhibit media.
     * The actual values are put into the context data object.
     */
    private void putDataExhibitMedia()
    {
        mContextData.put("s.eVar7", mTracker.getValueForKey("s.eVar7"));
        mContextData.put("s.eVar8", mTracker.getValueForKey("s.eVar8"));
        mContextData.put("s.eVar9", mTracker.getValueForKey("s.eVar9"));
        mContextData.put("s.eVar10", mTracker.getValueForKey("s.eVar10"));

        mContextData.put("s.eVar19", mTracker.getValueForKey("s.eVar19"));

        mContextData.put("s.prop7", mTracker.getValueForKey("s.eVar7"));
        mContextData.put("s.prop8", mTracker.getValueForKey("s.eVar8"));
        mContextData.put("s.prop10", mTracker.getValueForKey("s.eVar10"));
    }

    /**
     * Populates variables for a tracking event for an exhibit after a search.
     * The actual values are put into the context data object.
     */
    private void putDataExhibitAfterSearch()
    {
        // After a search, only the section, s.eVar10 and s.eVar14 are set here. s.eVar8 and
        // s.eVar9 are not.
        mContextData.put("s.eVar7", mTracker.getValueForKey("s.eVar7"));
        mContextData.put("s.eVar10", mTracker.getValueForKey("s.eVar10"));

        mContextData.put("s.eVar14", mTracker.getValueForKey("s.eVar14"));

        mContextData.put("s.prop7", mTracker.getValueForKey("s.eVar7"));
        mContextData.put("s.prop10", mTracker.getValueForKey("s.eVar10"));
    }

    /**
     * Populates variables for a tracking event for some news.
     * The actual values are put into the context data object.
     */
    private void putDataReadNews()
    {
        // News uses a fixed section name, so the tracker's s.eVar7 is ignored for this event.
        mContextData.put("s.eVar7", "News");

        mContextData.put("s.eVar20", mTracker.getValueForKey("s.eVar20"));

        mContextData.put("s.prop7", "News");

    }

    /**
     * Populates variables for a tracking event for audio transcript.
     * The actual values are put into the context data object.
     */
    private void putDataAudioTranscript()
    {
        mContextData.put("s.eVar7", mTracker.getValueForKey("s.eVar7"));
        mContextData.put("s.eVar8", mTracker.getValueForKey("s.eVar8"));
        mContextData.put("s.eVar9", mTracker.getValueForKey("s.eVar9"));
        mContextData.put("s.eVar10", mTracker.getValueForKey("s.eVar10"));

        mContextData.put("s.prop7", mTracker.getValueForKey("s.eVar7"));
        mContextData.put("s.prop8", mTracker.getValueForKey("s.eVar8"));
        mContextData.put("s.prop10", mTracker.getValueForKey("s.eVar10"));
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
