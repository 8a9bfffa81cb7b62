/*
 * Shows one news item in detail: a swipeable header image pager with a dot indicator, the title in
 * the header and in a scrolling toolbar line, a date range, a description and an optional link.
 * newInstance puts the item into the arguments, onCreate reads it back, and onCreateView binds the
 * views, reports analytics and fills everything through updateContent(null). The fragment
 * registers on the application bus at its first onResume and stays registered until onDestroy.
 * While registered, each EventBackendInfoHasChanged event reloads the item by system ID, then
 * either refreshes the views or removes the fragment. A single tap on the pager opens the image
 * gallery at the current page.
 */
package com.torvatec.museum.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.adapter.HeaderImageViewPagerAdapter;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.News;
import com.torvatec.museum.datalayer.utils.DateUtils;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.animation.BackButtonAnimation;
import com.torvatec.museum.ui.custom.CircleIndicator;
import com.torvatec.museum.utils.FontCache;
import com.torvatec.museum.utils.FragmentUtils;
import com.torvatec.museum.utils.StringUtils;
import com.squareup.otto.Subscribe;

public class NewsDetailFragment extends TrackableFragment {

    /**
     * Bundle key under which newInstance stores the parcelable News and onCreate reads it back.
     */
    private static final String NEWS_ITEM = "newsItem";

    /**
     * Item on display. Each backend change replaces it with the DataManager copy, and onDestroy
     * sets it to null.
     */
    private News mNews;

    private TextView mDescription;
    private CircleIndicator mImageViewPagerIndicator;
    private ViewPager mImageViewPager;
    private TextView mDate;
    private TextView mLink;
    private ImageView mLinkIndicator;
    private HeaderImageViewPagerAdapter mNewsViewPagerAdapter;
    /**
     * Tells updateNewsViewPager whether this view's pager already has an adapter, and so whether
     * to create one or only swap its data.
     */
    private boolean mAdapterSet;
    private TextView mToolbarText;
    private TextView mHeader;
    /**
     * Keeps bus registration to once per fragment instance, so onDestroy unregisters only what
     * onResume registered.
     */
    private boolean mRegistered;
    private Event mNewsReadEvent;

    /**
     * The item goes through the arguments because onCreate reads it from there, and the framework
     * keeps arguments when it recreates the fragment.
     */
    public static NewsDetailFragment newInstance(News news){
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(NEWS_ITEM, news);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mNews must be set here, before onCreateView reads its title for tracking and fills the
        // views from it.
        mNews = getArguments().getParcelable(NEWS_ITEM);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mNews = null;
        mDescription = null;
        mImageViewPagerIndicator.removeAllViews();
        mImageViewPagerIndicator = null;
        mImageViewPager.removeAllViews();
        mImageViewPager = null;
        mDate = null;
        mLink = null;
        mLinkIndicator = null;
        mToolbarText = null;
        mHeader = null;
        // The adapter's resources are released before the reference is dropped.
        mNewsViewPagerAdapter.clearResources();
        mNewsViewPagerAdapter = null;
        if (getView() != null) {
            ((ViewGroup) getView()).removeAllViews();
        }
        // Unregistering only here, not in onPause, means a paused fragment still receives backend
        // changes and updates its views.
        if(mRegistered) {
            MuseumApplication.museumApplicationBus.unregister(this);
            mRegistered = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
        mImageViewPager = (ViewPager) rootView.findViewById(R.id.news_viewpager);
        mDate = (TextView) rootView.findViewById(R.id.date);
        mDescription = (TextView) rootView.findViewById(R.id.description);
        mLink = (TextView) rootView.findViewById(R.id.link);
        mLinkIndicator = (ImageView) rootView.findViewById(R.id.link_indicator);
        // The same typeface is applied to both the collapsed and the expanded toolbar title.
        Typeface typeface=FontCache.get(getString(R.string.bmw_global_pro_bold), getActivity());
        CollapsingToolbarLayout collapsingToolbar= (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        mToolbarText = (TextView) rootView.findViewById(R.id.toolbar_text);
        mHeader= (TextView) rootView.findViewById(R.id.news_detail_header_text);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setCollapsedTitleTypeface(typeface);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setExpandedTitleTypeface(typeface);
        BackButtonAnimation.build(getActivity(), rootView, mToolbarText);
        mImageViewPagerIndicator = (CircleIndicator) rootView.findViewById(R.id.news_viewpager_indicator);

        // The detector tells a confirmed single tap apart from the swipes the pager handles, so
        // only a tap reaches showImageGallery.
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return showImageGallery();
            }
        });

        // Returning false leaves the touch unconsumed, so the pager still scrolls between pages;
        // the detector only watches the events.
        mImageViewPager.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return false;
        });
        // The news title is reported as the section. The read-news event is registered and handed
        // to the base class, where getEvent exposes it.
        Tracker.getInstance().trackSection(AdbData.VAR_KEY_NEWS_NAME, mNews.getTitle());
        mNewsReadEvent = new Event(AdbData.READ_NEWS_EVENT);
        Tracker.getInstance().registerEvent(mNewsReadEvent);
        super.setEvent(mNewsReadEvent);
        // A null event skips the reload branch and fills the views from the news passed in the
        // arguments. A new view has a new pager, which needs the adapter again.
        mAdapterSet = false;
        updateContent(null);
        return rootView;
    }

    @Subscribe
    public void updateContent(EventBackendInfoHasChanged event){
        if(event != null){
            DataManager dataManager = DataManager.getInstance();
            // A backend change that arrives as the gallery returns by back is used up once. The
            // flag is cleared and no reload happens.
            if (dataManager.isGalleryActivityBackPressed()) {
                dataManager.setGalleryActivityBackPressed(false);
                return;
            }
            if (mNews == null) {
                FragmentUtils.removeItself(getActivity(),this);
                return;
            }
            // Reloads by system ID so the views show current data. A null result means the item no
            // longer exists, so the panel is collapsed and the fragment removes itself.
            mNews = dataManager.getNewsById(mNews.getSystemID());
            if (mNews == null) {
                ((MainActivity) getActivity()).collapsePanelIfExpanded();
                FragmentUtils.removeItself(getActivity(),this);
                return;
            }
        }
        // All three updates read mNews, so they run only once it is known to be non-null.
        updateNewsViewPager();
        updateNewsTexts();
        updateFindOutMore();

    }

    private void updateNewsViewPager() {
        if (!mAdapterSet) {
            // On the first fill of a view, this creates the adapter and binds the indicator to the
            // pager. Later refreshes push the new image list into the same adapter.
            mNewsViewPagerAdapter = new HeaderImageViewPagerAdapter(getActivity(), mNews.getContentImages());
            mImageViewPager.setAdapter(mNewsViewPagerAdapter);
            mImageViewPagerIndicator.setViewPager(mImageViewPager);
            mAdapterSet = true;
        } else {
            mNewsViewPagerAdapter.setData(mNews.getContentImages());
        }

        // With zero or one image the indicator is hidden but keeps its space: one image makes it
        // INVISIBLE, three make it VISIBLE.
        if (mNews.getContentImages().size() <= 1) {
            mImageViewPagerIndicator.setVisibility(View.INVISIBLE);
        } else {
            mImageViewPagerIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void updateNewsTexts() {
        String title = mNews.getTitleUppercase();
        mHeader.setText(title);
        // The header shows the uppercase title as is, while the toolbar gets it with periods
        // removed by StringUtils.removePeriod.
        mToolbarText.setText(StringUtils.removePeriod(title));
        mToolbarText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mToolbarText.setSingleLine(true);
        // A repeat limit of -1 scrolls the marquee without end. The setSelected(true) call is what
        // starts the marquee on a TextView.
        mToolbarText.setMarqueeRepeatLimit(-1);
        mToolbarText.setSelected(true);
        mDate.setText(DateUtils.getNewsDate(mNews.getPublicationDate(), mNews.getEndDate()));
        mDescription.setText(mNews.getDescription());

    }

    private void updateFindOutMore() {
        // Without a link, both the text and its indicator are GONE and free their space.
        if (mNews.getLink() == null) {
            hideFindOutMore();
        } else {
            // A link that is not a web URL stays visible but gets no click action. A link that a
            // refresh brings shows again.
            mLink.setVisibility(View.VISIBLE);
            mLinkIndicator.setVisibility(View.VISIBLE);
            if (Patterns.WEB_URL.matcher(mNews.getLink()).matches()) {
                mLink.setOnClickListener(v -> {
                    // The link is read from mNews at click time, so after a refresh the click
                    // opens the current item's link.
                    Uri webpage = Uri.parse(mNews.getLink());
                    // ACTION_VIEW with the web URI lets the system pick an app, such as a browser,
                    // to open it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    getActivity().startActivity(intent);
                });
            }
        }

    }

    private void hideFindOutMore() {
        mLink.setVisibility(View.GONE);
        mLinkIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!mRegistered) {
            MuseumApplication.museumApplicationBus.register(this);
            mRegistered = true;
        }
    }

    /**
     * Its result is returned from onSingleTapConfirmed. It is true only when the pager is already
     * null after onDestroy, and false in every other case, including when the gallery opens.
     */
    private boolean showImageGallery(){
        if(mImageViewPager == null){
            return true;
        }
        // The current page is found by a tag equal to its position index. A null result means no
        // page view carries that tag, and the tap is ignored.
        View pageView = mImageViewPager.findViewWithTag(mImageViewPager.getCurrentItem());
        if(pageView == null){
            return false;
        }
        View imageView = pageView.findViewById(R.id.image);
        if(imageView == null){
            return false;
        }

        // Only open the gallery once the page image has been loaded
        if (imageView.getTag(imageView.getId()) != null) {
            Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
            // The gallery gets the selected page index, the news image type and the item's system
            // ID, and finds the images itself from these.
            intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_SELECTED, mImageViewPager.getCurrentItem());
            intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_TYPE, ImageGalleryActivity.GALLERY_IMAGE_TYPE_NEWS);
            intent.putExtra(ImageGalleryActivity.GALLERY_IMAGE_SYSTEM_ID, mNews.getSystemID());
            startActivity(intent);
        }
        return false;
    }

}
