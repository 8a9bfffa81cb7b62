/*
 * Runs the museum app's main screen: a tabbed exhibitions pager, a news highlights header, a
 * sliding-up audio player panel with a mini player, and overlay fragments for find, more and two
 * maps. onCreate hands off to EntryActivity when DataManager has no root object; otherwise init
 * wires the views in a fixed order. The selected exhibit, kept in DataManager, flows through
 * updateExhibitLayout into the header images, mini player, description/transcript tabs, audio
 * track and notification. Back presses go through checkForContentUpdate, which closes the topmost
 * overlay in priority order, and bus events for changed backend content rebuild the tabs, exhibit
 * and news.
 */
package com.torvatec.museum.ui.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.torvatec.museum.BuildConfig;
import com.torvatec.museum.R;
import com.torvatec.museum.adapter.DescriptionTranscriptAdapter;
import com.torvatec.museum.adapter.ExhibitionNewsPagerAdapter;
import com.torvatec.museum.adapter.HeaderImageViewPagerAdapter;
import com.torvatec.museum.adapter.MainTabLayoutAdapter;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.audioplayer.AudioPlayerManager;
import com.torvatec.museum.audioplayer.MuseumMediaController;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Exhibit;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.interfaces.OnShareSheetClosed;
import com.torvatec.museum.logging.MintLoggingConstants;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.ui.animation.ColorAnimation;
import com.torvatec.museum.ui.custom.CircleIndicator;
import com.torvatec.museum.ui.custom.ImageViewPager;
import com.torvatec.museum.ui.fragment.ExhibitDetailFragment;
import com.torvatec.museum.ui.fragment.FindFragment;
import com.torvatec.museum.ui.fragment.MapFragment;
import com.torvatec.museum.ui.fragment.MoreFragment;
import com.torvatec.museum.ui.fragment.NewsFragment;
import com.torvatec.museum.ui.fragment.TrackableFragment;
import com.torvatec.museum.ui.listener.TranscriptTabSelectedListener;
import com.torvatec.museum.utils.AudioProgressBarUtils;
import com.torvatec.museum.utils.FragmentUtils;
import com.torvatec.museum.utils.ListUtils;
import com.torvatec.museum.utils.NotificationUtils;
import com.torvatec.museum.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.Locale;

/**
 * Also receives the share-sheet callback so share buttons can be enabled again. Registers itself
 * on the application bus between the first onResume and onDestroy, so content events arrive while
 * paused too.
 */
public class MainActivity extends AppCompatActivity implements OnShareSheetClosed {

    /**
     * Distance in pixels that bouncePanel lifts the drag view before letting it fall back by the
     * same amount.
     */
    private static final int TRANSLATION_LENGHT = 120;
    /**
     * Milliseconds for the linear rise in bouncePanel.
     */
    private static final int UP_DURATION = 100;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Milliseconds for the bouncing fall in bouncePanel; with the rise, one bounce lasts 500 ms.
     */
    private static final int BOUNCE_DURATION = 400;

    private Tracker mTracker;
    private SlidingUpPanelLayout mSlidingUpPanel;
    private ImageButton mPanelDownButton;
    private ImageButton mFindButton;
    private ImageButton mSlidingPanelMapButton;
    private ImageButton mMiniPlayerButton;
    private ProgressBar mMiniPlayerProgress;
    private FrameLayout dragView;

    /**
     * Set only by the slide listener's state changes and collapsePanelIfExpanded, and read by
     * isPanelOpen; it can lag the layout's own state during a drag.
     */
    private boolean mIsPanelExpanded;
    /**
     * Set in onPause; onResume uses it to refetch content, and the tab listener uses it to hold
     * back section-seen events until two selections have passed.
     */
    private boolean mWasInBackground;
    /**
     * Saved from mTabPositionSelected on each tab selection and restored after a content update
     * rebuilds the tabs.
     */
    private int mPreviousTabPositionSelected;
    private int mTabPositionSelected;
    /**
     * Counts tab selections whose events are held back; starting at 1, the first such selection
     * raises it to 2 and the second resets it to 1 and clears mWasInBackground.
     */
    private int mCounter = 1;

    private ViewPager mExhibitionViewPager;
    private CircleIndicator mExhibitHeaderCircleIndicator;
    private ImageViewPager mExhibitViewPager;
    private ExhibitionNewsPagerAdapter mNewsAdapter;
    private HeaderImageViewPagerAdapter mHeaderImageViewPagerAdapter;

    private DataManager mDataManager;
    private AudioPlayerManager mAudioPlayerManager;
    /**
     * Static, so it is shared by every instance; each instance registers and removes only its own
     * mPhoneStateListener.
     */
    private static TelephonyManager sTelephonyManager;
    private PhoneStateListener mPhoneStateListener;

    /**
     * Starts at 0, which equals TelephonyManager.CALL_STATE_IDLE, so the first callback is treated
     * as coming from idle.
     */
    private int mLastPhoneState = 0;
    /**
     * Remembers that a call interrupted playback, so the idle callback after the call can resume
     * it.
     */
    private boolean mAudioWasPlaying;
    /**
     * Flipped only when the layout listener sees the height difference cross the keyboard
     * threshold, so enablePanel runs once per crossing and not on every layout pass.
     */
    private boolean mKeyboardOpen;
    private TabLayout mDescriptionTranscriptTabLayout;
    private ViewPager mDescriptionTranscriptViewPager;
    private TextView mExhibitDatesLabel;
    private TextView mMiniPlayerTitle;
    private TextView mMiniPlayerDescription;
    private ProgressBar mBuffering;

    /**
     * Views of the one find-by-code result registered through addExhibitCodeThumbnail; refreshView
     * marks them when that exhibit becomes current.
     */
    private ImageView mfindByCodeThumbnail, mfindByCodeCurrentExhibit;
    private Long mCurrentSystemId;
    private CircleIndicator mNewsCircleIndicator;
    private ViewPager mNewsViewPager;
    private MuseumMediaController mMediaController;
    private MapFragment mSlidingPanelMapFragment;
    private View mSlidingPanelMapFragmentView;
    private MapFragment mMainContainerMapFragment;
    private View mMainContainerMapFragmentView;
    private FindFragment mFindFragment;
    private MoreFragment mMoreFragment;
    private View mFindView;
    private View mMoreView;
    /**
     * Guards against registering on the bus again on every onResume; cleared only in onDestroy.
     */
    private boolean mRegistered;
    /**
     * First setupHeaderViewPager call creates and binds the news adapter; later calls only replace
     * its data.
     */
    private boolean mNewsAdapterSet;
    /**
     * Same pattern as mNewsAdapterSet for the exhibit header image adapter in
     * updateExhibitPagerAdapter.
     */
    private boolean mMainPlayerHeaderAdapterSet;

    /**
     * List adapters registered by key through addAdapter; refreshView notifies each of them.
     */
    private LongSparseArray<RecyclerView.Adapter> adapters;

    /**
     * Order matters: crash reporting and analytics start before the root-object check so the
     * null-object event can be logged, and the button fields are looked up before init, whose
     * setup methods use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the Mint session first so the Mint.logEvent call below has a session to report
        // to.
        initSplunk();

        // Analytics needs its context before initAnalyticsConfig replaces its configuration.
        Config.setContext(this.getApplicationContext());
        initAnalyticsConfig();

        mDataManager = DataManager.getInstance();
        mTracker = Tracker.getInstance();

        // MemoryCategory.LOW shrinks Glide's memory caches for this screen's many images.
        Glide.get(getApplicationContext()).setMemoryCategory(MemoryCategory.LOW);

        // Without the root museum object nothing on this screen can be built, so it opens
        // EntryActivity and finishes; the return skips setContentView, so every view field stays
        // null and Android then goes straight to onDestroy, which releaseAll's null checks allow
        // for.
        if (mDataManager.getRootObject() == null) {
            Mint.logEvent(MintLoggingConstants.NULL_MUSEUM_OBJECT,
                    MintLogLevel.Error, MintLoggingConstants.LIFE_CYCLE_EVENT, "MainActivity: onCreate: Museum object is null");

            Intent intent = new Intent(MainActivity.this, EntryActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {
            setContentView(R.layout.activity_main);
        }

        /**
         * Audio controller setup
         */
        mAudioPlayerManager = AudioPlayerManager.getInstance();
        // Created before any fragment can call addAdapter; addAdapter still creates it lazily if
        // it is missing.
        adapters = new LongSparseArray<>();

        setupIncomingCallsListener();

        // Needs setContentView to have run, since it looks up R.id.activity_parent.
        setKeyboardOpenListener();

        dragView = (FrameLayout) findViewById(R.id.dragView);
        mSlidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mSlidingUpPanel.setOnClickListener(null);
        mPanelDownButton = (ImageButton) findViewById(R.id.down_button);
        mSlidingPanelMapButton = (ImageButton) findViewById(R.id.slidingpanel_map_button);
        mFindButton = (ImageButton) findViewById(R.id.find_button);
        mMiniPlayerButton = (ImageButton) findViewById(R.id.control_button);

        //This is called only once, during onCreate
        mTracker.registerEvent(new Event(AdbData.APP_START_EVENT));
        // Starts the second-level analytics section at exhibitions, the default tab.
        mTracker.trackSection(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, AdbData.SECOND_LEVEL_EXHIBITIONS);
        // Runs after the buttons above are found: setupAudioPlayer hands mMiniPlayerButton to the
        // player, and setupFindButton and setupZoomableMap pass mFindButton and
        // mSlidingPanelMapButton on.
        init();
    }

    /**
     * Returning from background refetches content, reloads header images released in onPause and
     * clears analytics variables of the section the user is not in, then syncs the panel buttons
     * with the real panel state.
     */
    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);

        if (mWasInBackground) {
            mDataManager.getContentFromServer();
            // The header images released in onPause load again.
            if (mHeaderImageViewPagerAdapter != null) {
                mHeaderImageViewPagerAdapter.notifyDataSetChanged();
            }

            // If the first-level section is the audio guide, find/more variables are stale and
            // cleared; otherwise the audio guide variables are.
            if (AdbData.FIRST_LEVEL_AUDIO_GUIDE.equals(mTracker.getValueForKey(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME))) {
                mTracker.clearMoreOrFindVariables();
            } else {
                mTracker.clearAudioGuideVariables();
            }

            mTracker.registerEvent(new Event(AdbData.APP_FOREGROUND_EVENT));
        }

        // The slide listener updates the buttons only on state changes, so they are set here from
        // the panel's actual state.
        if (mSlidingUpPanel.getPanelState() ==
                SlidingUpPanelLayout.PanelState.EXPANDED) {
            setupButtonsWithPanelExpanded();
        } else {
            setupButtonsWithPanelCollapsed();
        }

        // Counterpart of setBackgroundedPlayer(true) in onPause.
        mAudioPlayerManager.setBackgroundedPlayer(false);

        if(!mRegistered){
            MuseumApplication.museumApplicationBus.register(this);
            mRegistered = true;
        }
    }

    /**
     * Every pause is treated as going to background: DataManager and the player are told, header
     * images are released and mWasInBackground makes the next onResume refetch content.
     */
    @Override
    public void onPause() {
        super.onPause();

        mDataManager.setWasBackgrounded(true);
        mAudioPlayerManager.setBackgroundedPlayer(true);
        // Header image resources are released while the activity is not visible. Without an
        // exhibit to show there is no header adapter.
        if (mHeaderImageViewPagerAdapter != null) {
            mHeaderImageViewPagerAdapter.clearResources();
        }
        mWasInBackground = true;

        mTracker.registerEvent(new Event(AdbData.APP_BACKGROUND_EVENT));
        // Pairs with Config.collectLifecycleData in onResume.
        Config.pauseCollectingLifecycleData();
    }

    /**
     * Releases the player, notification, call listener and progress bars, leaves the bus, then
     * relaunches EntryActivity if DataManager asked for a reset; super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        releaseAll();

        if(mRegistered){
            MuseumApplication.museumApplicationBus.unregister(this);
            mRegistered = false;
        }

        // The reset flag is cleared before relaunching so the next instance does not relaunch
        // again.
        if (mDataManager.getResetFlag()) {
            mDataManager.setResetFlag(false);
            Log.d("MainActivity", "Restarting app to get Museum content...");
            Mint.logEvent(MintLoggingConstants.NULL_MUSEUM_OBJECT,
                    MintLogLevel.Error, MintLoggingConstants.LIFE_CYCLE_EVENT, "MainActivity: onDestroy: Museum object is null");

            Intent intent = new Intent(MainActivity.this, EntryActivity.class);
            startActivity(intent);
        }
        super.onDestroy();
    }

    /**
     * Replaces the analytics configuration with the asset file MuseumConstants.DEBUG_CONFIG_FILE;
     * if the asset cannot be opened, the error is logged and the default configuration stays.
     */
    private void initAnalyticsConfig() {
        Log.d(TAG, "BUILD_TYPE = " + BuildConfig.BUILD_TYPE + ", BUILD_FLAVOR = " + BuildConfig.FLAVOR);
        try {
            Config.overrideConfigStream(getAssets().open(MuseumConstants.DEBUG_CONFIG_FILE));
        } catch (IOException e) {
            Log.e("MainActivity", "Error in initAnalyticsConfig#doInBackground: " + e);
        }
    }

    private void initSplunk() {
        Mint.setApplicationEnvironment(BuildConfig.SPLUNK_APP_ENVIRONMENT);
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_APP_KEY");
        // Attaches the current default locale to each crash report.
        Mint.addExtraData("OverriddenLocale", Locale.getDefault().toString());
    }

    /**
     * Watches each global layout pass and enables or disables the sliding panel when the height
     * gap between the window root and the activity root crosses MuseumConstants.KEYBOARD_HEIGHT.
     */
    private void setKeyboardOpenListener() {
        final View activityRootView = findViewById(R.id.activity_parent);
        ViewTreeObserver viewTreeObserver = activityRootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(() -> {
            // For example, a 1920 px window with the activity view at 1100 px gives 820, which is
            // then compared to the threshold.
            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
            if (heightDiff > MuseumConstants.KEYBOARD_HEIGHT) {
                if (mKeyboardOpen) {
                    enablePanel(false);
                    mKeyboardOpen = false;
                }
            } else {
                if (!mKeyboardOpen) {
                    enablePanel(true);
                    mKeyboardOpen = true;
                }
            }
        });
    }

    /**
     * Notifies every registered list adapter, then marks the registered find-by-code result as
     * current when its system id equals the current exhibit's: overlay shown, thumbnail at half
     * opacity.
     */
    public void refreshView() {
        // LongSparseArray is walked by index; keyAt gives the key at each index.
        for (int i = 0; i < adapters.size(); i++) {
            Long key = adapters.keyAt(i);
            RecyclerView.Adapter adapter = adapters.get(key);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        if ((mfindByCodeThumbnail != null) && (mfindByCodeCurrentExhibit != null) &&
                mDataManager.getCurrentExhibitSystemId().equals(mCurrentSystemId)) {
            mfindByCodeCurrentExhibit.setVisibility(View.VISIBLE);
            mfindByCodeThumbnail.setAlpha(0.5f);
        }
    }

    /**
     * Only one result is tracked; a later call replaces the views and id.
     */
    public void addExhibitCodeThumbnail(ImageView thumbnail, ImageView currentExhibit, Long systemId) {
        mfindByCodeThumbnail = thumbnail;
        mfindByCodeCurrentExhibit = currentExhibit;
        mCurrentSystemId = systemId;
    }

    /**
     * An existing adapter under the same key is replaced. The map is created here if this runs
     * before onCreate has created it.
     */
    public void addAdapter(RecyclerView.Adapter adapter, Long key) {
        if (adapters == null) {
            adapters = new LongSparseArray<>();
        }

        adapters.put(key, adapter);
    }

    /**
     * Each step checks its own object, since an instance that finished early in onCreate has no
     * player views or listener.
     */
    private void releaseAll() {
        if (mAudioPlayerManager != null) {
            mAudioPlayerManager.releasePlayer();
        }

        // Removes the playback notification built by updatePlayerTrack and
        // updateInformationContent.
        NotificationManagerCompat.from(MainActivity.this).cancel(MuseumConstants.NOTIFICATION_ID);

        // An instance that finished in onCreate set no listener of its own.
        if (sTelephonyManager != null && mPhoneStateListener != null) {
            // LISTEN_NONE stops all callbacks to this listener.
            sTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // Detaches the controller from the player and removes both progress bars from
        // AudioProgressBarUtils so they stop getting updates after the views are gone.
        if(mMediaController != null){
            mMediaController.setMediaPlayer(null);
            mMediaController.setEnabled(false);
            AudioProgressBarUtils.removeProgressBar(mMediaController.findViewById(R.id.mediacontroller_progress));
            AudioProgressBarUtils.removeProgressBar(mMiniPlayerProgress);
        }
    }

    /**
     * Ringing and off-hook pause playback; a return to idle resumes it if a call had paused it.
     */
    private void setupIncomingCallsListener() {
        mPhoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    pausePlayerIfNeeded();
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    startPlayerIfNeeded();
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    pausePlayerIfNeeded();
                }

                // Stored after handling, so the helpers compare against the previous state. For
                // idle → ringing → off-hook → idle while playing: ringing pauses and sets
                // mAudioWasPlaying, off-hook keeps it since the last state was ringing, and idle
                // restarts the player.
                mLastPhoneState = state;
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // If the service is unavailable no listener is registered, and releaseAll's null check
        // skips removal.
        sTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (sTelephonyManager != null) {
            sTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Pauses playing audio and records that, so startPlayerIfNeeded can resume it after the call.
     */
    private void pausePlayerIfNeeded() {
        boolean isPlaying = mAudioPlayerManager.isPlaying();
        if (isPlaying) {
            mAudioPlayerManager.pausePlayer();
            mAudioWasPlaying = true;
        } else if (mLastPhoneState == TelephonyManager.CALL_STATE_IDLE) {
            // Only a call that starts now clears it: answering a ringing call keeps it.
            mAudioWasPlaying = false;
        }
    }

    /**
     * The first idle callback after registration comes from idle (the initial 0), so it never
     * starts the player.
     */
    private void startPlayerIfNeeded() {
        if (mLastPhoneState != TelephonyManager.CALL_STATE_IDLE && mAudioWasPlaying) {
            mAudioPlayerManager.startPlayer();
        }
    }

    /**
     * setupExhibitionTabViewPager and the four view lookups must run before setupSlidingLayout,
     * since loading the first exhibit there uses mExhibitionViewPager, mExhibitViewPager and the
     * header indicator; setupAudioPlayer must run first for mMediaController.
     */
    private void init() {
        setupToolbar();
        setupCollapsingToolbar();
        setupAudioPlayer();

        mExhibitViewPager = (ImageViewPager) findViewById(R.id.exhibit_viewpager);
        mExhibitHeaderCircleIndicator = (CircleIndicator) findViewById(R.id.exhibit_viewpager_indicator);
        mNewsCircleIndicator = (CircleIndicator) findViewById(R.id.news_highlights_viewpager_indicator);
        mNewsViewPager = (ViewPager) findViewById(R.id.news_highlights_viewpager);

        setupHeaderViewPager();
        setupExhibitionTabViewPager();
        setupFindButton();
        setupSlidingLayout();
        setupZoomableMap();
    }

    /**
     * Wires the mini player and expanded panel, then loads the current exhibit with a fresh track.
     */
    private void setupSlidingLayout() {
        View miniPlayerLayout = findViewById(R.id.layout_miniplayer);
        // A tap on the mini player opens the panel only from COLLAPSED; other states are left
        // alone.
        miniPlayerLayout.setOnClickListener(view -> {
            if (mSlidingUpPanel.getPanelState() == PanelState.COLLAPSED) {
                mSlidingUpPanel.setPanelState(PanelState.EXPANDED);
            }
        });

        mSlidingUpPanel.addPanelSlideListener(new MiniPlayerSlideListener());

        // The down button goes through onBackPressed, so closing the panel also fires the tracking
        // event for the fragment on top.
        mPanelDownButton.setOnClickListener(view -> onBackPressed());

        mMiniPlayerTitle = (TextView) findViewById(R.id.mini_player_audio_title);
        mMiniPlayerDescription = (TextView) findViewById(R.id.mini_player_audio_description);

        // Setting up ViewPager with tabs and accompanying fragments
        mDescriptionTranscriptViewPager = (ViewPager) findViewById(R.id.viewpagersliding);

        mDescriptionTranscriptTabLayout = (TabLayout) findViewById(R.id.tabsliding);
        mDescriptionTranscriptTabLayout.setTabTextColors(
                ContextCompat.getColor(this, android.R.color.black),
                ContextCompat.getColor(this, R.color.museumBlue)
        );
        mExhibitDatesLabel = (TextView) findViewById(R.id.exhibitDatesLabel);

        AppBarLayout slidingAppBar = (AppBarLayout) findViewById(R.id.sliding_appbar);
        // Panel dragging is always allowed when the header is fully expanded (offset 0); otherwise
        // it is turned off only while the panel is expanded, which both non-zero branches do
        // alike.
        slidingAppBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (verticalOffset == 0) {
                mSlidingUpPanel.setTouchEnabled(true);
                mSlidingUpPanel.requestDisallowInterceptTouchEvent(false);
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                disableSlidingPanelIfExpanded();
            } else {
                disableSlidingPanelIfExpanded();
            }

            // verticalOffset runs from 0 down to minus the scroll range; with a range of 300 and
            // offset -150 the alpha is 1 + (-150/300) = 0.5, and fully collapsed gives 0.
            float newAlpha = 1 + ((float) verticalOffset / (float) appBarLayout.getTotalScrollRange());

            mExhibitDatesLabel.setAlpha(newAlpha);
            mExhibitHeaderCircleIndicator.setAlpha(newAlpha);
        });

        // true replaces the track, so the first exhibit's audio is prepared but not autoplayed.
        setUpSelectedExhibitPlaying(true);
    }

    /**
     * Falls back to the default exhibit when no exhibit is current or the current id is no longer
     * found; if there is no default either, the layout is left as it was.
     */
    public void setUpSelectedExhibitPlaying(boolean replaceTrack) {
        Exhibit selectedExhibit = null;

        if (mDataManager.getCurrentExhibitSystemId() == null) {
            selectedExhibit = mDataManager.getDefaultExhibit();
        } else {
            selectedExhibit = mDataManager.getExhibitById(mDataManager.getCurrentExhibitSystemId());

            if (selectedExhibit == null) {
                selectedExhibit = mDataManager.getDefaultExhibit();
            }
        }

        if (selectedExhibit != null) {
            this.updateExhibitLayout(selectedExhibit, false, replaceTrack);
        }
    }

    /**
     * Clears mIsPanelExpanded at once instead of waiting for the slide listener's state change.
     */
    public void collapsePanelIfExpanded() {
        if (mSlidingUpPanel != null && mSlidingUpPanel.getPanelState() == PanelState.EXPANDED) {
            mSlidingUpPanel.setPanelState(PanelState.COLLAPSED);
            mIsPanelExpanded = false;
        }
    }

    /**
     * Reads the layout's own state, unlike isPanelOpen, which reads mIsPanelExpanded.
     */
    public boolean isPanelExpanded(){
        return mSlidingUpPanel.getPanelState().equals(PanelState.EXPANDED);
    }

    public void enablePanel(boolean enabled) {
        mSlidingUpPanel.setEnabled(enabled);
    }

    /**
     * Buttons faded to alpha 0 still take taps, so hidden ones are also made unclickable.
     */
    private void setupButtonsWithPanelCollapsed() {
        mMiniPlayerButton.setClickable(true);
        mPanelDownButton.setClickable(false);
        mFindButton.setClickable(true);
        mSlidingPanelMapButton.setClickable(false);

        mPanelDownButton.setAlpha(0f);
        mSlidingPanelMapButton.setAlpha(0f);
        mFindButton.setAlpha(1f);
        mMiniPlayerButton.setAlpha(1f);

    }

    private void setupButtonsWithPanelExpanded() {
        mMiniPlayerButton.setClickable(false);
        mPanelDownButton.setClickable(true);
        mFindButton.setClickable(false);
        mSlidingPanelMapButton.setClickable(true);

        mPanelDownButton.setAlpha(1f);
        mSlidingPanelMapButton.setAlpha(1f);
        mFindButton.setAlpha(0f);
        mMiniPlayerButton.setAlpha(0f);

    }

    /**
     * Touch dragging is turned off only while the panel is expanded and turned back on in every
     * other state.
     */
    private void disableSlidingPanelIfExpanded() {
        if (mSlidingUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingUpPanel.setTouchEnabled(false);
        } else {
            mSlidingUpPanel.setTouchEnabled(true);
        }
    }

    /**
     * The sliding-panel map fragment must be in the layout, as its result is used unchecked; the
     * main-container map is optional. Both views start invisible, and checkForContentUpdate treats
     * a visible map view as open.
     */
    private void setupZoomableMap() {
        //fragment on sliding panel
        mSlidingPanelMapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(
                R.id.sliding_app_fragment_map);
        mSlidingPanelMapFragmentView = mSlidingPanelMapFragment.getView();
        if (mSlidingPanelMapFragmentView != null) {
            mSlidingPanelMapFragmentView.setVisibility(View.INVISIBLE);
        }

        mSlidingPanelMapFragment.setSlidingUpPanel(mSlidingUpPanel);
        mSlidingPanelMapFragment.setOriginView(mSlidingPanelMapButton);

        mMainContainerMapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map_main);
        if (mMainContainerMapFragment != null) {
            mMainContainerMapFragmentView = mMainContainerMapFragment.getView();
            if (mMainContainerMapFragmentView != null) {
                mMainContainerMapFragmentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stores the exhibit as current in DataManager first, then refreshes the header images, tabs,
     * mini player, description/transcript pager, audio track, date label, tap-to-gallery handling
     * and share button.
     */
    public void updateExhibitLayout(Exhibit exhibit, boolean autoPlay, boolean replaceTrack) {

        mDataManager.setCurrentExhibitLocation(exhibit.getLocationId());
        mDataManager.setCurrentExhibit(exhibit.getSystemID());

        updateExhibitPagerAdapter(exhibit);

        // The dots are hidden with zero or one image, where there is nothing to page through.
        if (exhibit.getImages().size() <= 1) {
            mExhibitHeaderCircleIndicator.setVisibility(View.INVISIBLE);
        } else {
            mExhibitHeaderCircleIndicator.setVisibility(View.VISIBLE);
        }

        // Keeps the main tab pager on the tab the user last selected.
        mExhibitionViewPager.setCurrentItem(mTabPositionSelected);
        mDataManager.setMainPlayerExhibitLocation(exhibit.getLocationId());

        updateMiniPlayer(exhibit);

        // A new description/transcript adapter is built for each exhibit.
        mDescriptionTranscriptViewPager.setAdapter(new DescriptionTranscriptAdapter(this, exhibit));

        // The listeners added for the exhibit shown before go first.
        mDescriptionTranscriptViewPager.clearOnPageChangeListeners();
        mDescriptionTranscriptTabLayout.clearOnTabSelectedListeners();
        // setupWithViewPager rebuilds the tabs from the new adapter.
        mDescriptionTranscriptTabLayout.setupWithViewPager(mDescriptionTranscriptViewPager);

        mDescriptionTranscriptViewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(mDescriptionTranscriptTabLayout));

        mDescriptionTranscriptTabLayout.addOnTabSelectedListener(
                new TranscriptTabSelectedListener(mDescriptionTranscriptViewPager, mTracker));

        updatePlayerTrack(exhibit, autoPlay, replaceTrack);

        updateDateLabel(exhibit);

        // GestureDetector tells a confirmed single tap apart from swipes; a tap opens the gallery.
        final GestureDetector detector =
                new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return showImageGallery(exhibit);
                    }
                });

        // The listener returns false, so the pager still receives every event and keeps swiping.
        mExhibitViewPager.setOnTouchListener((view,motionEvent) -> {
            detector.onTouchEvent(motionEvent);
            return false;
        });

        // Updating share button
        mMediaController.setUpShareButton(exhibit);
    }

    /**
     * Creates the header adapter and binds the indicator only once; later exhibits only replace
     * the image list, as the pager and indicator stay bound.
     */
    private void updateExhibitPagerAdapter(Exhibit exhibit) {
        if (!mMainPlayerHeaderAdapterSet) {
            mHeaderImageViewPagerAdapter = new HeaderImageViewPagerAdapter(this, exhibit.getImages());
            mExhibitViewPager.setAdapter(mHeaderImageViewPagerAdapter);
            mExhibitHeaderCircleIndicator.setViewPager(mExhibitViewPager);

            mMainPlayerHeaderAdapterSet = true;
        } else {
            mHeaderImageViewPagerAdapter.setData(exhibit.getImages());
        }
    }

    /**
     * Both lines get three leading spaces before they scroll as marquees.
     */
    private void updateMiniPlayer(Exhibit exhibit) {
        String title = "   " + StringUtils.removePeriod(exhibit.getTitle());
        mMiniPlayerTitle.setText(title);
        setUpMarqee(mMiniPlayerTitle);

        String description = "   " + StringUtils.removePeriod(mDataManager.getExhibitListDescription(exhibit));
        mMiniPlayerDescription.setText(description);
        setUpMarqee(mMiniPlayerDescription);
    }

    /**
     * With replaceTrack the old player is paused and released before the exhibit's audio guide URL
     * is prepared, and the notification shows PLAY or PAUSE by autoPlay; without it the track is
     * kept and the notification is built in the PAUSE state.
     */
    private void updatePlayerTrack(Exhibit exhibit, boolean autoPlay, boolean replaceTrack) {
        if (replaceTrack) {
            mAudioPlayerManager.pausePlayer();
            mAudioPlayerManager.releasePlayer();

            mAudioPlayerManager.prepareNewTrack(this, exhibit.getAudioGuideUrl(), autoPlay);

            if (autoPlay) {
                NotificationUtils.build(this, MuseumConstants.PLAY);
            } else {
                NotificationUtils.build(this, MuseumConstants.PAUSE);
            }

        } else {
            NotificationUtils.build(this, MuseumConstants.PAUSE);
        }
    }

    private void updateDateLabel(Exhibit exhibit) {
        String dateLabel = exhibit.getDateLabel();

        // Matches the localized R.string.all anywhere in the date label or any of the years,
        // ignoring case; commons-lang3 containsIgnoreCase returns false for a null label.
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(dateLabel, this.getString(R.string.all)) || ListUtils.containsStringIgnoreCase(exhibit.getYears(), this.getString(R.string.all))) {
            mExhibitDatesLabel.setText(this.getResources().getString(R.string.all_replacement));
        } else {
            mExhibitDatesLabel.setText(dateLabel);
        }
    }

    /**
     * A marquee scrolls only on a single line and only while the view is selected; a repeat limit
     * of -1 scrolls forever, with 100 px fading edges.
     */
    private void setUpMarqee(TextView textView) {
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSingleLine(true);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        textView.setHorizontalFadingEdgeEnabled(true);
        textView.setFadingEdgeLength(100);
    }

    /**
     * Pages are found by a tag equal to their position; the gallery opens at the current page only
     * when its image view carries a tag under its own id. Always returns false, which the pager's
     * touch listener ignores anyway.
     */
    private boolean showImageGallery(Exhibit exhibit) {

        View child = mExhibitViewPager.findViewWithTag(mExhibitViewPager.getCurrentItem());

        if (child != null) {
            View childThumbnail = child.findViewById(R.id.image);
            if (childThumbnail != null && childThumbnail.getTag(childThumbnail.getId()) != null) {
                Intent intent = new Intent(this, ImageGalleryActivity.class);
                intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_SELECTED, mExhibitViewPager.getCurrentItem());
                intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_TYPE, ImageGalleryActivity.GALLERY_IMAGE_TYPE_EXHIBIT);
                intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_SYSTEM_ID, exhibit.getSystemID());
                startActivity(intent);
            }

        }

        return false;
    }

    /**
     * Enables the share button again on the player and, if it is on screen, on the exhibit detail
     * fragment found by its tag.
     */
    @Override
    public void onShareSheetClosed() {
        mMediaController.enableShareButton();

        Fragment detailFragment = getSupportFragmentManager().findFragmentByTag("ExhibitDetailFragment");
        if (detailFragment != null) {
            ((ExhibitDetailFragment) detailFragment).enableShareButton();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the storage permission a share asked for: whatever the answer, the
        // share buttons take taps again, and the user's next tap shares or asks again.
        if (requestCode == 1) {
            onShareSheetClosed();
        }
    }

    /**
     * Finds the player controls, tints the seek thumb white and the buffering spinner blue, gives
     * the controls to AudioPlayerManager, and registers the mini player progress bar that
     * releaseAll later removes.
     */
    private void setupAudioPlayer() {
        mMediaController = (MuseumMediaController) findViewById(R.id.media_controller);
        SeekBar seekBarProgress = (SeekBar) mMediaController.findViewById(R.id.mediacontroller_progress);
        seekBarProgress.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mMiniPlayerButton.destroyDrawingCache();

        mBuffering = (ProgressBar) findViewById(R.id.buffering);
        mBuffering.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.museumBlue),
                PorterDuff.Mode.SRC_IN);

        mAudioPlayerManager.setupControllers(this, mMediaController, mMiniPlayerButton, mBuffering);

        mMiniPlayerProgress = (ProgressBar) findViewById(R.id.mini_player_progressbar);
        AudioProgressBarUtils.getInstance();
        AudioProgressBarUtils.addProgressBar(mMiniPlayerProgress);
    }

    /**
     * The find fragment's view starts invisible; a tap hides the find button (restoreFindButton
     * shows it again) and records the find section, adding a second-level event only when the
     * fragment is not on its first load.
     */
    private void setupFindButton() {
        mFindFragment = (FindFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_find);
        mFindView = mFindFragment.getView();

        if (mFindView != null) {
            mFindView.setVisibility(View.INVISIBLE);
        }

        mFindFragment.setOriginView(mFindButton);

        mFindButton.setOnClickListener(view -> {
            mFindButton.setVisibility(View.GONE);

            mTracker.trackSection(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_FIND);
            mFindFragment.trackSearchMethod();
            mTracker.registerEvent(new Event(AdbData.OTHER_FIRST_LEVEL_SECTION_SEEN_EVENT));

            if (!mFindFragment.isFirstLoad()) {
                mTracker.registerEvent(new Event(AdbData.OTHER_SECOND_LEVEL_SECTION_SEEN_EVENT));
            }
        });
    }

    /**
     * Lifts the drag view 120 px over 100 ms, then drops it back 120 px with a bounce over 400 ms,
     * for a net move of zero.
     */
    public void bouncePanel() {
        dragView.animate()
                .setInterpolator(new LinearInterpolator())
                .translationYBy(-TRANSLATION_LENGHT)
                .setDuration(UP_DURATION)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // setListener(null) matters: the animator keeps its listener, so without
                        // it this second animation's end would start the bounce again and loop.
                        dragView.animate()
                                .translationYBy(TRANSLATION_LENGHT)
                                .setInterpolator(new BounceInterpolator())
                                .setDuration(BOUNCE_DURATION)
                                .setListener(null)
                                .start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * Called from setupCollapsingToolbar. The more fragment's view starts invisible; the button
     * only records the more section and passes itself to the fragment.
     */
    private void setupMoreButton() {
        mMoreFragment = (MoreFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_more);
        mMoreView = mMoreFragment.getView();
        if (mMoreView != null) {
            mMoreView.setVisibility(View.INVISIBLE);
        }

        ImageButton moreButton = (ImageButton) findViewById(R.id.more_button);

        moreButton.setOnClickListener(view -> {
            mTracker.trackSection(AdbData.VAR_KEY_FIRST_LEVEL_SECTION_NAME, AdbData.FIRST_LEVEL_MORE);
            mTracker.registerEvent(new Event(AdbData.OTHER_FIRST_LEVEL_SECTION_SEEN_EVENT));
        });

        mMoreFragment.setOriginView(moreButton);
    }

    private void setupCollapsingToolbar() {
        CollapsingToolbarLayout collapseToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
        collapseToolbar.setTitleEnabled(false);

        setupMoreButton();
    }

    /**
     * Creates the news adapter once and later only replaces its data. The dots' visibility uses
     * the root object's news count, which needs a non-null root object.
     */
    private void setupHeaderViewPager() {
        if (!mNewsAdapterSet) {
            mNewsAdapter = new ExhibitionNewsPagerAdapter(this, mDataManager.getNewsHighlights());
            mNewsViewPager.setAdapter(mNewsAdapter);
            mNewsCircleIndicator.setViewPager(mNewsViewPager);

            mNewsAdapterSet = true;
        } else {
            mNewsAdapter.setData(mDataManager.getNewsHighlights());
        }

        // "See all" adds a NewsFragment into R.id.container under the tag "NewsFragment".
        findViewById(R.id.see_all).setOnClickListener(
                view -> FragmentUtils.addNewFragment(MainActivity.this, R.id.container, NewsFragment.newInstance(), "NewsFragment"));

        if (mDataManager.getRootObject().getNews().size() <= 1) {
            mNewsCircleIndicator.setVisibility(View.INVISIBLE);
        } else {
            mNewsCircleIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void restoreFindButton() {
        mFindButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        checkForContentUpdate();
    }

    /**
     * Closes only the topmost overlay, checked in this order: sliding-panel map, main map, open
     * panel, find fragment, more fragment without children; otherwise the back stack is popped.
     * Each branch except the sliding-panel map fires a section event for the fragment then on top.
     */
    public void checkForContentUpdate() {
        Fragment previousFragmentOnStack = getFragmentOnStackInPosition(1);

        if (isVisible(mSlidingPanelMapFragmentView)) {
            mSlidingPanelMapFragment.animateClosing();
        } else if (isVisible(mMainContainerMapFragmentView)) {
            mMainContainerMapFragment.animateClosing();
            fireEventForFragment(previousFragmentOnStack);
        } else if (isPanelOpen()) {
            mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            fireEventForFragment(previousFragmentOnStack);
        } else if (isFindFragmentOpen()) {
            mFindFragment.animateClosing(true);
            fireEventForFragment(previousFragmentOnStack);
        } else if (moreFragmentNoChildren()) {
            mMoreFragment.animateClosing();
            fireEventForFragment(previousFragmentOnStack);
        } else {
            // Reaching this with the more view visible and no detail open means its child count is
            // not 0, since the branch above took the 0 case.
            if (moreFragmentHasChildren()) {
                mMoreFragment.decrementChildren();
            }

            if (mDataManager.isExhibitDetailViewOpen()) {
                mDataManager.setExhibitDetailViewOpen(false);
            }

            // The back stack has changed, so the top fragment is looked up again before its event
            // fires.
            super.onBackPressed();
            previousFragmentOnStack = getFragmentOnStackInPosition(1);
            fireEventForFragment(previousFragmentOnStack);
        }
    }

    private boolean isVisible(View fragmentView) {
        return fragmentView != null && fragmentView.getVisibility() == View.VISIBLE;
    }

    private boolean isPanelOpen(){
        return mSlidingUpPanel != null && mIsPanelExpanded;
    }

    private boolean isFindFragmentOpen(){
        return isVisible(mFindView) && !mDataManager.isExhibitDetailViewOpen();
    }

    /**
     * Treats the more fragment as open with nothing stacked inside it, and no exhibit detail over
     * it.
     */
    private boolean moreFragmentNoChildren(){
        return isVisible(mMoreView) && mMoreFragment.getChildrenCount() == 0 && !mDataManager.isExhibitDetailViewOpen();
    }

    private boolean moreFragmentHasChildren(){
        return isVisible(mMoreView) && !mDataManager.isExhibitDetailViewOpen();
    }

    /**
     * With no fragment on the stack the current tab's section is tracked; otherwise the fragment
     * must be a TrackableFragment and its own event is sent.
     */
    private void fireEventForFragment(Fragment fragment) {
        if (fragment == null) {
            mTracker.trackSection(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, AdbData.getValueForTabPosition(mTabPositionSelected));
            mTracker.registerEvent(new Event(AdbData.SECOND_LEVEL_SECTION_SEEN_EVENT));
        } else {
            mTracker.registerEvent(((TrackableFragment) fragment).getEvent());
        }
    }

    /**
     * Position 1 is the top back-stack entry: with 3 entries it reads index 2. The entry's name is
     * used as the fragment tag, so fragments must be added under matching names; with fewer
     * entries than the position it returns null.
     */
    private Fragment getFragmentOnStackInPosition(int requestedPosition){
        Fragment fragment = null;
        FragmentManager fm = getSupportFragmentManager();

        if(fm.getBackStackEntryCount() >= requestedPosition) {
            int currentPosition = fm.getBackStackEntryCount() - requestedPosition;

            fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(currentPosition).getName());
        }

        return fragment;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Also run on each content update, so a new MainTabLayoutAdapter replaces the old one each
     * time.
     */
    private void setupExhibitionTabViewPager() {
        mExhibitionViewPager = (ViewPager) findViewById(R.id.viewpager);
        MainTabLayoutAdapter adapter = new MainTabLayoutAdapter(this);
        mExhibitionViewPager.setAdapter(adapter);

        TabLayout mainTabLayout = (TabLayout) findViewById(R.id.tabs);
        mainTabLayout.setTabTextColors(
                ContextCompat.getColor(this, android.R.color.black),
                ContextCompat.getColor(this, R.color.museumBlue)
        );

        // The listeners added by the last content update go first.
        mExhibitionViewPager.clearOnPageChangeListeners();
        mainTabLayout.clearOnTabSelectedListeners();
        mainTabLayout.setupWithViewPager(mExhibitionViewPager);
        mExhibitionViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mainTabLayout));
        // Tracks each selected tab and saves the previous position. Section-seen events are held
        // back while mWasInBackground is set or find or more is visible; each held-back selection
        // also advances mCounter, and the second one clears mWasInBackground.
        mainTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPreviousTabPositionSelected = mTabPositionSelected;
                mTabPositionSelected = tab.getPosition();

                mExhibitionViewPager.setCurrentItem(mTabPositionSelected);

                mTracker.trackSection(AdbData.VAR_KEY_SECOND_LEVEL_SECTION_NAME, AdbData.getValueForTabPosition(tab.getPosition()));

                if (!mWasInBackground && !isVisible(mFindView) && !isVisible(mMoreView)) {
                    mTracker.registerEvent(new Event(AdbData.SECOND_LEVEL_SECTION_SEEN_EVENT));
                } else {
                    if (mCounter < 2) {
                        mCounter++;
                    } else {
                        mCounter = 1;
                        mWasInBackground = false;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Called through the bus when backend content changes. One event right after the gallery's
     * back press only clears that flag; otherwise the tabs are rebuilt, the previous tab restored,
     * the current exhibit reloaded without replacing its track, the notification set from the
     * playing state, and the news header refreshed.
     */
    @Subscribe
    public void updateInformationContent(EventBackendInfoHasChanged event) {
        Log.d(TAG, "Updating Adapter in Main Activity!!!");

        if (mDataManager.isGalleryActivityBackPressed()) {
            mDataManager.setGalleryActivityBackPressed(false);
        } else {
            setupExhibitionTabViewPager();
            mExhibitionViewPager.setCurrentItem(mPreviousTabPositionSelected);
            setUpSelectedExhibitPlaying(false);

            if (mDataManager.getRootObject() != null) {
                if(mAudioPlayerManager.isPlaying()) {
                    NotificationUtils.build(this, MuseumConstants.PLAY);
                } else {
                    NotificationUtils.build(this, MuseumConstants.PAUSE);
                }
            }

            setupHeaderViewPager();
        }
    }

    /**
     * Drives the mini player's background color and the two button groups' alpha from the slide
     * offset, and on settled states sets clickability and mIsPanelExpanded.
     */
    private class MiniPlayerSlideListener implements PanelSlideListener {
        /**
         * Blends from white to R.color.colorMainToolbar as the slide offset goes from collapsed to
         * expanded.
         */
        private final ColorAnimation colorAnimation;
        private RelativeLayout mMiniPlayerLayout;

        MiniPlayerSlideListener() {
            Context context = getApplicationContext();
            mMiniPlayerLayout = (RelativeLayout) findViewById(R.id.layout_miniplayer);
            colorAnimation = new ColorAnimation(
                    ContextCompat.getColor(context, android.R.color.white),
                    ContextCompat.getColor(context, R.color.colorMainToolbar)
            );
        }

        /**
         * Mini player controls fade out and the expanded panel's down and map buttons fade in as
         * the panel slides up.
         */
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            /** Manipulations on mini player; */
            mMiniPlayerLayout.setBackgroundColor(colorAnimation.getColor(slideOffset));

            float fadeOutAlpha = colorAnimation.fadeOutIfExpanding(slideOffset);
            mMiniPlayerButton.setAlpha(fadeOutAlpha);
            mFindButton.setAlpha(fadeOutAlpha);
            mMiniPlayerProgress.setAlpha(fadeOutAlpha);
            mBuffering.setAlpha(fadeOutAlpha);

            /** Manipulations on expanded player; */
            float fadeInAlpha = colorAnimation.fadeInIfExpanding(slideOffset);
            mPanelDownButton.setAlpha(fadeInAlpha);
            mSlidingPanelMapButton.setAlpha(fadeInAlpha);

            Log.e("test", "info " + mSlidingUpPanel.getPanelHeight());
            Log.e("test", "info " + mSlidingUpPanel);
        }

        /**
         * Only COLLAPSED and EXPANDED change buttons and the flag; any other state keeps the last
         * settings.
         */
        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
            if (newState == PanelState.COLLAPSED) {
                setupButtonsWithPanelCollapsed();
                mIsPanelExpanded = false;
            } else if (newState == PanelState.EXPANDED) {
                setupButtonsWithPanelExpanded();
                mIsPanelExpanded = true;
            }
        }
    }
}
