package com.torvatec.museum.datalayer.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.torvatec.museum.R;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.audioplayer.AudioPlayerManager;
import com.torvatec.museum.datalayer.model.Category;
import com.torvatec.museum.datalayer.model.Exhibit;
import com.torvatec.museum.datalayer.model.Exhibition;
import com.torvatec.museum.datalayer.model.Location;
import com.torvatec.museum.datalayer.model.Museum;
import com.torvatec.museum.datalayer.model.News;
import com.torvatec.museum.datalayer.model.TextLinkImage;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.datalayer.utils.NetworkUtils;
import com.torvatec.museum.interfaces.OnShareSheetClosed;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.otto.NoNetworkEvent;
import com.torvatec.museum.ui.custom.MuseumBitmapTarget;
import com.torvatec.museum.utils.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.cocosw.bottomsheet.BottomSheetHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data Instance handled by the application.
 * This is a Singleton Class which means that data is unique and will be shared between all the components/resources.
 * It serves to simplify the process of requesting from the Server.
 * A single point of data will avoid multiple request to the Server and save system resources.
 * This class will take care of making the requests and store the information.
 * There are two ways to get information:
 * 1. from the server as a JSON
 * 2. from the device using shared preferences.
 */
public class DataManager {

    private static final String TAG = "DataManager";
    // Instance of data manager
    private static DataManager mDataManager;
    // Holds the whole Museum object.
    private static Museum mMuseum;

    private Location mCurrentExhibitLocation;
    private Long mExhibitId;
    private Location mMainPlayerExhibitLocation;
    private long mCurrentExhibitionId;
    private Long mLastExhibitId;
    // Used to control whether Exhibit detail view is open
    private boolean mExhibitDetailViewOpen = false;
    private boolean mGalleryActivityBackPressed = false;
    private boolean mNotificationDismissed = false;
    private boolean wasBackgrounded = false;
    private boolean playingWhenBackgrounded = false;
    private boolean resetFlag = false;

    private Deque<MuseumBitmapTarget> mSmallGlideTargets;
    private Deque<MuseumBitmapTarget> mMediumGlideTargets;
    private Deque<MuseumBitmapTarget> mBigGlideTargets;


    // Instances of this class should not be created by outside classes
    private DataManager() {
        mSmallGlideTargets = new ArrayDeque<>();
        mMediumGlideTargets = new ArrayDeque<>();
        mBigGlideTargets = new ArrayDeque<>();
    }


    /**
     * Retrieves an MuseumBitmapTarget object of size big from pool or creates a new one if needed.
     */
    public MuseumBitmapTarget getBigTargetFromPool(ImageView view) {
        MuseumBitmapTarget bitmapTarget;

        // Pools are LIFO and unbounded, and they use ArrayDeque without locking, so they must only
        // be touched from one thread. A target must go back to the pool it came from.
        if (mBigGlideTargets.isEmpty())  {
            bitmapTarget = new MuseumBitmapTarget(view);
        }
        else {
            bitmapTarget = mBigGlideTargets.pop();
            bitmapTarget.setImageView(view);
        }

        return bitmapTarget;
    }


    /**
     * Retrieves an MuseumBitmapTarget object of size medium from pool or creates a new one if needed.
     */
    public MuseumBitmapTarget getMediumTargetFromPool(ImageView view) {
        MuseumBitmapTarget bitmapTarget;

        if (mMediumGlideTargets.isEmpty())  {
            bitmapTarget = new MuseumBitmapTarget(view);
        }
        else {
            bitmapTarget = mMediumGlideTargets.pop();
            bitmapTarget.setImageView(view);
        }

        return bitmapTarget;
    }


    /**
     * Retrieves an MuseumBitmapTarget object of size small from pool or creates a new one if needed.
     */
    public MuseumBitmapTarget getSmallTargetFromPool(ImageView view) {
        MuseumBitmapTarget bitmapTarget;

        if (mSmallGlideTargets.isEmpty())  {
            bitmapTarget = new MuseumBitmapTarget(view);
        }
        else {
            bitmapTarget = mSmallGlideTargets.pop();
            bitmapTarget.setImageView(view);
        }

        return bitmapTarget;
    }


    /**
     * Returns an instance of MuseumBitmapTarget of size big to the pool.
     * Before returning the instance, associated ImageView object will be destroyed.
     */
    public void returnBigTargetToPool(MuseumBitmapTarget bitmapTarget) {
        if (bitmapTarget != null) {
            // The ImageView reference is dropped first, so a pooled target never holds a view
            // until it is handed out again.
            bitmapTarget.destroyImageView();
            mBigGlideTargets.push(bitmapTarget);
        }
    }


    /**
     * Returns an instance of MuseumBitmapTarget of size medium to the pool.
     * Before returning the instance, associated ImageView object will be destroyed.
     */
    public void returnMediumTargetToPool(MuseumBitmapTarget bitmapTarget) {
        if (bitmapTarget != null) {
            bitmapTarget.destroyImageView();
            mMediumGlideTargets.push(bitmapTarget);
        }
    }


    /**
     * Returns an instance of MuseumBitmapTarget of size small to the pool.
     * Before returning the instance, associated ImageView object will be destroyed.
     */
    public void returnSmallTargetToPool(MuseumBitmapTarget bitmapTarget) {
        if (bitmapTarget != null) {
            // Remove reference to avoid possible memory leak
            bitmapTarget.destroyImageView();
            mSmallGlideTargets.push(bitmapTarget);
        }
    }


    /**
     * Gets the instance of DataManager. If it was not created already, it will create one and return it.
     * Otherwise, it will return existing one.
     * @return DataManager instance.
     */
    public static synchronized DataManager getInstance() {
        // Lazily created under the class lock. mMuseum is static, so all callers share one model.
        if (mDataManager == null) {
            mDataManager = new DataManager();
        }
        return mDataManager;
    }

    /**
     * Clears data in current memory and sets the saved preference as the new model.
     */
    public void getContentFromPreferences() {
        //Read preferences from Context
        SharedPreferences sharedPreferences = MuseumApplication.getContext()
                .getSharedPreferences(MuseumConstants.SAVED_CONTENT, Context.MODE_PRIVATE);

        //Get the content from preferences
        Gson gson = new Gson();
        // With nothing saved, the default "" makes Gson return null. mMuseum is replaced even if
        // content was already loaded, so an empty cache clears it.
        String initContent = sharedPreferences.getString(MuseumConstants.SAVED_CONTENT, "");

        //Set the object model using GSON
        mMuseum = gson.fromJson(initContent, Museum.class);

        // Sorting only runs on a parsed model. Both sorts reorder the model lists in place.
        if(mMuseum != null) {
            getSortedExhibitions();
            getSortedCategories();
        }
    }

    /**
     * Checks if Internet connection is available.
     *
     * @return true if there's an Internet connection, false otherwise.
     */
    public boolean getNetworkStatus() {
        // Only WIFI and MOBILE count as online. Any other active network type, or no active
        // network (null), returns false.
        ConnectivityManager cm =
                (ConnectivityManager) MuseumApplication.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ||
                        activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);

    }

    /**
     * Launches an async request to the Server to check for updated content, or posts a
     * NoNetworkEvent if there is no internet access.
     */
    public void getContentFromServer() {
        // When offline, only NoNetworkEvent is posted. The cached content is not loaded here.
        if (getNetworkStatus()) {
            // Fire up the asynctask to verify if there's a new copy of the content
            new VerifyUpdatedContentTask().execute();
        }
        else {
            MuseumApplication.museumApplicationBus.post(new NoNetworkEvent());
        }
    }

    /**
     * Returns the root object of the whole Data Model
     *
     * @return the Museum object from the server or device if server doesn't provide information.
     */
    public Museum getRootObject() {
        return mMuseum;
    }

    /**
     * Returns only news that have isHighlight set to true.
     *
     * @return list of News with isHighlight set to true
     */
    public List<News> getNewsHighlights() {
        // Requires loaded content. mMuseum is not checked for null here.
        List<News> news = mMuseum.getNews();
        List<News> newsHighlights = new ArrayList<>();
        for (News newsItem : news) {
            if (newsItem.getIsHighlight()) {
                newsHighlights.add(newsItem);
            }
        }
        return newsHighlights;
    }

    /**
     * Gets the Exhibit List Description from the provided Exhibit
     * @param mExhibit Exhibit to inspect
     * @return a string with the formated Exhibit List Description
     */
    public String getExhibitListDescription(Exhibit mExhibit) {
        // Requires loaded content, as there is no null check on mMuseum. Missing parts become "".
        // For example, numpad 12, location "Hall" and exhibition "ENGINES" give "12 | Hall -
        // ENGINES".
        String locationTitle = getLocationTitleById(mExhibit.getLocationId());
        String exhibitionTitle = getExhibitionTitleById(mExhibit.getSystemID());
        return mExhibit.getNumpadID() + " | " + locationTitle + " - " + exhibitionTitle;
    }

    /**
     * Gets the Location Title of the provided ID.
     *
     * @param locationId Location to look for
     * @return String with the Location Title of the provided ID,
     * empty if not found
     */
    public String getLocationTitleById(int locationId) {
        // Pick Location title from Museum map according to provided ID
        for (Location location : mMuseum.getLocationList()) {
            if (location.getLocationID() == locationId) {
                return location.getName();
            }
        }

        return "";
    }

    /**
     * Gets the Exhibition Title of the provided ID.
     *
     * @param exhibitSystemID exhibit ID to use for searching a match in exhibitions
     * @return String with the Title of the Exhibition of the provided ID under which it is mapped,
     * empty if not found
     */
    public String getExhibitionTitleById(Long exhibitSystemID) {
        // Pick Exhibition title from Museum map according to provided ID
        for (Exhibition exhibition : mMuseum.getExhibitions()) {
            List<Long> exhibitionSystemIDs = exhibition.getExhibits();
            for (Long mExhibitSystemID : exhibitionSystemIDs) {
                // If Exhibition system ID list contains the provided ID, return the title
                // of the current exhibition
                if (mExhibitSystemID.equals(exhibitSystemID)) {
                    return exhibition.getTitleUppercase();
                }
            }
        }

        return "";
    }

    public String getCurrentExhibitionTitle() {
        for (Exhibition exhibition : mMuseum.getExhibitions()) {
            List<Long> exhibitionSystemIDs = exhibition.getExhibits();
            for (Long mExhibitSystemID : exhibitionSystemIDs) {
                // If Exhibition system ID list contains the provided ID, return the title
                // of the current exhibition
                if (mExhibitSystemID.equals(this.mExhibitId)) {
                    return exhibition.getTitleUppercase();
                }
            }
        }

        return "";
    }

    /**
     * Gets the Exhibition object of the provided ID.
     *
     * @param exhibitionSystemId of the exhibition in search
     * @return Exhibition object with the provided ID;
     * null if it does not exist
     */
    public Exhibition getExhibitionById(Long exhibitionSystemId) {
        if (mMuseum != null) {
            // Pick Exhibition object from Museum map according to provided ID
            for (Exhibition exhibition : mMuseum.getExhibitions()) {
                if (exhibition.getSystemID().equals(exhibitionSystemId)) {
                    return exhibition;
                }
            }
        }

        return null;
    }

    /**
     * Gets the Category object of the provided ID.
     *
     * @param categorySystemID ID of the Category in search
     * @return Category object with the provided ID;
     * null if no category was found
     */
    public Category getCategoryById(Long categorySystemID) {
        if (mMuseum == null) {
            return null;
        }

        // Pick Category object from Museum map according to provided ID
        for (Category category : mMuseum.getCategories()) {
            // categorySystemID is unboxed for this numeric comparison, so a null argument throws.
            if (category.getCategoryID() == categorySystemID) {
                return category;
            }
        }

        return null;
    }

    /**
     * Gets the News object with the provided ID.
     *
     * @param systemID of the News object in search
     * @return News with the provided ID,
     * null if getRootObject is null or no News matches the Id
     */
    public News getNewsById(Long systemID) {
        if (mMuseum == null) {
            return null;
        }
        //Iterate throw all the News and retrieved the one with same ID as passed
        for (News news : mMuseum.getNews()) {
            if (news.getSystemID().equals(systemID)) {
                return news;
            }
        }
        return null;
    }

    /**
     * Returns a sorted list of exhibits in a particular exhibition, grouped by location
     *
     * @param exhibition to look for
     * @return List with the Exhibits of the provided Exhibition ID,
     * empty list if Exhibit Id not found
     */
    public List<Exhibit> getExhibitsByExhibition(Exhibition exhibition) {
        // Keyed by location title, not ID, so groups follow TreeMap's string order. Exhibits with
        // an unknown location get the key "", which sorts first.
        Map<String, List<Exhibit>> mapOfExhibitsWithLocation = new TreeMap<>();
        List<Long> exhibitSystemIdList = exhibition.getExhibits();
        for (Long mExhibitSystemID : exhibitSystemIdList) {
            // getExhibitById falls back to the default exhibit, so an unmatched ID adds the
            // default exhibit under its own location. It can be null only when no content is
            // loaded.
            Exhibit exhibit = getExhibitById(mExhibitSystemID);
            if (exhibit != null) {
                String locationID = getLocationTitleById(exhibit.getLocationId());
                List<Exhibit> list;
                if (mapOfExhibitsWithLocation.get(locationID) != null) {
                    list = mapOfExhibitsWithLocation.get(locationID);
                }
                else {
                    list = new ArrayList<>();
                }
                list.add(exhibit);
                mapOfExhibitsWithLocation.put(locationID, list);
            }
        }
        List<Exhibit> sortedList = new ArrayList<>();

        // restore the order of the invidual exhibits
        for (String locationTitle : mapOfExhibitsWithLocation.keySet()) {
            List<Exhibit> list = mapOfExhibitsWithLocation.get(locationTitle);

            if (list != null && !list.isEmpty()) {
                // Within a group, exhibits run by ascending numpad ID. For example, "B" {12, 3}
                // and "A" {7} give [header A, 7, header B, 3, 12].
                Collections.sort(list, (exhibit, otherExhibit) ->
                        Integer.valueOf(exhibit.getNumpadID())
                                .compareTo(Integer.valueOf(otherExhibit.getNumpadID())));
                // A header is an Exhibit with isHeader set and the group title in its exhibition
                // name. List consumers must check isHeader before using other fields.
                Exhibit dummy = new Exhibit(); //add dummy headers
                dummy.setExhibitionName(locationTitle);
                dummy.setIsHeader(true);
                sortedList.add(dummy);
                sortedList.addAll(list);
            }
        }

        return sortedList;
    }

    /**
     * Sort the search result exhibits by exhibition
     *
     * @param exhibitList of exhibits to be sorted by exhibition name
     * @return List of Exhibits with headers sorted by exhibition name
     */
    public List<Exhibit> getExhibitsSortedByExhibitionTitle(List<Exhibit> exhibitList) {
        Map<String, List<Exhibit>> mapOfExhibitsWithExhibitionTitle = new TreeMap<>();
        List<Exhibit> listWithHeaders = new ArrayList<>();
        for (Exhibit exhibit : exhibitList) {
            // The first exhibition containing the ID supplies the title. After sorting, the global
            // exhibition is checked first.
            String exhibitionTitle = getExhibitionTitleById(exhibit.getSystemID());
            // Exhibits that belong to no exhibition get "" and are left out of the result.
            if (!"".equals(exhibitionTitle)) {
                List<Exhibit> list;
                if (mapOfExhibitsWithExhibitionTitle.get(exhibitionTitle) != null) {
                    list = mapOfExhibitsWithExhibitionTitle.get(exhibitionTitle);
                }
                else {
                    list = new ArrayList<>();
                }
                list.add(exhibit);
                mapOfExhibitsWithExhibitionTitle.put(exhibitionTitle, list);
            }
        }

        // restore the order of the invidual exhibits
        for (String token : mapOfExhibitsWithExhibitionTitle.keySet()) {
            List<Exhibit> list = mapOfExhibitsWithExhibitionTitle.get(token);

            if (list != null && !list.isEmpty()) {
                Collections.sort(list,
                        (exhibit, otherExhibit) -> Integer.valueOf(exhibit
                        .getNumpadID()).compareTo(Integer.valueOf(otherExhibit.getNumpadID())));
                Exhibit dummy = new Exhibit();
                dummy.setExhibitionName(token);
                dummy.setIsHeader(true);
                listWithHeaders.add(dummy);
                listWithHeaders.addAll(list);
            }
        }

        return listWithHeaders;
    }

    /**
     * Gets Exhibit with the provided ID.
     *
     * @param exhibitId to look for
     * @return Exhibit with the provided ID,
     * the default Exhibit if Exhibit Id not found
     */
    public Exhibit getExhibitById(Long exhibitId) {
        // Returns null only when no content is loaded. Otherwise an unknown ID yields the default
        // exhibit.
        Exhibit exhibit = null;
        if (mMuseum != null) {
            for (Exhibit mExhibit : mMuseum.getExhibits()) {
                if (mExhibit.getSystemID().equals(exhibitId)) {
                    exhibit = mExhibit;
                    break;
                }
            }
        }
        if (exhibit == null) {
            exhibit = getDefaultExhibit();
        }
        return exhibit;
    }


    /**
     * Get a list grouped by Exhibition name of the provided Category ID.
     *
     * @param categorySystemID to look for in Exhibits
     * @return List with the Exhibits of the provided Category ID ordered by Exhibition,
     * empty list if Category System ID not found
     */
    public List<Exhibit> getExhibitByCategoryId(int categorySystemID) {
        // Check mMuseum object is not null
        if (mMuseum == null) {
            return new ArrayList<>();
        }

        // Pick Exhibits objects from Museum map according to provided ID
        Map<String, List<Exhibit>> mapOfExhibitsWithExhibition = new TreeMap<>();

        List<Exhibit> mExhibits = mMuseum.getExhibits();
        for (Exhibit exhibit : mExhibits) {
            // The category list is searched with a boxed Integer, so it must hold Integer values
            // to match.
            if (exhibit.getCategorys()
                    .contains(categorySystemID)) {
                Exhibition exhibition;
                exhibition = getExhibitionByExhibitId(exhibit.getSystemID());
                if (exhibition != null && exhibition.getTitle() != null) {
                    // These setters change the shared model exhibits. The names stay set for every
                    // later caller and on later calls.
                    exhibit.setExhibitionName(exhibition.getTitle());
                    exhibit.setExhibitionNameUppercase(exhibition.getTitleUppercase());
                    exhibit.setExhibitionType(String.valueOf(exhibition.getTypeID()));
                }
                // Exhibits whose exhibition has no title keep whatever names they already had, and
                // they are grouped under those names.
                addExhibitNotEmpty(mapOfExhibitsWithExhibition, exhibit);
            }
        }

        return sortExhibitsByName(mapOfExhibitsWithExhibition);
    }


    private void addExhibitNotEmpty(Map<String, List<Exhibit>> mapOfExhibitsWithExhibition, Exhibit exhibit) {
        // An exhibit lacking an exhibition type or uppercase exhibition name is left out of the
        // result.
        if (exhibit.getExhibitionType() != null && exhibit.getExhibitionNameUppercase() != null) {
            List<Exhibit> mTempExhibit;
            if (mapOfExhibitsWithExhibition.get(exhibit.getExhibitionNameUppercase()) != null) {
                mTempExhibit = mapOfExhibitsWithExhibition.get(exhibit.getExhibitionNameUppercase());
            }
            else {
                mTempExhibit = new ArrayList<>();
            }
            mTempExhibit.add(exhibit);
            mapOfExhibitsWithExhibition.put(exhibit.getExhibitionNameUppercase(), mTempExhibit);
        }
    }


    private List<Exhibit> sortExhibitsByName(Map<String, List<Exhibit>> mapOfExhibitsWithExhibition) {

        List<Exhibit> sortedExhibitList = new ArrayList<>();

        // restore the order of the individual exhibits
        for (String token : mapOfExhibitsWithExhibition.keySet()) {
            List<Exhibit> list = mapOfExhibitsWithExhibition.get(token);

            if (list != null && !list.isEmpty()) {
                Collections.sort(list,
                        (exhibit, otherExhibit) -> Integer.valueOf(exhibit
                        .getNumpadID()).compareTo(Integer.valueOf(otherExhibit.getNumpadID())));
                // Header titles here are the uppercase exhibition titles used as map keys.
                Exhibit dummy = new Exhibit(); //add dummy headers
                dummy.setExhibitionName(token);
                dummy.setIsHeader(true);
                sortedExhibitList.add(dummy);
                sortedExhibitList.addAll(list); //add individual exhibits after each header
            }
        }

        return sortedExhibitList;
    }

    /**
     * Gets Exhibition object of the provided Exhibit ID.
     *
     * @param exhibitId to look for
     * @return Exhibition object of the provided Exhibit ID,
     * an empty Exhibition if Exhibit ID not found
     */
    public Exhibition getExhibitionByExhibitId(Long exhibitId) {
        // Check mMuseum object is not null
        if (mMuseum == null) {
            return new Exhibition();
        }

        List<Exhibition> mExhibitions = mMuseum.getExhibitions();
        for (Exhibition exhibition : mExhibitions) {
            if (exhibition.getExhibits().contains(exhibitId)) {
                return exhibition;
            }
        }

        return new Exhibition();
    }

    public void setCurrentExhibitionId(long mCurrentExhibitionId) {
        this.mCurrentExhibitionId = mCurrentExhibitionId;
    }

    /**
     * mCurrentExhibitionId starts at 0. If the global exhibition (systemID 0) exists, this is true
     * before any exhibition was ever set.
     */
    public boolean currentExhibitionExists() {
        Exhibition mCurrentExhibition = getExhibitionById(mCurrentExhibitionId);
        return mCurrentExhibition != null;
    }

    public List<Exhibit> getExhibitsByDate(Long year) {
        List<Exhibit> exhibitList = new ArrayList<>();
        if (mMuseum == null) {
            return exhibitList;
        }

        // Years from the given one up to nine years later
        String[] yearList = new String[10];
        int mStartYear = year.intValue();
        for (int i = 0; i < 10; i++) {
            yearList[i] = String.valueOf(mStartYear + i);
        }
        for (Exhibit exhibit : mMuseum.getExhibits()) {
            addExhibitValidDate(exhibitList, exhibit, yearList, year);
        }

        return sortExhibitsByDate(exhibitList);
    }

    private void addExhibitValidDate(List<Exhibit> exhibitList, Exhibit exhibit, String[] yearList, Long year) {
        // Matching uses substrings of the comma-joined years. Exhibits tagged "ALL" are never
        // listed. For example, ["1972","1985"] with 1970 matches "1972".
        String joinedYears = TextUtils.join(",", exhibit.getYears());
        if (joinedYears == null || joinedYears.contains("ALL")) {
            return;
        }
        for (String currentYear : yearList) {
            // The contains check keeps each exhibit once, with the lowest matching year of the
            // window as its year in range.
            if (currentYear != null && joinedYears.contains(currentYear) && !exhibitList.contains(exhibit)) {
                // The exhibition name is overwritten on the shared model exhibit with the window's
                // start year.
                exhibit.setExhibitionName(String.valueOf(year));
                exhibit.setExhibitYearInRange(currentYear);
                exhibitList.add(exhibit);
            }
        }
    }

    private List<Exhibit> sortExhibitsByDate(List<Exhibit> exhibitList) {
        Collections.sort(exhibitList, (exhibit, otherExhibit) -> {
            // Years are compared as strings, which orders correctly for years of equal length.
            // Ties are broken by title.
            int compareByYear = exhibit.getExhibitYearInRange().compareTo(otherExhibit.getExhibitYearInRange());
            if (compareByYear == 0) {
                return exhibit.getTitle().compareTo(otherExhibit.getTitle());
            }
            else {
                return compareByYear;
            }
        });
        return exhibitList;
    }

    /**
     * Sorts the model's own category list in place by ascending category ID. A null entry compares
     * as equal to anything.
     */
    private void getSortedCategories() {

        Collections.sort(this.getRootObject().getCategories(),
                (category1, category2) -> {
                    int result = 0;
                    if (category1 != null && category2 != null) {
                        result = Integer.compare(category1.getCategoryID(), category2.getCategoryID());
                    }
                    return result;
                });

    }

    /**
     * The sort must run before the move below. The global exhibition (systemID 0) ends at index 0
     * regardless of its type, and the rest stay ordered by type ID, then title. For example, types
     * [2 global, 1 "B", 1 "A"] become [global, "A", "B"].
     */
    private void getSortedExhibitions() {

        // Sorting exhibitions by type ID and then by title
        Collections.sort(this.getRootObject().getExhibitions(),
                (exhibition, otherExhibition) -> {
                    if (exhibition.getTypeID() < otherExhibition.getTypeID()) {
                        return -1;
                    }
                    else if (exhibition.getTypeID() > otherExhibition.getTypeID()) {
                        return 1;
                    }
                    else { // in this case both have the same type, now we sort them by
                        // name
                        return exhibition.getTitle()
                                .compareTo(otherExhibition.getTitle());
                    }
                });

        int i = 0;
        // find the global exhibition by looking for the one whose systemID is 0
        for (Exhibition exhibition : this.getRootObject().getExhibitions()) {
            if (exhibition.getSystemID() == MuseumConstants.WELCOME_TO_MUSEUM_SYSTEM_ID) {
                break;
            }
            i++;
        }

        // move the global exhibition right away to the top
        if (i < this.getRootObject().getExhibitions().size()) {
            Exhibition globalExhibition = this.getRootObject()
                    .getExhibitions()
                    .get(i);
            this.getRootObject()
                    .getExhibitions()
                    .remove(i);
            this.getRootObject()
                    .getExhibitions()
                    .add(0, globalExhibition);
        }
    }

    /**
     * Gets Exhibit Location object with the provided ID.
     *
     * @param exhibitLocationId to look for
     * @return Exhibit Location object with the provided ID,
     * null if Exhibit Location ID not found
     */
    private Location getExhibitLocationById(int exhibitLocationId) {
        // Check mMuseum object is not null
        if (mMuseum == null) {
            return null;
        }

        // Pick Exhibit Location object from Museum param according to provided ID
        for (Location location : mMuseum.getLocationList()) {
            if (location.getLocationID() == exhibitLocationId) {
                return location;
            }
        }

        return null;
    }

    /**
     * Gets Data Privacy TextLinkImage object from Museum param.
     *
     * @return a Data Privacy object from Museum,
     * null if no Museum content is loaded
     */
    public TextLinkImage getDataPrivacy() {
        // Check mMuseum object is not null
        if (mMuseum == null) {
            return null;
        }

        return mMuseum.getGeneral().getDataPrivacy();
    }

    /**
     * Gets the default Exhibit object.
     *
     * @return the default Exhibit
     */
    public Exhibit getDefaultExhibit() {
        // Check mMuseum object is not null
        if (mMuseum == null) {
            return null;
        }

        Exhibit tempExhibit = null;
        // Look for Exhibit whose NumpadID value is set to 1
        for (Exhibit exhibit : mMuseum.getExhibits()) {
            // Numpad ID 1 is preferred. Otherwise the first exhibit is used; with none, there is
            // no default.
            if (exhibit.getNumpadID() == MuseumConstants.WELCOME_TO_MUSEUM_NUM_PAD_ID) {
                tempExhibit = exhibit;
                break;
            }
        }
        // In case no Exhibit with NumpadID value set to 1 was found, return the Exhibit
        // at first position from exhibits array of mMuseum object
        if (tempExhibit == null && !mMuseum.getExhibits().isEmpty()) {
            tempExhibit = mMuseum.getExhibits().get(0);
        }
        return tempExhibit;
    }

    /**
     * This method is used to set this object state.
     *
     * @param locationCurrentExhibit set to this object
     */
    public void setCurrentExhibitLocation(int locationCurrentExhibit) {
        // An unknown location ID, or no loaded content, sets this to null.
        mCurrentExhibitLocation = getExhibitLocationById(locationCurrentExhibit);
    }


    public void setCurrentExhibit(Long mExhibitId) {
        this.mExhibitId = mExhibitId;
    }


    public void setPreviousExhibit(Long mLastExhibitId) {
        this.mLastExhibitId = mLastExhibitId;
    }


    public Long getPreviousExhibit() {
        return this.mLastExhibitId;
    }

    /**
     * Returns this object state.
     *
     * @return the current Location of this object
     */
    public Location getCurrentExhibitLocation() {
        return mCurrentExhibitLocation;
    }

    /**
     * This method is used to set Exhibit Location object to DataManager object which will act as
     * reference to the Exhibit present in main audio player.
     *
     * @param locationCurrentExhibit ID of the Exhibit Location to be used in the audio player
     */
    public void setMainPlayerExhibitLocation(int locationCurrentExhibit) {
        mMainPlayerExhibitLocation = getExhibitLocationById(locationCurrentExhibit);
    }

    /**
     * Returns Exhibit Location object currently associated to the Exhibit which is playing in the
     * main audio player
     *
     * @return Exhibit Location tied to the Exhibit being played in main audio player
     */
    public Location getMainPlayerExhibitLocation() {
        return mMainPlayerExhibitLocation;
    }

    /**
     * Gets this object current System ID state.
     *
     * @return the ID of the current Exhibit of this object
     */
    public Long getCurrentExhibitSystemId() {
        return mExhibitId;
    }

    public String getCurrentExhibitTitle() {
        String exhibitTitle = "";
        Exhibit exhibit = getExhibitById(mExhibitId);
        // The exhibit is null only when no content is loaded, which gives "".
        if (exhibit != null) {
            exhibitTitle = exhibit.getTitleUppercase();
        }
        return exhibitTitle;
    }

    public Exhibit getCurrentExhibit() {
        Exhibit currentExhibit = null;
        Exhibit exhibit = getExhibitById(mExhibitId);
        if (exhibit != null) {
            currentExhibit = exhibit;
        }
        else {
            currentExhibit = getDefaultExhibit();
        }
        return currentExhibit;
    }

    /**
     * Gets the Content Image object through the More (Information menu) item ID.
     *
     * @param itemId provided by the user when the menu is created
     * @return Map with the correct text and Image
     */

    public Map<String, String> getContentImageByMoreItemId(Context context, int itemId) {
        Map<String, String> objMap = new HashMap<>();

        // Check mMuseum object is not null
        if (mMuseum == null) {
            return objMap;
        }

        // Check which item object was selected by provided ID (3 is public transportation)
        if (itemId == 3) {
            objMap.put(context.getString(R.string.more_public_transportation),
                    mMuseum.getGeneral().getPublicTransportation().getContentImage());
        }


        return objMap;
    }

    /**
     * Loads cached content if needed and posts EventBackendInfoHasChanged, or downloads the
     * content again if the cache is empty.
     */
    private void loadContentFromPreferences() {

        //If mMuseum is null try to load it from SharedPreferences.
        if (mMuseum == null) {
            getContentFromPreferences();
        }

        // If mMuseum it's still null download again the information
        if (mMuseum != null) {
            // If there is information posted the event
            MuseumApplication.museumApplicationBus.post(new EventBackendInfoHasChanged());
        }
        else {
            // Download the information again
            Log.e(TAG, "Cache inconsistent or empty. Loading information again ");
            // With no usable cache, this downloads regardless of the dates compared by the caller.
            new GetNewContentTask().execute();
        }
    }

    /**
     * Saves last modified date of the server content in shared preferences.
     * @param sharedPreferences preferences to write to
     * @param lastModifiedDate Last-Modified value to store
     */
    private void saveLastUpdateDateInPreferences(SharedPreferences sharedPreferences, String lastModifiedDate) {
        // Here sharedPreferences is the "LastDateContent" file, not "SavedContent". The clear only
        // wipes the stored date file, and the cached JSON survives.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MuseumConstants.LAST_DATE_CONTENT, lastModifiedDate);
        // Removes all other stored values; the clear is applied before the put on commit
        editor.clear();
        editor.apply();
    }

    /**
     * Shares Exhibit image and title with different apps in a bottom sheet.
     *
     * @param activity Activity that presents the Share Sheet
     * @param exhibit Exhibit to share
     * @param index Index of the image selected by the user
     */
    public void shareContent(final Activity activity, final Exhibit exhibit, int index) {
        // When the permission is missing, the request is sent and this share is dropped. The user
        // has to start sharing again after granting.
        boolean permissionGranted = isStoragePermissionGranted(activity);
        if (!permissionGranted) {
            return;
        }
        // Declare a new Intent with the type of content and the path of the image
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");

        // Get associated Exhibition object so that we can take the associated hashtags from this object
        Exhibition exhibition = getExhibitionByExhibitId(exhibit.getSystemID());
        // getExhibitionByExhibitId never returns null. An exhibit outside every exhibition gets
        // the hashtags of an empty Exhibition.
        final String hashTags = exhibition.getHashTagsAsString();
        shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, exhibit.getTitle());
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StringBuilder sb = new StringBuilder(exhibit.getTitle());
        sb.append('\n');
        sb.append(hashTags);
        Log.d(TAG, sb.toString());
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The bitmap arrives asynchronously, and the bottom sheet below is shown right away.
        // EXTRA_STREAM is only part of the intent once onResourceReady has run. index must be a
        // valid position in getContentImages.
        Glide.with(activity)
                .load(exhibit.getContentImages().get(index).getContentImage())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // Store the bitmap in the MediaStore and attach its URI to the share intent
                        String imageUrl = MediaStore.Images.Media.insertImage(
                                MuseumApplication.getContext().getContentResolver(), resource, "", null);

                        // insertImage returns null when the image can't be stored. The share then
                        // carries only the title and hashtags.
                        if(imageUrl != null) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
                        }
                    }

                });
        BottomSheetHelper.shareAction(activity,
                shareIntent)
                .title(activity.getResources().getString(R.string.share))
                .setOnDismissListener(dialog -> {
                    if(activity instanceof OnShareSheetClosed) {
                        ((OnShareSheetClosed) activity).onShareSheetClosed();
                    }
                })
                .show();
    }

    /**
     * Method to check for write permission and ask the user to grant it
     * @param activity Activity used to check and request the permission
     * @return true if permission has been granted
     */
    public boolean isStoragePermissionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                // Request code 1 is what the activity receives in its permission result callback.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    public boolean isExhibitDetailViewOpen() {
        return mExhibitDetailViewOpen;
    }

    public void setExhibitDetailViewOpen(boolean exhibitDetailViewOpen) {
        mExhibitDetailViewOpen = exhibitDetailViewOpen;
    }


    public void setGalleryActivityBackPressed(boolean mGalleryActivityBackPressed) {
        this.mGalleryActivityBackPressed = mGalleryActivityBackPressed;
    }


    public boolean isGalleryActivityBackPressed() {
        return mGalleryActivityBackPressed;
    }


    public boolean notificationHasBeenDismissed() {
        return mNotificationDismissed;
    }


    public void setNotificationDismissed(boolean mNotificationDismissed) {
        this.mNotificationDismissed = mNotificationDismissed;
    }

    /**
     * Gets if application was in the background state
     */
    public boolean wasBackgrounded() {
        return wasBackgrounded;
    }

    /**
     * Sets if application was in the background state
     */
    public void setWasBackgrounded(boolean wasBackgrounded) {
        this.wasBackgrounded = wasBackgrounded;
        // Reports playing only when backgrounding while audio is playing. Any other call resets it
        // to false.
        if(wasBackgrounded && AudioPlayerManager.getInstance().isPlaying())
            setWasPlayingWhenPaused(true);
        else
            setWasPlayingWhenPaused(false);
    }

    /**
     * Gets if application was playing when backgrounded
     */
    public boolean wasPlayingWhenPaused() {
        return playingWhenBackgrounded;
    }

    /**
     * Sets if application was playing when backgrounded
     */
    private void setWasPlayingWhenPaused(boolean playingWhenBackgrounded) {
        this.playingWhenBackgrounded = playingWhenBackgrounded;
    }

    /*
    * This method is used to set the reset flag to the data manager
    * this is a controller variable to account
    * for the lifecycle callback nuances
    * */
    public void setResetFlag(boolean flag) {
        this.resetFlag = flag;
    }

    /*
    * This method returns the boolean value of
    * the reset flag
    * */
    public boolean getResetFlag() {
        return this.resetFlag;
    }

    /**
    *  This async task reads the content of current JSON file.
    */
    static class GetNewContentTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String result = "";
            HttpURLConnection httpURLConnection = null;
            try {
                // Open the connection to read the JSON file from the current URL
                httpURLConnection =
                        (HttpURLConnection) new URL(NetworkUtils.getCurrentUrl()).openConnection();

                InputStream bufferedInputStream =
                        new BufferedInputStream(httpURLConnection.getInputStream());
                Log.e(TAG, "Content Downloaded Successfully from:  " + NetworkUtils.getCurrentUrl());
                JsonReader jsonReader = new JsonReader(new InputStreamReader(bufferedInputStream
                        , "UTF-8"));
                // Parsing into a tree and then calling toString stores compact re-serialised JSON
                // rather than the downloaded bytes.
                JsonElement je = new JsonParser().parse(jsonReader);
                bufferedInputStream.close();
                jsonReader.close();
                if (je != null) {
                    result = je.toString();
                }
                // The finally block still disconnects after this return.
                return result;
            }
            catch (IOException|JsonIOException ex) {
                Log.e(TAG, "Error in GetNewContentTask#doInBackground: " + ex);
            }
            finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            //Gets the information set on preferences.
            Context context = MuseumApplication.getContext();
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(MuseumConstants.SAVED_CONTENT, Context.MODE_PRIVATE);

            //Parse JSON to Java Object Model
            Gson gson = new Gson();
            Log.e(TAG, "Content Starting Parsing!!");
            // Gson returns null for an empty string: a failed download keeps the loaded and the
            // saved content, and with neither the app counts as offline. The server's date stored
            // before the download is dropped, so the next check downloads again.
            Museum museum = gson.fromJson(result, Museum.class);
            if (museum == null) {
                context.getSharedPreferences(MuseumConstants.LAST_DATE_CONTENT, Context.MODE_PRIVATE).edit().clear().apply();
                if (mMuseum == null) {
                    mDataManager.getContentFromPreferences();
                }
                MuseumApplication.museumApplicationBus.post(mMuseum != null
                        ? new EventBackendInfoHasChanged() : new NoNetworkEvent());
                return;
            }
            mMuseum = museum;
            // Reaching mDataManager from this static task relies on getInstance having run.
            // That holds because these tasks are only started from instance methods.
            mDataManager.getSortedExhibitions();
            mDataManager.getSortedCategories();
            Log.e(TAG, "Content Parsed Sucessfully!!");
            //Save the saved Museum On the shared preferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(MuseumConstants.SAVED_CONTENT, result);
            editor.apply();

            // Notify listeners that the content has changed
            MuseumApplication.museumApplicationBus.post(new EventBackendInfoHasChanged());
        }
    }

    /**
    *  This async task verifies if the content has been modified with a HEAD request.
    */
    private static class VerifyUpdatedContentTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection httpURLConnection = null;
            try {
                // Open the connection (don't read the file though) to check its state and validity
                httpURLConnection =
                        (HttpURLConnection) new URL(NetworkUtils.getCurrentUrl()).openConnection();

                // Use the HEAD method to get the lastModifiedDate
                httpURLConnection.setRequestMethod("HEAD");

                //Set the HTTP Header to Accept GZIP files
                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                //Time out will cause the exception to be triggered
                httpURLConnection.setConnectTimeout(MuseumConstants.CONNECTION_TIMEOUT);
                //Gets the header Last-Modified
                return httpURLConnection.getHeaderField("Last-Modified");
            }
            catch (IOException ex) {
                Log.e(TAG, "Error in VerifyUpdatedContentTask#doInBackground: " + ex);
            }
            finally {
                // Close connection
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String lastModifiedDate) {
            Log.e(TAG, "HEAD result is: " + lastModifiedDate);

            //Load the preferences with the name LastDateContent in private mode
            SharedPreferences sharedPreferences =
                    MuseumApplication.getContext().
                    getSharedPreferences(MuseumConstants.LAST_DATE_CONTENT, Context.MODE_PRIVATE);

            String lastModifiedDateInPreferences =
                    sharedPreferences.getString(MuseumConstants.LAST_DATE_CONTENT, null);

            // lastModifiedDate is null both when the request fails and when the server sends no
            // Last-Modified header. Only when nothing is stored either is the app treated as
            // offline.
            if (lastModifiedDate == null && lastModifiedDateInPreferences == null) {
                // There's no content saved in the preferences nor stored in the server!
                MuseumApplication.museumApplicationBus.post(new NoNetworkEvent());
            }
            else {
                // There's a date saved in shared preferences and also one from the server.
                // Compare both and reload from the server if they differ by more than 5 minutes.
                if (lastModifiedDateInPreferences != null && lastModifiedDate != null) {
                    try {
                        Log.d(TAG,
                                "I got from preferences " + lastModifiedDateInPreferences);

                        //Convert the value of the field Last-Modified to date object
                        SimpleDateFormat dateFormat =
                                new SimpleDateFormat("E, d MMM yyyy H:m:s Z",
                                        Locale.US); // GMT
                        // The pattern uses Locale.US because English day and month names are
                        // expected in the header. A value that doesn't parse lands in the catch
                        // below, which only logs, so no content is loaded and no event is posted
                        // on that path.
                        Date dateFromServer = dateFormat.parse(lastModifiedDate);

                        //Convert the value of the field Last-Modified from preferences to date object
                        Date dateInPreferences = dateFormat.parse(lastModifiedDateInPreferences);

                        //Check if there's difference bigger than 5 minutes between the moment we took the
                        //date from the SavedPreferences and the age of the content at the server.
                        long difference = Math.abs(dateInPreferences.getTime() - dateFromServer.getTime());
                        // This value is only logged. Integer division truncates, so 299999 ms logs
                        // as 4 minutes.
                        long differenceMinutes = difference / (60 * 1000);

                        Log.d(TAG, "Time Difference in minutes is: " + differenceMinutes);

                        //Save the Last-Modified date is any formatter to be used in any AsyncTask later.
                        ImageUtils.setLastModifiedDate(lastModifiedDate);
                        // 300000 ms is 5 minutes (5 * 60 * 1000). The check is strict and uses the
                        // absolute difference, so a server date older or newer than the stored one
                        // both count. For example, dates 6 minutes apart give 360000 and trigger a
                        // download, while exactly 5 minutes gives 300000 and loads the cache.
                        if (difference > MuseumConstants.FIVE_MINUTES_IN_MILLISECONDS) {

                            // Save the current last_modified_time in the SharedProferences
                            // such that we can use this as we are currently loading the newer
                            // content from the server.
                            mDataManager.saveLastUpdateDateInPreferences(sharedPreferences, lastModifiedDate);
                            Log.d(TAG, "Time difference is greater than 5 minutes. Updating content...");


                            // Update the content within an AsyncTask
                            new GetNewContentTask().execute();
                        }
                        else {
                            Log.d(TAG, "Time difference is less than 5 minutes: no update needed");

                            // Call the loadContentFromPreferences
                            mDataManager.loadContentFromPreferences();
                        }
                    }
                    catch (ParseException ex) {
                        Log.e(TAG, "Error in VerifyUpdatedContentTask#onPostExecute: " + ex);
                    }
                }
                else {
                    // Server date present but none stored: the first run, or a run after a
                    // download was started without a stored date. Store the date and fetch the
                    // full content.
                    if (lastModifiedDateInPreferences == null) {
                        //Save the Last-Modified Date in any formatter to be used in any AsyncTask later.
                        ImageUtils.setLastModifiedDate(lastModifiedDate);
                        mDataManager.saveLastUpdateDateInPreferences(sharedPreferences, lastModifiedDate);
                        Log.d(TAG, "No lastModifiedDateInPreferences -> loading content from server");
                        new GetNewContentTask().execute();
                    }
                    else {
                        //Save the Last-Modified Date in any formatter to be used in any AsyncTask later.
                        ImageUtils.setLastModifiedDate(lastModifiedDateInPreferences);
                        Log.d(TAG, "No lastModifiedDate from server -> loading content from preferences");
                        mDataManager.loadContentFromPreferences();
                    }
                }
            }
        }

    }


}
