/*
 * Shows the detail screen for one MoreItem passed in through the fragment arguments: a title in a
 * collapsing toolbar and a header, body text, an optional web link and an optional header image
 * that opens the image gallery when tapped. onCreate reads the item, onCreateView binds the views
 * and fills them through updateContent(null), and onResume registers on the application event bus
 * so that each later backend-change event calls updateContent again with the item refreshed. A
 * pooled image target is held in mTarget while the fragment lives and is given back in onDestroy,
 * which also unregisters from the bus and drops its view references. For the analytics item an
 * extra switch turns tracking on and off.
 */
package com.torvatec.museum.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.museum.R;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.MoreItem;
import com.torvatec.museum.datalayer.model.TextLinkImage;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.ui.animation.BackButtonAnimation;
import com.torvatec.museum.ui.custom.MuseumBitmapTarget;
import com.torvatec.museum.utils.FontCache;
import com.torvatec.museum.utils.ImageUtils;
import com.torvatec.museum.utils.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.Locale;

/**
 * Fragment for displaying content for the MoreItem details section.
 */
public class MoreDetailFragment extends TrackableFragment {

    /**
     * Bundle key under which newInstance stores the item and onCreate reads it back.
     */
    private static final String ITEM = "Item";

    private View mView;

    private TextView mMoreText;
    private TextView mMoreLink;
    private TextView mHeaderText;
    private ImageView mMoreLinkIndicator;

    private TextView mToolbarText;

    private CollapsingToolbarLayout mCollapsingToolbar;
    private ImageView mCollapsingHeader;

    private AppBarLayout mAppBarLayout;
    private NestedScrollView mNestedScrollView;

    /**
     * Image target borrowed from the DataManager pool for the header image; null until an update
     * that has an image, and returned to the pool before each new borrow and again in onDestroy.
     */
    private MuseumBitmapTarget mTarget;

    private MoreItem mMoreItem;
    /**
     * True while subscribed to the application bus; it stops repeated onResume calls from
     * registering twice and onDestroy from unregistering when never registered.
     */
    private boolean mRegistered;

    /**
     * Set after the first section-seen analytics event, so content refreshes from bus events do
     * not report the section again.
     */
    private boolean mEventSent;

    /**
     * This method is used to create a new instance of the MoreDetailFragment class for the provided
     * MoreItem, so that its content could be added to the fragment
     *
     * @param intent - the MoreItem to display
     * @return MoreDetailFragment
     */
    public static MoreDetailFragment newInstance(MoreItem intent) {
        // Arguments stored in a Bundle are kept when the system recreates the fragment, unlike a
        // constructor parameter.
        MoreDetailFragment fragment = new MoreDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ITEM, intent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Expects the arguments set by newInstance; a fragment created any other way has null
        // arguments and fails here.
        mMoreItem = args.getParcelable(ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_more_detail, container, false);

        mAppBarLayout = (AppBarLayout) mView.findViewById(R.id.appbar);
        mNestedScrollView = (NestedScrollView) mView.findViewById(R.id.nested_scroll_view);

        mCollapsingToolbar = (CollapsingToolbarLayout) mView.findViewById(R.id.collapsing_toolbar);

        /*
         * Setting custom appearance for the CollapsingToolbarLayout
         */
        mCollapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        mCollapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);

        mToolbarText = (TextView) mView.findViewById(R.id.toolbar_text);
        mHeaderText = (TextView) mView.findViewById(R.id.header_text);

        // The same typeface is used for both the expanded and the collapsed title.
        final Typeface titleTypeface = FontCache.get(getString(R.string.bmw_global_pro_bold), getActivity());
        mCollapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        mCollapsingToolbar.setExpandedTitleTypeface(titleTypeface);

        mCollapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        mCollapsingToolbar.setCollapsedTitleTypeface(titleTypeface);

        mMoreText = (TextView) mView.findViewById(R.id.more_text);
        mMoreLink = (TextView) mView.findViewById(R.id.more_link);
        mMoreLinkIndicator = (ImageView) mView.findViewById(R.id.more_link_indicator);

        // Passing null fills the views from the item as it was received, without asking it to
        // refresh; mView is already set, so updateContent does not return early.
        updateContent(null);

        BackButtonAnimation.build(getActivity(), mView, mToolbarText);

        // Only the analytics item shows the tracking switch; it starts from the tracker's current
        // state and each toggle writes straight back to the tracker.
        if (mMoreItem.getId() == MuseumConstants.ANALYTICS) {
            View privacySetting = mView.findViewById(R.id.allow_analytics);
            privacySetting.setVisibility(View.VISIBLE);
            final Switch privacySwitch = (Switch) mView.findViewById(R.id.track_switch);
            privacySwitch.setChecked(Tracker.getInstance().trackingActive());
            privacySwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> Tracker.getInstance().setTrackingActive(isChecked));
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /**
         * Return the target to the pool
         */
        DataManager.getInstance().returnBigTargetToPool(mTarget);
        mTarget = null;

        mView = null;

        // Clearing the drawable lets the image view release the loaded image before the reference
        // is dropped.
        if (mCollapsingHeader != null) {
            mCollapsingHeader.setImageDrawable(null);
        }
        mCollapsingHeader = null;

        mCollapsingToolbar = null;

        mMoreText = null;
        mMoreLink = null;
        mMoreLinkIndicator = null;

        mAppBarLayout = null;
        mNestedScrollView.removeAllViews();
        mNestedScrollView = null;

        mToolbarText = null;
        mHeaderText = null;

        // Without unregistering, the bus would keep delivering events to this destroyed fragment;
        // those calls would then only hit the null mView check.
        if (mRegistered) {
            MuseumApplication.museumApplicationBus.unregister(this);
            mRegistered = false;
        }
    }

    /**
     * This method updates the content for the details page based on the provided MoreItem. The find
     * out more link is hidden when there is no valid web link, and the header is collapsed when
     * there is no content image.
     *
     * @param event Event for updating the content
     */
    @Subscribe
    public void updateContent(EventBackendInfoHasChanged event) {

        // Bus events can arrive before the view exists or after onDestroy has cleared mView; in
        // both cases nothing is updated.
        if (mView == null) {
            return;
        }

        // Only a real bus event asks the item to refresh its data; the first call from
        // onCreateView passes null and shows the data as received.
        if (event != null) {
            mMoreItem.updateInformation();
        }

        if (DataManager.getInstance().isGalleryActivityBackPressed()) {
            DataManager.getInstance().setGalleryActivityBackPressed(false);
        }

        TextLinkImage textLinkImage = mMoreItem.getContent();

        String text = mMoreItem.getText();

        // getText must not return null here, because it is uppercased in the default locale before
        // the period helper runs.
        mHeaderText.setText(StringUtils.addPeriodIfNeeded(text.toUpperCase(Locale.getDefault())));

        mToolbarText.setText(StringUtils.removePeriod(text));

        if (!mEventSent) {
            // Runs once per fragment instance; the event is also handed to the superclass through
            // setEvent after it is registered with the tracker.
            Tracker.getInstance().trackSection(AdbData.VAR_KEY_MORE_OR_SEARCH_SECOND_LEVEL_SECTION_NAME, mMoreItem.getTextEN());

            Event event2 = new Event(AdbData.OTHER_SECOND_LEVEL_SECTION_SEEN_EVENT);
            Tracker.getInstance().registerEvent(event2);
            super.setEvent(event2);
            mEventSent = true;
        }

        // A marquee title scrolls only while the view is selected, hence setSelected(true); the
        // repeat limit of -1 keeps it scrolling without end.
        mToolbarText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mToolbarText.setSingleLine(true);
        mToolbarText.setMarqueeRepeatLimit(-1);
        mToolbarText.setSelected(true);

        mMoreText.setText(mMoreItem.getContentText());

        // The link row is shown only when the link is non-null and matches the platform web URL
        // pattern; null content, a null link and any non-matching text all hide both the link and
        // its indicator.
        if (textLinkImage == null || textLinkImage.getLink() == null) {
            hideFindOutMore();
        } else if (Patterns.WEB_URL.matcher(textLinkImage.getLink()).matches()) {
            mMoreLink.setVisibility(View.VISIBLE);
            mMoreLinkIndicator.setVisibility(View.VISIBLE);
            // The listener captures the content object of this update, so each later update
            // replaces it with the current link.
            mMoreLink.setOnClickListener((View view) -> openBrowser(textLinkImage.getLink()));

        } else {
            hideFindOutMore();
        }

        // mCollapsingHeader stays null until the first update, which is why onDestroy checks it
        // before clearing the image.
        mCollapsingHeader = (ImageView) mView.findViewById(R.id.collapsing_header);
        // Without a non-empty image URL the app bar is collapsed and nested scrolling is turned
        // off, so scrolling the text cannot pull open an empty header; with an image, nested
        // scrolling is enabled again.
        if (textLinkImage == null || textLinkImage.getContentImage() == null || textLinkImage.getContentImage().isEmpty()) {
            mAppBarLayout.setExpanded(false);
            ViewCompat.setNestedScrollingEnabled(mNestedScrollView, false);
        } else {
            ViewCompat.setNestedScrollingEnabled(mNestedScrollView, true);
            // A target is taken from the pool on each update with an image, after the one taken
            // before goes back; onDestroy returns the one held in mTarget.
            DataManager.getInstance().returnBigTargetToPool(mTarget);
            mTarget = DataManager.getInstance().getBigTargetFromPool(mCollapsingHeader);
            // The placeholder shows until the image has loaded into the pooled target.
            ImageUtils.loadImageWithGlide(getContext(), textLinkImage.getContentImage(), mCollapsingHeader,
                    R.drawable.content_image_placeholder, mTarget);
            mCollapsingHeader.setOnClickListener((View viewParam) -> {
                // The gallery opens only once a tag keyed by the header's own id is set on it;
                // while that tag is unset, a tap does nothing. The gallery starts at index 0 and
                // gets the item id as a Long.
                if (mCollapsingHeader.getTag(mCollapsingHeader.getId()) != null) {

                    Intent i = new Intent(getActivity(), ImageGalleryActivity.class);
                    i.putExtra(ImageGalleryActivity.GALLERY_IMAGE_SELECTED, 0);
                    i.putExtra(ImageGalleryActivity.GALLERY_IMAGE_TYPE, ImageGalleryActivity.GALLERY_IMAGE_TYPE_MORE_SECTION);
                    i.putExtra(ImageGalleryActivity.GALLERY_IMAGE_SYSTEM_ID, Long.valueOf(mMoreItem.getId()));
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Opens the link with ACTION_VIEW; when no installed app can handle it, the error is logged
     * and a short toast is shown instead of a crash.
     */
    private void openBrowser(String textLink) {
        try {
            Uri url = Uri.parse(textLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e("MoreDetailFragment", "Error in updateContent: " + ex);
            Toast.makeText(getContext(), "This URL is invalid", Toast.LENGTH_SHORT).show();
        }
    }

    private void hideFindOutMore() {
        mMoreLink.setVisibility(View.GONE);
        mMoreLinkIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume can run many times; the flag keeps a single registration, which lasts until
        // onDestroy.
        if (!mRegistered) {
            MuseumApplication.museumApplicationBus.register(this);
            mRegistered = true;
        }
    }

}
