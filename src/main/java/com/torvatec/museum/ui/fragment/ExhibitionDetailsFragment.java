/*
 * Displays one exhibition, category or decade page: a collapsing header image, titles, an optional
 * description and dates, and a list of that page's exhibits. newInstance stores the view type and
 * id as arguments. onCreateView reads them, binds the views and calls updateContent once directly.
 * The same method runs again as an Otto subscriber for each backend-info event, but only after
 * onResume has registered the fragment on the application bus. updateContent hands off to one
 * tab-specific helper that fills the shared view and title fields and returns the exhibits, then
 * it tracks the section and builds a new list adapter, while onDestroy releases the views and
 * unregisters from the bus.
 */
package com.torvatec.museum.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.adapter.SearchRecyclerViewAdapter;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Category;
import com.torvatec.museum.datalayer.model.Exhibit;
import com.torvatec.museum.datalayer.model.Exhibition;
import com.torvatec.museum.datalayer.utils.DateUtils;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.animation.BackButtonAnimation;
import com.torvatec.museum.ui.custom.MuseumBitmapTarget;
import com.torvatec.museum.ui.custom.RecyclerViewItemDecoration;
import com.torvatec.museum.utils.FontCache;
import com.torvatec.museum.utils.FragmentUtils;
import com.torvatec.museum.utils.ImageUtils;
import com.torvatec.museum.utils.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the details of an exhibition, a category or a decade together with its exhibits.
 */
public class ExhibitionDetailsFragment extends TrackableFragment {

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String VIEW_TYPE_TAG = "com.torvatec.museum.ui.fragment.VIEW_TYPE";
    private static final String EXHIBITION_ID = "com.torvatec.museum.ui.fragment.EXHIBITION_ID";
    /**
     * Key under which each new list adapter is registered with MainActivity in updateContent.
     */
    private static final long ADAPTER_ID = 1;
    private TextView mExhibitionTypeText;
    private TextView mExhibitionDatesText;
    private RecyclerView mAudioListView;
    private TextView mToolbarText;
    private TextView mHeaderText;
    private TextView mTxtDescription;
    private ImageView mCollapsingHeader;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private LinearLayout mAdditionalInfoLayout;
    /**
     * mTitle is the on-screen title with periods removed; mTitleEN is what section tracking
     * receives, and it differs per tab: the plain title, the uppercase name, or the formatted
     * decade header.
     */
    private String mTitle;
    private String mTitleEN;
    private int mViewType;
    /**
     * In the dates tab this holds the decade itself, for example 1980, rather than a record id.
     */
    private Long mExhibitionId;
    /**
     * Bitmap target taken from DataManager's pool in onCreateView and handed to every Glide load
     * of the header image.
     */
    private MuseumBitmapTarget target;
    /**
     * Makes the third-level-section-seen event get registered once per fragment instance, even
     * though updateContent runs on every backend event.
     */
    private boolean mEventSent;
    private Event mThirdLevelSectionSeenEvent;
    RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    /**
     * Records bus registration so onResume registers once and onDestroy unregisters only when
     * registered.
     */
    private boolean mRegistered;

    /**
     * The view type and id go into the arguments bundle, which survives fragment recreation,
     * instead of into fields.
     */
    public static ExhibitionDetailsFragment newInstance(int viewType, long exhibitionId) {
        Bundle bundle = new Bundle();
        bundle.putInt(VIEW_TYPE_TAG, viewType);
        bundle.putLong(EXHIBITION_ID, exhibitionId);
        ExhibitionDetailsFragment fragment = new ExhibitionDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        mViewType = arguments.getInt(VIEW_TYPE_TAG);
        mExhibitionId = arguments.getLong(EXHIBITION_ID);
        // Publishes the shown id as the current one in the shared DataManager before any content
        // is loaded.
        DataManager.getInstance().setCurrentExhibitionId(mExhibitionId);
        View view = inflater.inflate(R.layout.fragment_exhibition_details, container, false);
        mToolbarText = (TextView) view.findViewById(R.id.toolbar_text);
        BackButtonAnimation.build(getActivity(), view, mToolbarText);
        mAudioListView = (RecyclerView) view.findViewById(R.id.audioRecyclerView);
        // use a list layout manager
        mAudioListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The item count changes on every refresh, so the list is not declared fixed-size; nested
        // scrolling is off so the list does not handle scroll events itself.
        mAudioListView.setHasFixedSize(false);
        mAudioListView.setNestedScrollingEnabled(false);
        mAudioListView.addItemDecoration(new RecyclerViewItemDecoration(getContext(), R.drawable.divider));

        mTxtDescription = (TextView) view.findViewById(R.id.exhibitionDescriptionText);
        mExhibitionTypeText = (TextView) view.findViewById(R.id.exhibitionTypeText);
        mExhibitionDatesText = (TextView) view.findViewById(R.id.exhibitionDatesText);
        mAdditionalInfoLayout = (LinearLayout) view.findViewById(R.id.additionalInfoLayout);
        mCollapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.exhibition_detail_collapsing_toolbar);
        mCollapsingHeader = (ImageView) view.findViewById(R.id.collapsing_header);
        // A tap opens the gallery, but showImageGallery does nothing until the header carries its
        // tag.
        mCollapsingHeader.setOnClickListener(v -> showImageGallery());
        target = DataManager.getInstance().getBigTargetFromPool(mCollapsingHeader);
        mHeaderText = (TextView) view.findViewById(R.id.header_text);
        // Fills the views once at creation through the same path that later bus events take; the
        // method never reads its argument, so null is harmless.
        updateContent(null);
        return view;
    }


    /**
     * This method is called to start {@link ImageGalleryActivity}
     * for the header image once it has been loaded
     */
    private void showImageGallery() {
        // A tag on the header, keyed by the header's own view id, marks that an image is present;
        // without it the tap is ignored.
        if (mCollapsingHeader.getTag(mCollapsingHeader.getId()) != null) {
            Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
            // The gallery opens at the first image. The type extra says what kind of record the id
            // names: the dates tab gives a decade section, the exhibitions tab gives an
            // exhibition, and any other view type gives a category.
            intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_SELECTED, 0);
            if (mViewType == MuseumConstants.DATES_TAB_CONTENT) intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_TYPE, ImageGalleryActivity.GALLERY_IMAGE_TYPE_DECADE_SECTION);
            else if (mViewType == MuseumConstants.EXHIBITIONS_TAB_CONTENT) intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_TYPE, ImageGalleryActivity.GALLERY_IMAGE_TYPE_EXHIBITION);
            else intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_TYPE, ImageGalleryActivity.GALLERY_IMAGE_TYPE_CATEGORY);
            intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_SYSTEM_ID, mExhibitionId);
            startActivity(intent);
        }
    }

    /**
     * Runs for each EventBackendInfoHasChanged once the fragment is registered, and directly from
     * onCreateView with null; the event parameter is not read.
     */
    @Subscribe
    public void updateContent(EventBackendInfoHasChanged event) {
        DataManager dataManager = DataManager.getInstance();
        // Clears DataManager's flag that the gallery activity was left with back.
        if (dataManager.isGalleryActivityBackPressed()) dataManager.setGalleryActivityBackPressed(false);
        // Starts empty so that a view type matching no case yields an empty list and an empty
        // adapter.
        List<Exhibit> mDataList = new ArrayList<>();
        mAdapter = null;
        MainActivity activity = (MainActivity) getActivity();
        // 0: exhibitions, 1: categories, 2: decades
        switch (mViewType) {
            case MuseumConstants.EXHIBITIONS_TAB_CONTENT:
                mDataList = updateExhibitionsTab(dataManager, activity);
                break;
            case MuseumConstants.CATEGORIES_TAB_CONTENT:
                mDataList = updateCategoriesTab(dataManager, activity);
                break;
            case MuseumConstants.DATES_TAB_CONTENT:
                mDataList = updateDatesTab(dataManager, activity);
                break;
        }
        // A page whose exhibition or category left the feed has just closed itself.
        if (!isAdded()) {
            return;
        }
        // Tracked on every refresh, so each backend change reports the section again with the
        // current mTitleEN.
        Tracker.getInstance().trackSection(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME, mTitleEN);
        if (!mEventSent) {
            mThirdLevelSectionSeenEvent = new Event(AdbData.THIRD_LEVEL_SECTION_SEEN_EVENT);
            Tracker.getInstance().registerEvent(mThirdLevelSectionSeenEvent);
            // Hands the event to TrackableFragment; getEvent returns the same object, which stays
            // null until a refresh first gets past the isAdded check.
            super.setEvent(mThirdLevelSectionSeenEvent);
            mEventSent = true;
        }
        Typeface boldTypeface = FontCache.get(getString(R.string.bmw_global_pro_bold), getActivity());
        mCollapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        mCollapsingToolbar.setExpandedTitleTypeface(boldTypeface);
        mCollapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        mCollapsingToolbar.setCollapsedTitleTypeface(boldTypeface);
        mAdapter = new SearchRecyclerViewAdapter(mDataList, getActivity());
        // A new adapter is created on every refresh and registered with MainActivity under the
        // same ADAPTER_ID before it replaces the list's adapter.
        if (getActivity() != null) ((MainActivity) getActivity()).addAdapter(mAdapter, ADAPTER_ID);
        mAudioListView.setAdapter(mAdapter);
    }

    /**
     * Fills the views for an exhibition and returns its exhibits; if the id no longer resolves,
     * the panel is collapsed, the fragment removes itself and an empty list is returned.
     */
    private List<Exhibit> updateExhibitionsTab(DataManager dataManager, MainActivity activity) {
        Exhibition mExhibition = dataManager.getExhibitionById(mExhibitionId);
        List<Exhibit> mDataList;
        if (mExhibition != null) {
            // The header keeps the uppercase title as it is, the toolbar gets it with periods
            // removed, and tracking gets the non-uppercase title.
            mTitle = mExhibition.getTitleUppercase();
            mHeaderText.setText(mTitle);
            mTitle = StringUtils.removePeriod(mTitle);
            mToolbarText.setText(mTitle);
            mTitleEN = mExhibition.getTitle();
            mToolbarText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mToolbarText.setSingleLine(true);
            // A limit of -1 repeats the marquee forever; setSelected(true) is what starts a
            // marquee scrolling.
            mToolbarText.setMarqueeRepeatLimit(-1);
            mToolbarText.setSelected(true);
            //load image using Glide API
            ImageUtils.loadImageWithGlide(getContext(), mExhibition.getContentImage(), mCollapsingHeader,
                    R.drawable.content_image_placeholder, target);
            mTxtDescription.setText(mExhibition.getDescription());
            mExhibitionTypeText.setText(mExhibition.getExhibitionTypeInString(getActivity()));
            // Permanent exhibitions hide the date text with INVISIBLE, which keeps its space in
            // the layout, unlike the GONE used for the whole info block in the other tabs.
            if (!mExhibition.isPermanent()) {
                mExhibitionDatesText.setVisibility(View.VISIBLE);
                mExhibitionDatesText.setText(DateUtils.getDatesFormattedForView(mExhibition.getStartingDate(), mExhibition.getEndDate()));
            } else {
                mExhibitionDatesText.setVisibility(View.INVISIBLE);
            }
            mDataList = dataManager.getExhibitsByExhibition(mExhibition);
        } else {
            activity.collapsePanelIfExpanded();
            FragmentUtils.removeItself(getActivity(), this);
            mDataList = new ArrayList<>();
        }
        return mDataList;
    }

    /**
     * Category pages never show the description or the type and date block; mTitleEN is the
     * uppercase name here, so tracking receives uppercase text, unlike in the exhibition tab.
     */
    private List<Exhibit> updateCategoriesTab(DataManager dataManager, MainActivity activity) {
        mTxtDescription.setVisibility(View.GONE);
        List<Exhibit> mDataList;
        Category category = DataManager.getInstance().getCategoryById(mExhibitionId);
        if (category != null) {
            mTitleEN = category.getNameUpperCase();
            mTitle = mTitleEN;
            mHeaderText.setText(mTitle);
            mTitle = StringUtils.removePeriod(mTitleEN);
            mToolbarText.setText(mTitle);
            mToolbarText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mToolbarText.setSingleLine(true);
            mToolbarText.setMarqueeRepeatLimit(-1);
            mToolbarText.setSelected(true);
            //load image using Glide API
            ImageUtils.loadImageWithGlide(getContext(), category.getContentImage(), mCollapsingHeader, R.drawable.content_image_placeholder, target);
            //Hide additional info (dates and type)
            mAdditionalInfoLayout.setVisibility(View.GONE);

            mDataList = dataManager.getExhibitByCategoryId(category.getCategoryID());
        } else {
            // A missing category leaves through the activity's back handling, where a missing
            // exhibition uses removeItself instead.
            activity.collapsePanelIfExpanded();
            activity.onBackPressed();
            mDataList = new ArrayList<>();
        }
        return mDataList;
    }

    private List<Exhibit> updateDatesTab(DataManager dataManager, MainActivity activity) {
        List<Exhibit> mDataList;
        // The decade value, for example 1980, picks the header image resource and, as the text
        // "1980", fills the title format below.
        int colorId = ImageUtils.getDecadeContentImageId(getContext(), mExhibitionId.intValue());
        //Load image using Glide API
        ImageUtils.loadImageWithGlide(getContext(), colorId, mCollapsingHeader, target);
        // Overwritten below by the formatted title, so tracking receives the formatted header
        // rather than the bare number.
        mTitleEN = mExhibitionId.toString();
        Resources resources = getResources();
        //2010 has a different header formatting
        if (mExhibitionId.toString().equals(resources.getString(R.string.dates2010))) {
            mTitle = String.format(resources.getString(R.string.dates2010HeaderTitle), mExhibitionId.toString());
        } else {
            mTitle = String.format(resources.getString(R.string.datesHeaderTitle), mExhibitionId.toString());
        }
        mTitleEN = mTitle;
        mTitle = StringUtils.removePeriod(mTitle);
        // Unlike the other tabs, header and toolbar both get the period-free title, and no marquee
        // is set up.
        mHeaderText.setText(mTitle);
        mToolbarText.setText(mTitle);
        //Hide additional info (dates and type)
        mAdditionalInfoLayout.setVisibility(View.GONE);

        // The exhibits for this decade; the list may be empty, which the check below handles.
        mDataList = dataManager.getExhibitsByDate(mExhibitionId);
        // An empty decade collapses the panel and goes back, as the back key does.
        if (mDataList.isEmpty()) {
            activity.collapsePanelIfExpanded();
            // Posted: going back can't run while this fragment is being added.
            mAudioListView.post(activity::checkForContentUpdate);
        }
        return mDataList;
    }

    /**
     * Returns the seen event created in updateContent; it is null before the first refresh that
     * gets past isAdded.
     */
    @Override
    public Event getEvent() {
        return mThirdLevelSectionSeenEvent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground; the flag keeps the fragment from being
        // registered twice on the bus.
        if (!mRegistered) {
            MuseumApplication.museumApplicationBus.register(this);
            mRegistered = true;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mToolbarText = null;
        mHeaderText = null;
        mCollapsingHeader = null;
        mTxtDescription = null;
        mExhibitionTypeText = null;
        mExhibitionDatesText = null;
        mCollapsingToolbar = null;
        mAdditionalInfoLayout = null;
        // The list is emptied before its reference is dropped.
        mAudioListView.removeAllViews();
        mAudioListView = null;
        // Only SearchRecyclerViewAdapter has clearResources. mAdapter is null when the last
        // refresh returned early, and instanceof is false for null.
        if (mAdapter instanceof SearchRecyclerViewAdapter) ((SearchRecyclerViewAdapter) mAdapter).clearResources();
        if (getView() != null) ((ViewGroup) getView()).removeAllViews();
        // Unregisters only what onResume registered.
        if (mRegistered) {
            MuseumApplication.museumApplicationBus.unregister(this);
            mRegistered = false;
        }
    }
}
