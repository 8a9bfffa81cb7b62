package com.torvatec.museum.analytics;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracker is the main entry point for client calls to the {@link Analytics} API.
 * An instance of this class holds the global state of the tracker.
 * Events are registered with the tracker, which sends them to the {@link Analytics} API
 * if tracking is active.
 * The tracker is a singleton.
 */
public class Tracker
{
    ///////////////////////////////////////////////////////////////////////
    // STATIC VARIABLES
    ///////////////////////////////////////////////////////////////////////


    private static Tracker sTracker;


    ///////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    ///////////////////////////////////////////////////////////////////////


    private Map<String, Object> mContextData = new HashMap<>();
    private boolean mExhibitSeenAfterSearch;
    private Event mLastEvent;


    ///////////////////////////////////////////////////////////////////////
    // PUBLIC STATIC METHODS
    ///////////////////////////////////////////////////////////////////////


    /**
     * Access method of the singleton.
     * The tracker is instantiated, if called for the first time.
     *
     * @return the tracker singleton instance
     */
    public static synchronized Tracker getInstance()
    {
        // The method is synchronized so that two concurrent first calls cannot create two
        // instances.
        if (sTracker == null)
        {
            sTracker = new Tracker();
        }
        return sTracker;
    }


    ///////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ///////////////////////////////////////////////////////////////////////


    public void registerEvent(Event event)
    {
        // A null event is ignored and leaves mLastEvent unchanged. A non-null event becomes
        // mLastEvent even when nothing is sent.
        if(event != null)
        {
            // add the context data from the event to the tracker
            mContextData.putAll(event.getContextData());

            // The event's values are merged into tracker state before sending, nulls included, so
            // the next Event reads them. A null key throws NullPointerException here.
            switch (event.getKey())
            {
                // section views are tracked with an empty action name
                case AdbData.SECOND_LEVEL_SECTION_SEEN_EVENT:
                case AdbData.THIRD_LEVEL_SECTION_SEEN_EVENT:
                case AdbData.OTHER_FIRST_LEVEL_SECTION_SEEN_EVENT:
                case AdbData.OTHER_SECOND_LEVEL_SECTION_SEEN_EVENT:
                    trackAction("", event.getContextData());
                    break;
                // an exhibit seen after a search is tracked as a regular exhibit event
                case AdbData.EXHIBIT_SEEN_AFTER_SEARCH_EVENT:
                    trackAction(AdbData.EXHIBIT_SEEN_EVENT, event.getContextData());
                    break;
                default:
                    trackAction(event.getKey(), event.getContextData());
                    break;
            }
            // remember the last event

            mLastEvent = event;
        }
    }

    private void trackAction(String actionKey, Map<String, Object> contextData)
    {
        // trackingActive returns false, so Analytics.trackAction is never reached from here.
        if(trackingActive())
        {
            Analytics.trackAction(actionKey, contextData);
        }
    }

    public Event getLastEvent()
    {
        return mLastEvent;
    }


    /**
     * Only s.eVar7, s.eVar8 and s.eVar10 are mirrored into the matching prop. Any other key, such
     * as s.eVar9, is stored alone.
     */
    public void trackSection(String section, String sectionName)
    {
        switch (section)
        {
            case AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME:
                mContextData.put(section, sectionName);
                mContextData.put(AdbData.PROP_KEY_FIRST_LEVEL_SECTION_NAME, sectionName);
                break;

            case AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME:
                mContextData.put(section, sectionName);
                mContextData.put(AdbData.PROP_KEY_SECOND_LEVEL_SECTION_NAME, sectionName);
                break;

            case AdbData.VAR_KEY_EXHIBIT_NAME:
                mContextData.put(section, sectionName);
                mContextData.put(AdbData.PROP_KEY_EXHIBIT_NAME, sectionName);
                break;

            default:
                mContextData.put(section, sectionName);
                break;
        }
    }

    public String getValueForKey(String key)
    {
        // Returns null for a key never set. The cast throws ClassCastException if an event merged
        // in a non-String value under this key.
        return (String) mContextData.get(key);
    }

    public boolean isExhibitSeenAfterSearch()
    {
        return mExhibitSeenAfterSearch;
    }

    public void setExhibitSeenAfterSearch(boolean exhibitSeenAfterSearch)
    {
        mExhibitSeenAfterSearch = exhibitSeenAfterSearch;
    }

    public void clearMoreOrFindVariables()
    {
        // The value is set to "" rather than removed, so getValueForKey returns "" and
        // addIfNotNull still copies it.
        mContextData.put(AdbData.VAR_KEY_MORE_OR_SEARCH_SECOND_LEVEL_SECTION_NAME, "");
    }

    public void clearAudioGuideVariables()
    {
        // The cleared keys hold "" afterwards, not null, and events built later copy these empty
        // values.
        mContextData.put(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, "");
        mContextData.put(AdbData.PROP_KEY_SECOND_LEVEL_SECTION_NAME, "");

        mContextData.put(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME, "");

        mContextData.put(AdbData.VAR_KEY_EXHIBIT_NAME, "");
        mContextData.put(AdbData.PROP_KEY_EXHIBIT_NAME, "");
    }

    public void setTrackingActive(boolean active)
    {
        if(active)
        {
            // Only the SDK privacy status changes here. trackingActive reads no state and is
            // unaffected.
            Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
        } else
        {
            Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
        }
    }


    public boolean trackingActive()
    {
        // tracking is always reported as inactive
        return false;
    }
}
