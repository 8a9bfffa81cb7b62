/*
 * Base fragment that stores one analytics Event: subclasses set it, and any caller reads it
 * through getEvent.
 */
package com.torvatec.museum.ui.fragment;

import android.support.v4.app.Fragment;

import com.torvatec.museum.analytics.Event;

/**
 * Fragment holding the analytics event it reports.
 */
public class TrackableFragment extends Fragment{

    private Event mEvent;

    protected void setEvent(Event event){
        mEvent = event;
    }

    public Event getEvent(){
        return mEvent;
    }

}
