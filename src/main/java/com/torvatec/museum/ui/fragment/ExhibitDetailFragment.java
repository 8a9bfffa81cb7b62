/*
 * Shows one exhibit's detail screen: a header image pager, titles, location, date label,
 * description and transcript tabs, share and listen buttons, and a collapsing toolbar. The exhibit
 * id travels in the arguments from newInstance, onCreate loads the exhibit from DataManager, and
 * onCreateView binds the views and then calls updateContent with null, which fills every section
 * through setExhibitContent. Later, backend change events from the application bus re-enter
 * updateContent, reload the exhibit by id, and either refill the screen or remove the fragment
 * when the exhibit is gone. Bus registration starts in onResume and ends in onDestroy, which also
 * drops the view references.
 */
package com.torvatec.museum.ui.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.adapter.DescriptionTranscriptAdapter;
import com.torvatec.museum.adapter.HeaderImageViewPagerAdapter;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Exhibit;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.custom.CircleIndicator;
import com.torvatec.museum.ui.custom.ImageViewPager;
import com.torvatec.museum.ui.listener.TranscriptTabSelectedListener;
import com.torvatec.museum.utils.FragmentUtils;
import com.torvatec.museum.utils.ListUtils;
import com.torvatec.museum.utils.StringUtils;
import com.squareup.otto.Subscribe;

public class ExhibitDetailFragment extends TrackableFragment {


    /**
     * Argument key for the exhibit's system id; newInstance writes it and onCreate reads it.
     */
    private static final String EXHIBIT = "exhibit";

    private Exhibit mExhibit;
    private View mView;
    private TextView mToolBarExhibitTitle;
    private CollapsingToolbarLayout mExhibitCollapsingToolbarLayout;
    private TextView mExhibitTitle;
    private TextView mExhibitionTitle;
    private TextView mBlueLocation;
    private TextView mExhibitLocation;


    private HeaderImageViewPagerAdapter mHeaderImageViewPagerAdapter;
    private ImageViewPager mTopViewPager;
    /**
     * Set once the header pager has an adapter, so later content updates only swap the image data
     * instead of building a new adapter.
     */
    private boolean mAdapterSet;
    private RelativeLayout mSlidingToolbar;
    /**
     * True while the toolbar title is shown; it keeps the title animation from restarting on every
     * offset callback while the bar stays fully collapsed.
     */
    private boolean mAnimationFlag;
    private Animation mExhibitTitleAnimation;
    /**
     * Guards bus registration so repeated onResume calls register once, and onDestroy unregisters
     * only when registered.
     */
    private boolean mRegistered;
    private ViewPager mDescriptionTranscriptViewPager;
    private TabLayout mSlidingTabLayout;
    private ImageView mShare;
    /**
     * True when content was filled from onCreateView with a null event, false after a backend
     * change; the listen button's delayed pop-in depends on it.
     */
    private boolean isFirstTimeCreated;

    private Tracker mTracker;
    private Event mExhibitSeenEvent;
    private TextView mExhibitDatesLabel;
    private CircleIndicator mTopViewPagerIndicator;


    /**
     * Only the id is stored, so onCreate looks the exhibit up from DataManager rather than
     * carrying the object in the bundle.
     */
    public static ExhibitDetailFragment newInstance(Long systemId) {
        ExhibitDetailFragment exhibitDetailText = new ExhibitDetailFragment();
        Bundle args = new Bundle();
        args.putLong(EXHIBIT, systemId);
        exhibitDetailText.setArguments(args);
        return exhibitDetailText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // If this leaves mExhibit null, setExhibitContent skips every section and the next change
        // event in updateContent removes the fragment.
        mExhibit = DataManager.getInstance().getExhibitById(args.getLong(EXHIBIT));
        mTracker = Tracker.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_exhibit_detail, container, false);
        mExhibitTitle = (TextView) mView.findViewById(R.id.exhibit_title);
        mToolBarExhibitTitle = (TextView) mView.findViewById(R.id.exhibit_title_toolbar);
        mTopViewPager = (ImageViewPager) mView.findViewById(R.id.exhibit_detail_top_viewpager);
        mExhibitionTitle = (TextView) mView.findViewById(R.id.exhibition_title);
        mBlueLocation = (TextView) mView.findViewById(R.id.blue_location);
        mExhibitLocation = (TextView) mView.findViewById(R.id.exhibit_location);
        mDescriptionTranscriptViewPager = (ViewPager) mView.findViewById(R.id.exhibit_detail_bottom_viewpager);
        mSlidingTabLayout = (TabLayout) mView.findViewById(R.id.exhibit_detail_tabs);
        mShare = (ImageView) mView.findViewById(R.id.share_button);
        ImageView backButton = (ImageView) mView.findViewById(R.id.exhibit_detail_back);
        backButton.setOnClickListener(v -> getActivity().onBackPressed());
        mExhibitCollapsingToolbarLayout = (CollapsingToolbarLayout) mView.findViewById(R.id.exhibit_detail_sliding_collapse_toolbar);
        mExhibitCollapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        mExhibitCollapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        mExhibitCollapsingToolbarLayout.setExpandedTitleGravity(Gravity.BOTTOM);
        mExhibitDatesLabel = (TextView) mView.findViewById(R.id.exhibitDetailsDatesLabel);
        mTopViewPagerIndicator = (CircleIndicator) mView.findViewById(R.id.exhibit_detail_top_viewpager_indicator);
        // A null event marks the first fill: it sets isFirstTimeCreated and skips the reload and
        // removal checks that run only for backend changes.
        updateContent(null);
        return mView;
    }

    /**
     * Every setUp step reads mExhibit assigned here, so it must be set first; with a null exhibit
     * no view is touched and the screen keeps what it showed before.
     */
    public void setExhibitContent(Exhibit exhibit) {
        mExhibit = exhibit;
        if (null != mExhibit) {
            // Records the exhibit's location id in DataManager before the sections are filled.
            DataManager.getInstance().setCurrentExhibitLocation(exhibit.getLocationId());
            setUpExhibitHeaderAdapter();
            setUpShareButton();
            setUpExhibitTracker();
            setUpExhibitMarquee();
            setUpExhibitInfo();
            setUpExhibitDescriptionTranscript();
            setUpExhibitDateLabel();
            setUpExhibitCollapsingToolbar();
            setUpExhibitListenButton();
            setUpExhibitMap();
        }
    }

    private void setUpExhibitHeaderAdapter() {
        if (!mAdapterSet) {
            mHeaderImageViewPagerAdapter = new HeaderImageViewPagerAdapter(getActivity(), mExhibit.getImages());
            mTopViewPager.setAdapter(mHeaderImageViewPagerAdapter);
            mTopViewPagerIndicator.setViewPager(mTopViewPager);
            mAdapterSet = true;
        } else {
            mHeaderImageViewPagerAdapter.setData(mExhibit.getImages());
        }
        // The indicator is hidden for at most one content image, such as a count of 0 or 1;
        // nothing in this class makes it visible again, so it stays hidden for later updates too.
        if (mExhibit.getContentImages().size() <= 1) {
            mTopViewPagerIndicator.setVisibility(View.INVISIBLE);
        }
        // Runs on every content update, replacing the pager's touch listener and its gesture
        // detector each time.
        setUpExhibitHeaderTouch();
    }

    private void setUpExhibitHeaderTouch() {
        final GestureDetector gestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A null view lookup while opening the gallery, for example when no page
                        // carries the current position as its tag, is caught and logged so the tap
                        // simply does nothing.
                        try {
                            showImageGallery();
                        } catch (NullPointerException ex) {
                            Log.e(ExhibitDetailFragment.class.getName(), "Error on exhibit header click: " + ex);
                        }
                        return false;
                    }
                });


        // Returning false leaves the touch unconsumed so the pager still swipes; the detector only
        // watches for confirmed single taps.
        mTopViewPager.setOnTouchListener((View view, MotionEvent motionEvent) -> {
            gestureDetector.onTouchEvent(motionEvent);
            return false;
        });
    }

    /**
     * The seen event is created and registered only when the tracker's after-search flag is off
     * and findSectionOpen reports false; after a search the flag is reset and the tracker's last
     * event is attached to this fragment instead.
     */
    private void setUpExhibitTracker() {
        mTracker.trackSection(AdbData.VAR_KEY_EXHIBIT_NAME, mExhibit.getTitle());
        if (!mTracker.isExhibitSeenAfterSearch()) {
            if (!FragmentUtils.findSectionOpen(getContext())) {
                mExhibitSeenEvent = new Event(AdbData.EXHIBIT_SEEN_EVENT);
                mTracker.registerEvent(mExhibitSeenEvent);
                super.setEvent(mExhibitSeenEvent);
            }
        } else {
            mTracker.setExhibitSeenAfterSearch(false);
            super.setEvent(mTracker.getLastEvent());
        }
    }

    private void setUpExhibitMarquee() {
        // Marquee scrolling needs a single line and a selected view; a repeat limit of -1 makes it
        // scroll without end.
        mToolBarExhibitTitle.setText(StringUtils.removePeriod(mExhibit.getTitle()));
        mToolBarExhibitTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mToolBarExhibitTitle.setSingleLine(true);
        mToolBarExhibitTitle.setMarqueeRepeatLimit(-1);
        mToolBarExhibitTitle.setSelected(true);
    }

    private void setUpExhibitInfo() {
        String exhibitTitleUpperCase = mExhibit.getTitleUppercase();

        mExhibitTitle.setText(exhibitTitleUpperCase);
        mExhibitionTitle.setText(StringUtils.removePeriod(DataManager
                .getInstance().getExhibitionTitleById(mExhibit.getSystemID())));
        mBlueLocation.setText(DataManager
                .getInstance().getLocationTitleById(mExhibit.getLocationId()));
        // The numpad id is formatted into the location label string resource.
        mExhibitLocation.setText(getResources().getString(R.string.exhibit_detail_location_label, mExhibit.getNumpadID()));
    }

    private void setUpExhibitDescriptionTranscript() {
        // A new adapter is built on each update, so the tabs always reflect the current exhibit.
        mDescriptionTranscriptViewPager.setAdapter(new DescriptionTranscriptAdapter(getActivity(), mExhibit));
        // The listeners added by the last content update go first.
        mDescriptionTranscriptViewPager.clearOnPageChangeListeners();
        mSlidingTabLayout.clearOnTabSelectedListeners();
        // Keeps the tab indicator in step with swipes; setupWithViewPager then builds the tabs
        // from the adapter's pages.
        mDescriptionTranscriptViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mSlidingTabLayout));
        mSlidingTabLayout.setupWithViewPager(mDescriptionTranscriptViewPager);
        mSlidingTabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), android.R.color.black),
                ContextCompat.getColor(getActivity(), R.color.museumBlue));
        // Added after the clear above, so only one TranscriptTabSelectedListener is attached at a
        // time.
        mSlidingTabLayout.addOnTabSelectedListener(new TranscriptTabSelectedListener(mDescriptionTranscriptViewPager, mTracker));
    }

    private void setUpExhibitDateLabel() {
        String dateLabel = mExhibit.getDateLabel();
        // If the date label or any entry in the years list contains the localized all string,
        // ignoring case, the replacement string is shown instead of the raw label.
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(dateLabel, getString(R.string.all)) ||
                ListUtils.containsStringIgnoreCase(mExhibit.getYears(), getString(R.string.all))) {
            mExhibitDatesLabel.setText(getResources().getString(R.string.all_replacement));
        } else {
            mExhibitDatesLabel.setText(dateLabel);
        }
    }

    private void setUpExhibitCollapsingToolbar() {
        // The animation and the toolbar lookup are redone on each content update and captured by
        // the offset listener below.
        mExhibitTitleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.exhibit_title_animation);
        mSlidingToolbar = (RelativeLayout) mView.findViewById(R.id.exhibit_detail_sliding_toolbar);
        ImageView back = (ImageView) mView.findViewById(R.id.exhibit_detail_back);
        // The toolbar's minimum height is the threshold below which the app bar counts as
        // collapsed.
        int toolbarHeight = ViewCompat.getMinimumHeight(mSlidingToolbar);
        AppBarLayout appBarLayout = (AppBarLayout) mView.findViewById(R.id.exhibit_detail_sliding_appbar);
        // The listener captures back and toolbarHeight; each call of this method adds another
        // listener to the app bar, and every added one runs on each offset change.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (changedAppBarLayout, verticalOffset) -> animateCollapsingToolbar(back, toolbarHeight, changedAppBarLayout, verticalOffset));
    }

    private void setUpExhibitListenButton() {
        final FloatingActionButton listenButton = (FloatingActionButton) mView.findViewById(R.id.exhibit_detail_listen);

        //set the button's state based on if it represents the exhibit that's currently being played
        if (DataManager.getInstance().getCurrentExhibitSystemId().equals(mExhibit.getSystemID())) { //if the playing exhibit is the current exhibit
            listenButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.grey_1)));
            // setElevation is available only from API 21, so older versions keep the default
            // elevation.
            if (Build.VERSION.SDK_INT >= 21) {
                listenButton.setElevation(0); //compat: zero elevation
            }

        } else { //a different exhibit is playing, set the button ready to play the current exhibit too.
            listenButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark)));
        }

        // The click handler rechecks the playing exhibit itself, so a tap on the grey button does
        // nothing.
        listenButton.setOnClickListener((View v) -> playExhibitTrack());

        // Only on the first fill and only when another exhibit is playing, the button is hidden,
        // scaled to zero and made transparent, then shown 500 ms after its first pre-draw, once
        // layout is done.
        if (isFirstTimeCreated && !DataManager.getInstance().getCurrentExhibitSystemId().equals(mExhibit.getSystemID())) {
            listenButton.hide();
            listenButton.setScaleX(0);
            listenButton.setScaleY(0);
            listenButton.setAlpha(0f);
            listenButton.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing itself first makes the delayed show run once rather than
                            // before every frame; returning true lets the frame draw.
                            listenButton.getViewTreeObserver().removeOnPreDrawListener(this);
                            listenButton.postDelayed(listenButton::show, 500);
                            return true;
                        }
                    });
        }
    }

    private void setUpExhibitMap() {
        // The map fragment lives in the activity's fragment manager; when it is absent no origin
        // view is set.
        MapFragment mapFragment = (MapFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_map_main);
        if (mapFragment != null) {
            mapFragment.setOriginView(mView.findViewById(R.id.layout_location));
        }
    }

    private void setUpShareButton() {
        mShare.setOnClickListener(v -> {
            Tracker.getInstance().registerEvent(new Event(AdbData.START_SHARE_EVENT));
            // The button stays unclickable until enableShareButton is called, so further taps do
            // nothing while a share is under way.
            v.setClickable(false);
            DataManager dataManager = DataManager.getInstance();

            // getActivity is null once the fragment is detached, in which case the share is
            // skipped but the button still stays unclickable.
            if (mExhibit != null && getActivity() != null) {
                dataManager.shareContent(getActivity(), mExhibit, 0);
            }
        });
    }

    public void enableShareButton() {
        mShare.setClickable(true);
    }

    private void showImageGallery() {
        // Each header page is found by a tag equal to its position; the gallery opens only when
        // the image view inside holds a tag keyed by its own id.
        View imageView = mTopViewPager.findViewWithTag(mTopViewPager.getCurrentItem()).findViewById(R.id.image);

        if (imageView.getTag(imageView.getId()) != null) {

            Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
            // The gallery receives the selected position, the exhibit image type and the exhibit
            // id, so it can load the same images and start on the same page.
            intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_SELECTED, mTopViewPager.getCurrentItem());
            intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_TYPE, ImageGalleryActivity.GALLERY_IMAGE_TYPE_EXHIBIT);
            intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_SYSTEM_ID, mExhibit.getSystemID());
            startActivity(intent);
        }
    }

    private void animateCollapsingToolbar(ImageView back, int toolbarHeight, AppBarLayout appBarLayout, int verticalOffset) {
        if (null != mExhibitCollapsingToolbarLayout) {
            // Height plus the offset, which is zero or negative, is the visible app bar height; at
            // or below the toolbar height the toolbar turns solid blue with white ripples,
            // otherwise transparent with blue ripples.
            if ((mExhibitCollapsingToolbarLayout.getHeight() + verticalOffset) <= toolbarHeight) {
                mSlidingToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.museumBlue));
                back.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.white_ripple));
                mShare.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.white_ripple));
            } else {
                mSlidingToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                back.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.blue_ripple));
                mShare.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.blue_ripple));
            }

            // The offset runs from 0 down to minus the scroll range, so this ratio runs from 0
            // toward -1; for height 600, toolbar 150 and offset -225 it is -0.5, giving an alpha
            // of 0.5 that fades the date label and indicator as the bar collapses.
            float offsetAlpha = ((float) verticalOffset) / (mExhibitCollapsingToolbarLayout.getHeight() - toolbarHeight);
            mExhibitDatesLabel.setAlpha(1 + offsetAlpha);
            mTopViewPagerIndicator.setAlpha(1 + offsetAlpha);

            // Fully collapsed once the offset reaches the total scroll range; the flag makes the
            // title appear and animate only when crossing into that state and hide only when
            // leaving it.
            if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (!mAnimationFlag) {
                    mToolBarExhibitTitle.setVisibility(View.VISIBLE);
                    mToolBarExhibitTitle.startAnimation(mExhibitTitleAnimation);
                    mAnimationFlag = true;
                }
            } else {
                if (mAnimationFlag) {
                    mToolBarExhibitTitle.setVisibility(View.INVISIBLE);
                    mToolBarExhibitTitle.clearAnimation();
                    mAnimationFlag = false;
                }
            }
        }
    }

    private void playExhibitTrack() {
        // The button is looked up again from mView because only the click lambda, not a field,
        // holds it.
        final FloatingActionButton listenButton = (FloatingActionButton) mView.findViewById(R.id.exhibit_detail_listen);

        // If this exhibit is already the one playing, the tap does nothing.
        if (!DataManager.getInstance().getCurrentExhibitSystemId().equals(mExhibit.getSystemID())) {
            Tracker tracker = Tracker.getInstance();
            tracker.trackSection(AdbData.VAR_KEY_AUDIO_GUIDE_NAME, mExhibit.getTitle());
            tracker.trackSection(AdbData.VAR_KEY_AUDIO_GUIDE_CODE, Integer.toString(mExhibit.getNumpadID()));
            tracker.registerEvent(new Event(AdbData.AUDIO_GUIDE_START_EVENT));
            // The cast assumes the hosting activity is MainActivity; the panel update below relies
            // on its methods.
            MainActivity mainActivity = (MainActivity) getActivity();
            DataManager.getInstance().setMainPlayerExhibitLocation(mExhibit.getLocationId());
            //set the  button's state to disabled
            listenButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.grey_1)));
            if (Build.VERSION.SDK_INT >= 21) {
                listenButton.setElevation(0); //compat: zero elevation
            } else {
                // Below API 21 a disabled play drawable replaces the background, since elevation
                // cannot be changed there.
                listenButton.setBackgroundResource(R.drawable.icon_f_a_b_play_disabled);
            }

            //update the exhibit layout's state in the panel
            mainActivity.updateExhibitLayout(mExhibit, true, true);
            // The layout update is followed by a refresh and a bounce of the panel, which come
            // only after the exhibit is handed to it.
            mainActivity.refreshView();
            mainActivity.bouncePanel();
        }
    }

    /**
     * Receives backend change events from the application bus and is also called directly with
     * null from onCreateView.
     */
    @Subscribe
    public void updateContent(EventBackendInfoHasChanged event) {
        // Before onCreateView or after onDestroy mView is null, so any call then is ignored.
        if (null != mView) {

            // Coming back from the image gallery consumes the flag and skips this one update,
            // leaving the content as it was.
            if (DataManager.getInstance().isGalleryActivityBackPressed()) {
                DataManager.getInstance().setGalleryActivityBackPressed(false);
            } else {
                if (null != event) { // only when data has changed
                    isFirstTimeCreated = false;

                    // With no exhibit to reload, the detail view is marked closed in DataManager
                    // and the fragment removes itself.
                    if (null == mExhibit) {
                        DataManager.getInstance().setExhibitDetailViewOpen(false);
                        FragmentUtils.removeItself(getActivity(), this);
                        return; //if there isn't a exhibit to display, exit
                    }

                    // reload the exhibit that should be shown, it may have been removed
                    mExhibit = DataManager.getInstance().getExhibitById(mExhibit.getSystemID());
                    // Looks up the exhibit the player holds, so a removed playing exhibit can be
                    // detected below.
                    Exhibit currentPlayerExhibit = DataManager.getInstance().getExhibitById(DataManager.getInstance().getCurrentExhibitSystemId());
                    MainActivity mainActivity = (MainActivity) getActivity();

                    // If either the shown or the playing exhibit is gone, the player panel
                    // collapses; only a missing shown exhibit also closes this fragment.
                    if (null == mExhibit || null == currentPlayerExhibit) {
                        mainActivity.collapsePanelIfExpanded();
                        // close exhibit if it has been removed
                        if (null == mExhibit) {
                            DataManager.getInstance().setExhibitDetailViewOpen(false);
                            FragmentUtils.removeItself(getActivity(), this);
                            return;
                        }
                    }

                } else {
                    isFirstTimeCreated = true;
                }

                // Reached on the first fill and on changes where the shown exhibit still exists,
                // refilling every section with the reloaded exhibit.
                setExhibitContent(mExhibit);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run many times, so the flag keeps the bus from getting this fragment twice.
        if (!mRegistered) {
            MuseumApplication.museumApplicationBus.register(this);
            mRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the exhibit and every view reference lets them be collected; with mView nulled
        // below, updateContent ignores any later call.
        mExhibit = null;
        mToolBarExhibitTitle = null;
        mExhibitCollapsingToolbarLayout = null;
        mExhibitTitle = null;
        mExhibitionTitle = null;
        mBlueLocation = null;
        mExhibitLocation = null;
        // The pagers, tabs and indicator have their child views removed before their references
        // are dropped.
        if (mDescriptionTranscriptViewPager != null) {
            mDescriptionTranscriptViewPager.removeAllViews();
            mDescriptionTranscriptViewPager = null;
        }
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.removeAllViews();
            mSlidingTabLayout = null;
        }

        mHeaderImageViewPagerAdapter = null;
        mTopViewPager = null;
        mSlidingToolbar = null;
        mExhibitTitleAnimation = null;
        mShare = null;
        mExhibitDatesLabel = null;
        if (null != mTopViewPagerIndicator) {
            mTopViewPagerIndicator.removeAllViews();
            mTopViewPagerIndicator = null;
        }
        if (mView != null) {
            ((ViewGroup) mView).removeAllViews();
            mView = null;
        }
        // Unregisters from the bus only when onResume registered this fragment, matching each
        // register with one unregister.
        if (mRegistered) {
            MuseumApplication.museumApplicationBus.unregister(this);
            mRegistered = false;
        }
    }

}
