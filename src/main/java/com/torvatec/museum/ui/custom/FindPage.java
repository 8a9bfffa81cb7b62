/*
 * One page of the find section. The position passed in picks one of three layouts: a numeric
 * keypad that looks up an exhibit by code, a zoomable map image, or a keyword search list. In
 * keypad and keyword mode, findExhibit reruns the search. It runs directly after each keypad
 * press, and again through the Otto bus when EventBackendInfoHasChanged arrives, in which case the
 * museum is first reread from DataManager. The typed code, its digit count, the code display, the
 * map view and the close listener live in static fields, so every FindPage instance shares them.
 * findSectionClosed resets every mode and returns the thumbnail target to the pool.
 */
package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.adapter.SearchRecyclerViewAdapter;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Exhibit;
import com.torvatec.museum.datalayer.model.Museum;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.utils.FragmentUtils;
import com.torvatec.museum.utils.ImageUtils;
import com.torvatec.museum.utils.StringUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class FindPage extends FrameLayout implements View.OnClickListener {

    /**
     * Exhibit text is split on any of these characters, but the query is split only on spaces. A
     * query token such as "st.louis" can therefore never equal an exhibit token, because exhibit
     * tokens never contain a period.
     */
    private static final String DELIMITERS = " ,./;:?![]";
    /**
     * Key under which each new search adapter is handed to MainActivity.addAdapter.
     */
    private static final long FIND_PAGE_ID = 2;
    /**
     * These three are static, so they refer to the views and listener from whichever instance set
     * them up last.
     */
    private static CustomFontTextView display;
    private static SubsamplingScaleImageView mMap;
    private static View.OnClickListener mKeywordOnClickListener;

    /**
     * The digits typed so far, as text. numClicks counts them and onNumClick caps that count at
     * three.
     */
    private static String mCode = "";
    private static int numClicks = 0;

    private DataManager mDataManager;
    /**
     * Taken from the small-target pool in setupExhibitCodeLayout and returned to it in
     * clearCodeFragment.
     */
    private MuseumBitmapTarget mThumbnailTarget;


    private Museum mMuseum;

    private View mView;

    private TextView exhibitDescription;
    private TextView exhibitTitle;
    private EditText mInput;
    private ImageView exhibitThumbnail;
    private ImageView mCurrentExhibit;
    private FrameLayout exhibitLayout;

    /**
     * Compared with the MuseumConstants values to choose the layout and the search behaviour.
     */
    private int mPosition;
    private Context mContext;
    private RecyclerView mRecyclerView;

    public FindPage(Context context, int position) {
        super(context);
        this.mContext = context;
        this.mPosition = position;
        // Registering on the bus is what lets findExhibit receive EventBackendInfoHasChanged
        // posts.
        MuseumApplication.museumApplicationBus.register(this);
        init();
    }

    public FindPage(Context context, AttributeSet attrs, int position) {
        super(context, attrs);
        this.mContext = context;
        this.mPosition = position;
        init();
    }

    /**
     * A position that matches none of the three cases inflates nothing and leaves mView null.
     */
    private void init() {
        mDataManager = DataManager.getInstance();
        mMuseum = mDataManager.getRootObject();
        switch (mPosition) {
            case MuseumConstants.EXHIBIT_CODE:
                // View.inflate attaches the layout to this frame and returns this, so mView is the
                // page itself.
                mView = inflate(mContext, R.layout.fragment_exhibit_code, this);
                setupExhibitCodeLayout();
                break;
            case MuseumConstants.MAP:
                mView = inflate(mContext, R.layout.fragment_map, this);
                setupMapLayout();
                break;
            case MuseumConstants.KEYWORD:
                mView = inflate(mContext, R.layout.fragment_keyword, this);
                setupKeywordLayout();
                break;
        }
    }

    /**
     * All ten digit buttons and the back button share this page's onClick, which tells them apart
     * by type: Button for a digit, ImageButton for back. The light typeface is loaded once and
     * shared by every digit button.
     */
    private void setupExhibitCodeLayout() {
        Button num1Button = mView.findViewById(R.id.num1);
        Button num2Button = mView.findViewById(R.id.num2);
        Button num3Button = mView.findViewById(R.id.num3);
        Button num4Button = mView.findViewById(R.id.num4);
        Button num5Button = mView.findViewById(R.id.num5);
        Button num6Button = mView.findViewById(R.id.num6);
        Button num7Button = mView.findViewById(R.id.num7);
        Button num8Button = mView.findViewById(R.id.num8);
        Button num9Button = mView.findViewById(R.id.num9);
        Button num0Button = mView.findViewById(R.id.num0);
        ImageButton backButton = mView.findViewById(R.id.back);
        num1Button.setOnClickListener(this);
        num2Button.setOnClickListener(this);
        num3Button.setOnClickListener(this);
        num4Button.setOnClickListener(this);
        num5Button.setOnClickListener(this);
        num6Button.setOnClickListener(this);
        num7Button.setOnClickListener(this);
        num8Button.setOnClickListener(this);
        num9Button.setOnClickListener(this);
        num0Button.setOnClickListener(this);
        backButton.setOnClickListener(this);
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/roboto_light.ttf");
        num1Button.setTypeface(typeface);
        num2Button.setTypeface(typeface);
        num3Button.setTypeface(typeface);
        num4Button.setTypeface(typeface);
        num5Button.setTypeface(typeface);
        num6Button.setTypeface(typeface);
        num7Button.setTypeface(typeface);
        num8Button.setTypeface(typeface);
        num9Button.setTypeface(typeface);
        num0Button.setTypeface(typeface);

        exhibitLayout = (FrameLayout) mView.findViewById(R.id.exhibit_player_layout);
        // The result panel stays hidden until a typed code matches an exhibit.
        exhibitLayout.setVisibility(INVISIBLE);

        mCurrentExhibit = mView.findViewById(R.id.current_exhibit);
        exhibitThumbnail = (ImageView) mView.findViewById(R.id.exhibit_picture);

        exhibitDescription = (TextView) mView.findViewById(R.id.exhibit_description);
        exhibitTitle = (TextView) mView.findViewById(R.id.exhibit_title);
        display = (CustomFontTextView) mView.findViewById(R.id.display);
        mThumbnailTarget = DataManager.getInstance().getSmallTargetFromPool(exhibitThumbnail);

        // mCode is static, so a code typed on another instance shows up here. When the museum is
        // already loaded, the lookup runs at once.
        display.setText(mCode);
        if (mMuseum != null)
            findExhibit(null);
    }

    /**
     * A non-null event means the backend data changed, so the museum is reread. Direct calls pass
     * null and reuse the cached mMuseum. In keyword mode the list is refreshed only when it
     * already shows results, so an empty list stays empty until the query text changes. A map page
     * does nothing here.
     */
    @Subscribe
    public void findExhibit(EventBackendInfoHasChanged event) {
        if (event != null)
            mMuseum = mDataManager.getRootObject();

        switch (mPosition) {
            case MuseumConstants.EXHIBIT_CODE:
                if (!"".equalsIgnoreCase(mCode))
                    findExhibitByCode();
                else
                    exhibitLayout.setVisibility(INVISIBLE);
                break;
            case MuseumConstants.KEYWORD:
                SearchRecyclerViewAdapter adapter = (SearchRecyclerViewAdapter) mRecyclerView.getAdapter();
                if (adapter != null && adapter.getItemCount() > 0) {
                    adapter.setData(convertList(getKeywordResultList()));
                    adapter.notifyDataSetChanged();
                    Log.d("FindPageFragment", "DataSet updated for Keyword Search");
                }
                break;
        }

    }

    private void findExhibitByCode() {
        // The loop stops at the first exhibit whose numpad ID matches, and each non-matching
        // exhibit before it hides the panel. Codes compare as numbers, so "042" parses to 42 and
        // matches numpad ID 42. Before the museum data has loaded there is nothing to find.
        if (mMuseum == null) {
            return;
        }
        for (Exhibit exhibit : mMuseum.getExhibits()) {
            // findExhibit only calls this with a non-empty code, and onNumClick appends at most
            // three values, so parseInt sees strings like "7" or "105". If the exhibit list is
            // empty, the panel keeps whatever visibility it had.
            if (Integer.parseInt(mCode) == exhibit.getNumpadID()) {
                displaySearchResult(exhibit);
                break;
            } else
                exhibitLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Fills and shows the result panel for one matched exhibit.
     */
    private void displaySearchResult(final Exhibit exhibit) {
        exhibitTitle.setText(StringUtils.removePeriod(exhibit.getTitle()));

        ((MainActivity) mContext).addExhibitCodeThumbnail(exhibitThumbnail, mCurrentExhibit,
                exhibit.getSystemID());

        String insideText = StringUtils.removePeriod(mDataManager.getExhibitListDescription(exhibit));
        exhibitDescription.setText(insideText);
        // When the match is the exhibit currently selected in DataManager, the current-exhibit
        // marker is shown and the thumbnail is dimmed to half opacity. Otherwise both are
        // restored, because the same views are reused for every match.
        if (mDataManager.getCurrentExhibitSystemId().equals(exhibit.getSystemID())) {
            mCurrentExhibit.setVisibility(VISIBLE);
            exhibitThumbnail.setAlpha(0.5f);
        } else {
            mCurrentExhibit.setVisibility(GONE);
            exhibitThumbnail.setAlpha(1.0f);
        }
        ImageUtils.loadImageWithGlide(mContext, exhibit.getThumbnailImage(), exhibitThumbnail,
                R.drawable.thumbnail_image_placeholder, mThumbnailTarget);

        // Each match installs a new listener bound to that exhibit. A tap records the
        // seen-after-search event, marks the detail view as open, hides the keyboard and opens the
        // exhibit's detail section.
        exhibitLayout.setOnClickListener(view -> {
            Tracker.getInstance().registerEvent(new Event(AdbData.EXHIBIT_SEEN_AFTER_SEARCH_EVENT));
            Tracker.getInstance().setExhibitSeenAfterSearch(true);
            view.invalidate();
            mDataManager.setExhibitDetailViewOpen(true);
            hideKeyboard(view);
            FragmentUtils.openExhibitDetailSection(getContext(), exhibit);
        });
        exhibitLayout.setVisibility(VISIBLE);
    }

    private List<Exhibit> convertList(List<Exhibit> exhibits) {
        return mDataManager.getExhibitsSortedByExhibitionTitle(exhibits);
    }

    /**
     * Joins keywords, uppercase title, description and transcript with spaces. The caller
     * lowercases the whole string, so the uppercase title still matches lowercase queries.
     */
    private String getExhibitValuesForKeywordSearch(Exhibit exhibit) {
        String title = exhibit.getTitleUppercase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(exhibit.getKeywords()).append(" ")
                .append(title).append(" ")
                .append(exhibit.getDescription()).append(" ")
                .append(exhibit.getTranscript());

        return stringBuilder.toString();
    }

    /**
     * Every query token must equal a whole exhibit token, in any order. For example, the query
     * "Red  Car" gives the tokens red and car. Exhibit text "Red car, 1920." gives red, car and
     * 1920, so that exhibit matches. The query "ca" does not match it, because "ca" is not a whole
     * token. The query text is read from mInput again for each exhibit.
     */
    private List<Exhibit> getKeywordResultList() {
        List<Exhibit> result = new ArrayList<>();
        if (mMuseum == null) {
            return result;
        }
        for (Exhibit exhibit : mMuseum.getExhibits()) {
            String exhibitData = getExhibitValuesForKeywordSearch(exhibit).toLowerCase(Locale.getDefault());
            StringTokenizer exhibitStringTokenizer = new StringTokenizer(exhibitData, DELIMITERS);
            List<String> exhibitTokens = new ArrayList<>();
            while (exhibitStringTokenizer.hasMoreTokens()) {
                exhibitTokens.add(exhibitStringTokenizer.nextToken());
            }
            String inputData = mInput.getText().toString().toLowerCase(Locale.getDefault()).trim();
            List<String> filterTokens = new ArrayList<>();
            StringTokenizer filterStringTokenizer = new StringTokenizer(inputData, " ");
            while (filterStringTokenizer.hasMoreTokens()) {
                filterTokens.add(filterStringTokenizer.nextToken());
            }
            // The empty-string check matters because containsAll on an empty token list is true,
            // so a blank or all-space query would otherwise return every exhibit.
            boolean contains = !"".equals(inputData) && exhibitTokens.containsAll(filterTokens);
            if (contains) {
                result.add(exhibit);
            }
        }
        return result;
    }

    /**
     * The map drawable is loaded with an initial state of scale 0, centre (0,0) and orientation 0.
     * findSectionClosed later resets it through the static mMap.
     */
    private void setupMapLayout() {
        mMap = (SubsamplingScaleImageView) mView.findViewById(R.id.find_page_map);
        mMap.setMinimumScaleType(2);
        mMap.setImage(ImageSource.resource(R.drawable.map), new ImageViewState(0F, new PointF(0, 0), 0));
    }

    private void setupKeywordLayout() {
        ImageButton closeButton = (ImageButton) mView.findViewById(R.id.icon_close);
        mInput = (EditText) mView.findViewById(R.id.input_search);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.search_recycler_view);
        // onTextChanged runs before afterTextChanged. When the field is emptied, an empty-result
        // adapter is built first, and clearKeywordFragment then replaces it.
        mInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    clearKeywordFragment();
                }
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                refreshKeywordSearch();
            }
        });

        // The search key only hides the keyboard and consumes the action, since results already
        // update as the user types. Other actions return false and get the default handling.
        mInput.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(view);
                return true;
            }
            return false;
        });

        // Clears the list and then empties the input. Emptying the input fires the text watcher
        // again, which clears the list once more.
        mKeywordOnClickListener = view -> {
            clearKeywordFragment();
            mInput.setText("");
        };
        closeButton.setOnClickListener(mKeywordOnClickListener);
    }

    /**
     * The recycler view is looked up again on every call. Each call builds a new layout manager
     * and a new adapter with the sorted results, and registers that adapter with MainActivity
     * before attaching it.
     */
    private void refreshKeywordSearch() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.search_recycler_view);
        if (mRecyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            SearchRecyclerViewAdapter adapter = new SearchRecyclerViewAdapter(convertList(getKeywordResultList()),
                    getContext());
            ((MainActivity) mContext).addAdapter(adapter, FIND_PAGE_ID);
            mRecyclerView.setAdapter(adapter);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Releases the resources of the current search adapter, then installs an empty adapter and
     * registers it. On keypad and map pages mRecyclerView is null, so nothing happens.
     */
    private void clearKeywordFragment() {
        if (mRecyclerView != null) {
            if (mRecyclerView.getAdapter() != null
                    && mRecyclerView.getAdapter() instanceof SearchRecyclerViewAdapter) {
                SearchRecyclerViewAdapter searchRecyclerViewAdapter = (SearchRecyclerViewAdapter) mRecyclerView.getAdapter();
                searchRecyclerViewAdapter.clearResources();
            }
            SearchRecyclerViewAdapter adapter = new SearchRecyclerViewAdapter(new ArrayList<Exhibit>(), getContext());
            ((MainActivity) mContext).addAdapter(adapter, FIND_PAGE_ID);
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * After a digit or back press, the display shows the updated code and the lookup reruns with
     * the cached museum.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof Button) {
            // The digit comes from the button's label, parsed as an integer.
            onNumClick(Integer.valueOf(((Button) v).getText().toString()));
        } else if (v instanceof ImageButton)
            onPadBackClick();

        display.setText(mCode);
        display.invalidate();
        findExhibit(null);
    }

    /**
     * Presses after the third digit are ignored. Pressing 1, 0, 5 and then 7 leaves "105",
     * although onClick still redraws and searches.
     */
    private void onNumClick(int i) {
        if (numClicks < 3) {
            display.setVisibility(VISIBLE);
            mCode = mCode + i;
            numClicks++;
        }
    }

    /**
     * For example, "105" becomes "10". Going from one digit to none clears the code and hides the
     * display. Pressing back on an empty code keeps numClicks at 0 and sets the code to "" again.
     */
    private void onPadBackClick() {
        if (numClicks > 0) numClicks--;
        if (numClicks == 0) {
            mCode = "";
            display.setVisibility(INVISIBLE);
        } else {
            mCode = mCode.substring(0, mCode.length() - 1);
        }
    }

    /**
     * The static close listener belongs to whichever keyword page set it last. Calling it clears
     * that page's list and input, and the rest of this method then resets this instance's code,
     * keyword list and map.
     */
    public void findSectionClosed() {
        if(mKeywordOnClickListener != null) {
            mKeywordOnClickListener.onClick(mView);
        }
        clearCodeFragment();
        clearKeywordFragment();
        if(mMap != null)
            mMap.resetScaleAndCenter();
    }

    private void clearCodeFragment() {
        // The code is reset only when the static display and this page's result panel both exist,
        // which means a keypad layout has been set up. The thumbnail target goes back to the pool
        // whenever this page holds one.
        if (display != null && exhibitLayout != null) {
            mCode = "";
            numClicks = 0;
            display.setText(mCode);
            exhibitLayout.setVisibility(INVISIBLE);
        }
        if (mThumbnailTarget != null)
            DataManager.getInstance().returnSmallTargetToPool(mThumbnailTarget);
    }
}
