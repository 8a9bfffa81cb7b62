/*
 * Lists all news items of the DataManager root object in a vertical RecyclerView, newest
 * publication date first. onCreateView wires the back arrow, reports the first-level section and
 * builds the list. If there is no root object, it instead logs an error, starts EntryActivity and
 * finishes the current activity. The fragment is on the application bus from its first onResume
 * until onDestroy, and each backend change rebuilds the list with a fresh sort and adapter.
 */
package com.torvatec.museum.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvatec.museum.R;
import com.torvatec.museum.adapter.NewsRecyclerViewAdapter;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.News;
import com.torvatec.museum.datalayer.utils.DateUtils;
import com.torvatec.museum.logging.MintLoggingConstants;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.ui.activity.EntryActivity;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NewsFragment extends TrackableFragment {

    /**
     * Null after onDestroy. refreshInformationContent checks this and skips rebuilding once the
     * view is gone.
     */
    private RecyclerView mRecyclerView;
    private Event mNewsFirstLevelEvent;
    /**
     * Keeps bus registration to once per instance, so onDestroy unregisters only when onResume has
     * registered.
     */
    private boolean mRegistered;

    public NewsFragment() {
    }

    public static Fragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_news, container, false);
        ImageView backButton = (ImageView) rootView.findViewById(R.id.back);
        // The back arrow hands off to the activity's own back handling.
        backButton.setOnClickListener(v -> getActivity().onBackPressed());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        Tracker.getInstance().trackSection(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_NEWS);
        mNewsFirstLevelEvent = new Event(AdbData.OTHER_FIRST_LEVEL_SECTION_SEEN_EVENT);
        Tracker.getInstance().registerEvent(mNewsFirstLevelEvent);
        super.setEvent(mNewsFirstLevelEvent);
        // Without a root object there is nothing to list, so control goes back to EntryActivity.
        if(DataManager.getInstance().getRootObject() != null){
            setupRecyclerView();
        }else{

            Mint.logEvent(MintLoggingConstants.NULL_MUSEUM_OBJECT, MintLogLevel.Error, MintLoggingConstants.LIFE_CYCLE_EVENT,
                    "NewsFragment: onCreate: Museum object is null");
            Intent intent = new Intent(getActivity(), EntryActivity.class);
            startActivity(intent);
            // getActivity returns null once the fragment is detached, so the finish call is
            // guarded.
            if(getActivity() != null) {
                getActivity().finish();
            }
        }
        return rootView;
    }

    private void setupRecyclerView(){
        // The list returned by getNews is sorted in place; no copy is made here.
        List<News> newsList = DataManager.getInstance().getRootObject().getNews();
        // Newest publication date first
        Collections.sort(newsList, (newsLhs, newsRhs) -> {
            try {
                Date dateLhs = DateUtils.convertStringToDate(newsLhs.getPublicationDate());
                Date dateRhs = DateUtils.convertStringToDate(newsRhs.getPublicationDate());
                // A left date earlier than the right returns 1, which puts the left item later.
                // For example, day 1 against day 3 gives 1, so the day-3 item comes first.
                if (dateLhs.before(dateRhs)) {
                    return 1;
                }
                if (dateLhs.after(dateRhs)) {
                    return -1;
                }
            }catch(NullPointerException e){
                // A NullPointerException while comparing is logged, and that pair counts as equal.
                Log.e(NewsFragment.class.getName(), "Error sorting the news: " + e);
            }
            return 0;
        });
        mRecyclerView.hasFixedSize();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        // Each call builds a new adapter, so a refresh replaces the whole list rather than
        // updating items.
        NewsRecyclerViewAdapter adapter = new NewsRecyclerViewAdapter(newsList,getActivity());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!mRegistered) {
            MuseumApplication.museumApplicationBus.register(this);
            mRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecyclerView.removeAllViews();
        mRecyclerView = null;
        if(mRegistered) {
            MuseumApplication.museumApplicationBus.unregister(this);
            mRegistered = false;
        }

    }

    @Subscribe
    public void refreshInformationContent(EventBackendInfoHasChanged event){
        if(mRecyclerView != null) {
            // A backend change rebuilds the list from the current root object, re-sorted.
            setupRecyclerView();
        }
    }
}
