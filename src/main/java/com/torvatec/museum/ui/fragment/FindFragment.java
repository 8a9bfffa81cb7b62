/*
 * Hosts the search area: a tabbed ViewPager of find pages, revealed by a circular animation, with
 * analytics tracking of the chosen search method. onCreateView inflates the layout and reports the
 * exhibit-code method. onViewCreated wires up the pager, the tabs and a page listener.
 * setOriginView must come after onCreateView because it builds the animation from the inflated
 * view and the close button. The listener keeps mSelectedTab and mFirstLoad current for
 * trackSearchMethod and isFirstLoad, while animateClosing and findSectionClosed let the host close
 * the area.
 */
package com.torvatec.museum.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torvatec.museum.R;
import com.torvatec.museum.adapter.FindPagerAdapter;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.ui.animation.CircularRevealAnimation;
import com.torvatec.museum.ui.custom.FindPage;
import com.torvatec.museum.ui.custom.ImageGalleryViewPager;

public class FindFragment extends Fragment {
    private CircularRevealAnimation mCircularRevealAnimation;
    private View mView;
    private ImageGalleryViewPager mViewPager;
    private FindPagerAdapter mPagerAdapter;
    private int mSelectedTab;
    private ImageButton mCloseButton;
    /**
     * True until the first onPageSelected call; that first selection is tracked but does not
     * register a seen event.
     */
    private boolean mFirstLoad = true;

    public void setOriginView(View origin) {
        // Needs mView and mCloseButton from onCreateView; the animation gets a reference back to
        // this fragment.
        mCircularRevealAnimation = new CircularRevealAnimation(getActivity(), mView, origin, mCloseButton);
        mCircularRevealAnimation.setFindFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_find, container, false);
        mCloseButton = (ImageButton) mView.findViewById(R.id.x);
        // Both tracking keys start as the exhibit-code method, matching tab 0, which is set just
        // below.
        Tracker.getInstance().trackSection(AdbData.VAR_KEY_MORE_OR_SEARCH_SECOND_LEVEL_SECTION_NAME, AdbData.SEARCH_METHOD_EXHIBIT_CODE);
        Tracker.getInstance().trackSection(AdbData.VAR_KEY_SEARCH_METHOD, AdbData.SEARCH_METHOD_EXHIBIT_CODE);
        mSelectedTab = 0;
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCloseButton.setOnTouchListener(null);
        mCloseButton = null;
        mCircularRevealAnimation = null;
        mViewPager.removeAllViews();
        mViewPager = null;
        mPagerAdapter = null;
        ((ViewGroup) mView).removeAllViews();
        mView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = (ImageGalleryViewPager) view.findViewById(R.id.find_viewpager);
        mPagerAdapter = new FindPagerAdapter(getActivity());
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps pages up to two positions on either side of the current one alive, so their views
        // survive tab switches.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new SearchResultPageChangeListener(view));

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), android.R.color.black), ContextCompat.getColor(getActivity(), R.color.museumBlue));
        tabLayout.setupWithViewPager(mViewPager);
        // The TabLayout's first child is the LinearLayout holding the tab views; padding is
        // removed from the first of those tab views.
        LinearLayout tabLayoutChild = (LinearLayout) tabLayout.getChildAt(0);
        View tabChild = tabLayoutChild.getChildAt(0);
        tabChild.setPadding(0, 0, 0, 0);
    }

    private class SearchResultPageChangeListener implements ViewPager.OnPageChangeListener {
        private View mView;

        SearchResultPageChangeListener(View view) {
            mView = view;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll between pages hides the soft keyboard, using the root view's window
            // token.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        }

        @Override
        public void onPageSelected(int position) {
            // Both tracking keys get the value that AdbData maps to the newly selected position.
            Tracker.getInstance().trackSection(AdbData.VAR_KEY_MORE_OR_SEARCH_SECOND_LEVEL_SECTION_NAME, AdbData.getValueForFindPage(position));
            Tracker.getInstance().trackSection(AdbData.VAR_KEY_SEARCH_METHOD, AdbData.getValueForFindPage(position));
            if (!mFirstLoad) {
                Tracker.getInstance().registerEvent(new Event(AdbData.OTHER_SECOND_LEVEL_SECTION_SEEN_EVENT));
            } else
                mFirstLoad = false;
            // Remembered so trackSearchMethod can report the same tab later.
            mSelectedTab = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Tells callers whether any page has been selected since creation.
     */
    public boolean isFirstLoad() {
        return mFirstLoad;
    }

    /**
     * Reports the second-level section again for the currently selected tab; the search-method key
     * is not touched.
     */
    public void trackSearchMethod() {
        Tracker.getInstance().trackSection(AdbData.VAR_KEY_MORE_OR_SEARCH_SECOND_LEVEL_SECTION_NAME, AdbData.getValueForFindPage(mSelectedTab));
    }

    /**
     * Requires setOriginView to have created the animation first.
     */
    public void animateClosing(boolean animateClose) {
        mCircularRevealAnimation.reverseCircularReveal(animateClose);
    }

    /**
     * Notifies the pager's children at indices 0 and 2, when present, that the area closed; the
     * child at index 1 is not notified, and each notified child is cast to FindPage.
     */
    public void findSectionClosed() {
        if (mViewPager.getChildAt(0) != null)
            ((FindPage) mViewPager.getChildAt(0)).findSectionClosed();
        if (mViewPager.getChildAt(2) != null)
            ((FindPage) mViewPager.getChildAt(2)).findSectionClosed();
    }
}
