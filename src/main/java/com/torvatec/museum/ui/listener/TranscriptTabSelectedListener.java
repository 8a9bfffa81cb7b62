/*
 * Keeps a tab layout and a view pager in step in one direction: selecting a tab moves the pager to
 * the page with the same index. Selecting the tab at index 1 also reports a transcript-shown event
 * to the tracker.
 */
package com.torvatec.museum.ui.listener;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;

/**
 * Listener class for the Exhibit Transcription TabLayout.
 */
public class TranscriptTabSelectedListener implements TabLayout.OnTabSelectedListener {

    private static final int TRANSCRIPT_POSITION = 1;

    private Tracker mTracker;
    private ViewPager mDescriptionTranscriptViewPager;

    public TranscriptTabSelectedListener(ViewPager descriptionTranscriptViewPager, Tracker tracker) {
        mTracker = tracker;
        mDescriptionTranscriptViewPager = descriptionTranscriptViewPager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mDescriptionTranscriptViewPager.setCurrentItem(tab.getPosition());
        // Checked after the page switch. The event fires on every new selection of index 1, but
        // not on reselect, because onTabReselected is empty.
        if (tab.getPosition() == TRANSCRIPT_POSITION) {
            mTracker.registerEvent(new Event(AdbData.SHOW_AUDIO_TRANSCRIPT_EVENT));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
