/*
 * Shows a full-screen, swipeable image gallery for one piece of content picked by intent extras. A
 * type code selects news, exhibit, exhibition, more-section item, decade or category, and a system
 * id selects the item from the shared DataManager. updateContent runs once from onCreate and again
 * each time the Otto bus posts EventBackendInfoHasChanged; it collects the image list and texts,
 * then updateGallery builds or refills the pager adapter and indicator. Bus registration happens
 * in onResume and is undone in onDestroy. For exhibits only, the share button is rebound to
 * whichever page is showing.
 */
package com.torvatec.museum.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.torvatec.museum.R;
import com.torvatec.museum.adapter.ImageGalleryAdapter;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Category;
import com.torvatec.museum.datalayer.model.ContentImage;
import com.torvatec.museum.datalayer.model.Exhibit;
import com.torvatec.museum.datalayer.model.Exhibition;
import com.torvatec.museum.datalayer.model.News;
import com.torvatec.museum.datalayer.utils.DateUtils;
import com.torvatec.museum.interfaces.OnShareSheetClosed;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.ui.custom.CircleIndicator;
import com.torvatec.museum.ui.custom.ImageGalleryViewPager;
import com.torvatec.museum.utils.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageGalleryActivity extends Activity implements OnShareSheetClosed {

    /**
     * Intent extra keys. The system id extra is read as a long for every type and defaults to 0
     * when absent.
     */
    public static final String GALLERY_IMAGE_TYPE = "com.torvatec.museum.gallery.image.type";
    public static final String GALLERY_IMAGE_SELECTED = "com.torvatec.museum.gallery.image.selected";
    public static final String GALLERY_IMAGE_SYSTEM_ID = "com.torvatec.museum.gallery.image.system.id";
    public static final String GALLERY_IMAGE_SHARE_BUTTON_DISABLED = "com.torvatec.museum.gallery.image.share.button.disable";
    public static final String GALLERY_IMAGE_DECADE_CONTENT = "com.torvatec.museum.gallery.image.decade_content";
    /**
     * Type codes for the type extra. Any other value, including the -1 used when the extra is
     * missing, makes updateContent finish the activity.
     */
    public static final int GALLERY_IMAGE_TYPE_NEWS = 1;
    public static final int GALLERY_IMAGE_TYPE_EXHIBIT = 2;
    public static final int GALLERY_IMAGE_TYPE_EXHIBITION = 3;
    public static final int GALLERY_IMAGE_TYPE_MORE_SECTION = 4;
    public static final int GALLERY_IMAGE_TYPE_DECADE_SECTION = 5;
    public static final int GALLERY_IMAGE_TYPE_CATEGORY = 6;

    private Toolbar mToolbar;
    private CircleIndicator mViewPagerIndicator;
    private LinearLayout mDescriptionLayout;
    private TextView mTxtTitle;
    private TextView mTxtAdditionalInfo;
    private ImageGalleryViewPager mViewPager;
    private ImageGalleryAdapter mImageGalleryAdapter;
    private ImageView mImageShare;
    /**
     * Kept so the next exhibit update can remove it before adding a new one, leaving a single
     * share listener on the pager.
     */
    private ViewPager.OnPageChangeListener mSharePageChangeListener;
    private DataManager mDataManager;
    private Tracker mTracker;
    /**
     * Both flags are remembered so that rotating back to portrait does not re-show a share button
     * or indicator that was hidden earlier.
     */
    private boolean isShareButtonDisabled;
    private boolean isViewPagerIndicatorDisabled;
    /**
     * False until the first updateGallery call creates the adapter.
     */
    private boolean mAdapterSet;
    /**
     * Set by onPause and onDestroy, so the first resume after onCreate does not refetch but a
     * resume after a pause does, once.
     */
    private boolean mWasInBackground;
    private boolean mRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove title bar
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Remove Statusbar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestFeature must run before setContentView, or Android throws.
        setContentView(R.layout.image_gallery);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(view -> onBackPressed());

        mImageShare = (ImageView) findViewById(R.id.share_button);
        // When true the button becomes INVISIBLE, so it keeps its layout space, unlike the GONE
        // used by most content types.
        isShareButtonDisabled = getIntent().getBooleanExtra(GALLERY_IMAGE_SHARE_BUTTON_DISABLED, false);
        if (isShareButtonDisabled) {
            mImageShare.setVisibility(View.INVISIBLE);
        }

        mViewPager = (ImageGalleryViewPager) findViewById(R.id.pager);
        mDescriptionLayout = (LinearLayout) findViewById(R.id.description_layout);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mTxtAdditionalInfo = (TextView) findViewById(R.id.txtAdditionalInfo);

        mViewPagerIndicator = (CircleIndicator) findViewById(R.id.indicator);
        mDataManager = DataManager.getInstance();

        mTracker = Tracker.getInstance();

        // A null event sends the first fill through the same path as the bus-driven refreshes; the
        // argument is never read.
        updateContent(null);
    }

    @Override
    public void onBackPressed() {
        // Records on the shared DataManager that the gallery was left by back, before the normal
        // back handling finishes the activity.
        mDataManager.setGalleryActivityBackPressed(true);
        super.onBackPressed();
    }

    // Does not call super, so no instance state is saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mWasInBackground) {
            mDataManager.getContentFromServer();
            mWasInBackground = false;
        }
        if (!mRegistered) {
            MuseumApplication.museumApplicationBus.register(this);
            mRegistered = true;
        }
        Config.collectLifecycleData(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWasInBackground = true;
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onDestroy() {
        // Drops view, adapter and manager references and clears the pager and indicator children.
        // Unregistering afterwards stops further bus-driven updates.
        super.onDestroy();
        mToolbar = null;
        mViewPagerIndicator.removeAllViews();
        mViewPagerIndicator = null;
        mImageShare = null;
        mViewPager.removeAllViews();
        mViewPager = null;
        mTxtTitle = null;
        mTxtAdditionalInfo = null;
        mDescriptionLayout = null;
        mDataManager = null;
        mImageGalleryAdapter = null;

        if (mRegistered) {
            MuseumApplication.museumApplicationBus.unregister(this);
            mRegistered = false;
        }
        mWasInBackground = true;
    }

    /**
     * Slides the toolbar up by its own height and pushes the indicator and description down by
     * eight times the title height and the indicator height, respectively. For example, a 40px
     * title moves the indicator 320px down. showScene resets all three to zero.
     */
    public void hideScene() {
        mToolbar.animate().translationY(-mToolbar.getHeight());
        mViewPagerIndicator.animate().translationY(mTxtTitle.getHeight() * 8);
        mDescriptionLayout.animate().translationY(mViewPagerIndicator.getHeight() * 8);
    }

    public void showScene() {
        mToolbar.animate().translationY(0);
        mViewPagerIndicator.animate().translationY(0);
        mDescriptionLayout.animate().translationY(0);
    }

    /**
     * Otto calls this for each posted EventBackendInfoHasChanged. Every call re-reads the intent
     * and the DataManager, so a refresh rebuilds the whole screen from current data.
     */
    @Subscribe
    public void updateContent(EventBackendInfoHasChanged eventBackendInfoHasChanged) {
        List<String> imageList = new ArrayList<>();
        String title;
        String additionalInfo = "";
        int decadeNumber = 0;
        switch (getIntent().getIntExtra(GALLERY_IMAGE_TYPE, -1)) {
            case GALLERY_IMAGE_TYPE_NEWS:
                long newsId = getIntent().getLongExtra(GALLERY_IMAGE_SYSTEM_ID, 0);
                News newsById = mDataManager.getNewsById(newsId);
                if (null == newsById) {
                    finish();
                    return;
                } else {
                    title = newsById.getTitleUppercase();
                    // The builder adds nothing; additionalInfo ends up as the formatted news date
                    // string.
                    StringBuilder stringBuilder = new StringBuilder(DateUtils.getNewsDate(newsById.getPublicationDate(), newsById.getEndDate()));
                    additionalInfo = stringBuilder.toString();
                    // Replaces the empty list with the news item's own list instead of filling it.
                    imageList = newsById.getContentImages();
                    mImageShare.setVisibility(View.GONE);
                }
                break;
            case GALLERY_IMAGE_TYPE_MORE_SECTION:
                title = updateMoreSection(imageList);
                break;
            case GALLERY_IMAGE_TYPE_EXHIBIT:
                Pair<String, String> pair = updateExhibit(imageList);
                title = pair.first;
                additionalInfo = pair.second;
                break;
            case GALLERY_IMAGE_TYPE_EXHIBITION:
                title = updateExhibition(imageList);
                break;
            case GALLERY_IMAGE_TYPE_DECADE_SECTION:
                // The decade is carried in the system id extra and narrowed to int, so an id of
                // 1980 puts "1980" into the header format. An absent id gives 0, which
                // updateGallery treats as not a decade.
                decadeNumber = (int) getIntent().getLongExtra(GALLERY_IMAGE_SYSTEM_ID, 0);
                title = String.format(getString(R.string.datesHeaderTitle), String.valueOf(decadeNumber));
                mImageShare.setVisibility(View.GONE);
                break;
            case GALLERY_IMAGE_TYPE_CATEGORY:
                title = updateCategory(imageList);
                break;
            default:
                finish();
                return;
        }
        // Each lookup helper returns "" after calling finish() when its item is missing, and that
        // skips the gallery update. Any item whose real title is empty is skipped the same way.
        if (!"".equals(title)) {
            updateGallery(title, additionalInfo, decadeNumber, imageList);
        }
    }

    /**
     * Adds the exhibition's single image to the caller's list and hides sharing.
     */
    private String updateExhibition(List<String> imageList) {
        long exhibitionId = getIntent().getLongExtra(GALLERY_IMAGE_SYSTEM_ID, 0);
        Exhibition exhibitionById = mDataManager.getExhibitionById(exhibitionId);
        if (null == exhibitionById) {
            finish();
            return "";
        } else {
            imageList.add(exhibitionById.getContentImage());
            mImageShare.setVisibility(View.GONE);
            return exhibitionById.getTitleUppercase();
        }
    }

    private String updateCategory(List<String> imageList) {
        long categoryId = getIntent().getLongExtra(GALLERY_IMAGE_SYSTEM_ID, 0);
        Category category = mDataManager.getCategoryById(categoryId);
        if (null == category) {
            finish();
            return "";
        } else {
            imageList.add(category.getContentImage());
            mImageShare.setVisibility(View.GONE);
            return category.getName();
        }
    }

    /**
     * The map pairs a title key with an image value. Only the first value and the first key are
     * used, and an empty map finishes the activity.
     */
    private String updateMoreSection(List<String> imageList) {
        long moreSectionId = getIntent().getLongExtra(GALLERY_IMAGE_SYSTEM_ID, 0);
        Map<String, String> contentImageByMoreItemId = mDataManager.getContentImageByMoreItemId(this, (int) moreSectionId);
        if (contentImageByMoreItemId.isEmpty()) {
            finish();
            return "";
        } else {
            imageList.add(contentImageByMoreItemId.values().iterator().next());
            mImageShare.setVisibility(View.GONE);
            return contentImageByMoreItemId.keySet().iterator().next();
        }
    }

    /**
     * Adds every exhibit image in order. The pair returns the title and the DataManager's list
     * description as the additional text.
     */
    private Pair<String, String> updateExhibit(List<String> imageList) {
        long exhibitId = getIntent().getLongExtra(GALLERY_IMAGE_SYSTEM_ID, 0);
        final Exhibit exhibitById = mDataManager.getExhibitById(exhibitId);
        if (null == exhibitById) {
            finish();
            return new Pair<>("", "");
        } else {
            for (ContentImage contentImage : exhibitById.getContentImages()) {
                imageList.add(contentImage.getContentImage());
            }

            mImageShare = (ImageView) findViewById(R.id.share_button);
            // A content update keeps sharing the page shown; its listener replaces the last one.
            updateShareClick(exhibitById, mViewPager.getCurrentItem());
            mViewPager.removeOnPageChangeListener(mSharePageChangeListener);
            mSharePageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    showScene();
                    mImageShare.setClickable(true);
                    updateShareClick(exhibitById, position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            };
            mViewPager.addOnPageChangeListener(mSharePageChangeListener);
            String title = exhibitById.getTitleUppercase();
            String additionalInfo = mDataManager.getExhibitListDescription(exhibitById);
            return new Pair<>(title, additionalInfo);
        }
    }

    /**
     * Each call replaces the click listener. A tap logs the start-share event and disables the
     * button until onShareSheetClosed makes it clickable again, directly or through the permission
     * result.
     */
    private void updateShareClick(final Exhibit exhibit, final int selectedImage) {
        mImageShare.setOnClickListener(view -> {
            mTracker.registerEvent(new Event(AdbData.START_SHARE_EVENT));
            view.setClickable(false);
            DataManager.getInstance().shareContent(this, exhibit, selectedImage);
        });
    }

    /**
     * Creates a new adapter on the first call, or whenever the current one holds exactly one
     * image; otherwise it refills the existing adapter. For example, a refresh of a three-image
     * exhibit calls setData, while a one-image gallery is rebuilt.
     */
    private void updateGallery(String title, String additionalInfo, int decadeNumber, List<String> imageList) {
        if (!mAdapterSet || mImageGalleryAdapter.getCount() == 1) {
            mImageGalleryAdapter = new ImageGalleryAdapter(this, imageList, decadeNumber);
            mViewPager.setAdapter(mImageGalleryAdapter);

            mViewPagerIndicator.setViewPager(mViewPager);
            mAdapterSet = true;
        } else {
            mImageGalleryAdapter.setData(imageList, decadeNumber);
        }

        // Reapplied on every refresh, so a refresh returns to the image first chosen (default 0),
        // not the one being viewed.
        mViewPager.setCurrentItem(getIntent().getIntExtra(GALLERY_IMAGE_SELECTED, 0));
        // Runs on every update, so each bus refresh records another media view.
        mTracker.trackSection(AdbData.VAR_KEY_EXHIBIT_MEDIA_NAME, title);
        mTracker.registerEvent(new Event(AdbData.EXHIBIT_MEDIA_VIEWS_EVENT));

        // Once hidden here, the indicator is never shown again by this method, even if a later
        // refresh brings more images.
        if (imageList.size() == 1 || decadeNumber != 0) {
            isViewPagerIndicatorDisabled = true;
            mViewPagerIndicator.setVisibility(View.INVISIBLE);
        }

        mTxtTitle.setText(StringUtils.removePeriod(title));
        mTxtAdditionalInfo.setText(StringUtils.removePeriod(additionalInfo));
    }

    @Override
    public void onShareSheetClosed() {
        // Undoes the setClickable(false) done by the share tap.
        mImageShare.setClickable(true);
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the toolbar and indicator. Portrait brings back the toolbar, brings back
        // the indicator unless it was disabled, and resets the slide offsets through showScene.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mToolbar.setVisibility(View.GONE);
            mViewPagerIndicator.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mToolbar.setVisibility(View.VISIBLE);
            // The disabled-share extra keeps the button hidden here too.
            if (isShareButtonDisabled) {
                mImageShare.setVisibility(View.INVISIBLE);
            }
            if (!isViewPagerIndicatorDisabled) {
                mViewPagerIndicator.setVisibility(View.VISIBLE);
            }
            this.showScene();
        }
    }

}
