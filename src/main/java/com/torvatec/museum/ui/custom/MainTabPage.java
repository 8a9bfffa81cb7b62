/*
 * Fills one page of the main tabs with cards built from the DataManager's root Museum object. The
 * position passed at construction chooses exhibitions, categories or a fixed series of date cards.
 * Both constructors call init, which sets up layout and padding, builds a CardObject list through
 * one of the three private builders, and hands that list to a new ExhibitionRecyclerViewAdapter.
 * Because init is an Otto subscriber for EventBackendInfoHasChanged, a page registered on a bus
 * rebuilds its whole list when that event arrives.
 */
package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.torvatec.museum.R;
import com.torvatec.museum.adapter.ExhibitionRecyclerViewAdapter;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.CardObject;
import com.torvatec.museum.datalayer.model.Category;
import com.torvatec.museum.datalayer.model.Exhibition;
import com.torvatec.museum.datalayer.model.Museum;
import com.torvatec.museum.datalayer.utils.DateUtils;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.logging.MintLoggingConstants;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.ui.activity.EntryActivity;
import com.torvatec.museum.ui.activity.MainActivity;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MainTabPage extends RecyclerView {

    /**
     * Used for starting activities and reading resources; init casts it to MainActivity when the
     * museum data is missing.
     */
    private Context mContext;
    /**
     * Tab index compared against the MuseumConstants tab values in init and stored in every card;
     * a value matching none of them yields an empty list.
     */
    private int mPosition;

    public MainTabPage(Context context, int position) {
        super(context);
        this.mContext = context;
        this.mPosition = position;
        init(null);
    }

    public MainTabPage(Context context, AttributeSet attrs, int position) {
        super(context, attrs);
        this.mContext = context;
        this.mPosition = position;
        init(null);
    }

    /**
     * Also called directly from both constructors with null, so the event argument is never read;
     * each call replaces the layout manager and the adapter.
     */
    @Subscribe
    public void init(EventBackendInfoHasChanged eventBackendInfoHasChanged) {
        // Starts empty and is filled by at most one tab builder below; it is handed to the adapter
        // even when no builder runs.
        List<CardObject> infos = new ArrayList<>();
        DataManager dataManager = DataManager.getInstance();

        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        this.setLayoutManager(llm);

        this.setHasFixedSize(true);
        this.setBackgroundColor(ContextCompat.getColor(mContext, R.color.base));
        // Lets cards draw into the bottom padding while scrolling instead of being cut off at its
        // edge.
        this.setClipToPadding(false);

        // getDimension returns pixels, so the bottom padding is one card margin on any screen.
        int paddingBottom = (int) getResources().getDimension(R.dimen.card_margin);
        this.setPadding(0, 0, 0, paddingBottom);

        Museum museum = dataManager.getRootObject();

        // No tab can be built without the root object, so the failure is logged to Mint and the
        // user is sent to EntryActivity; the context must be a MainActivity for the cast to
        // succeed.
        if (museum == null) {

            Mint.logEvent(MintLoggingConstants.NULL_MUSEUM_OBJECT, MintLogLevel.Error, MintLoggingConstants.BACK_END_DATA_CHANGED, "MainTab: Museum object is null");

            mContext.startActivity(new Intent(mContext, EntryActivity.class));
            ((MainActivity) mContext).finish();
        } else {
            switch (mPosition) {
                case MuseumConstants.EXHIBITIONS_TAB_CONTENT:
                    initExhibitionTab(museum, infos);
                    break;
                case MuseumConstants.CATEGORIES_TAB_CONTENT:
                    initCategoriesTab(museum, infos);
                    break;
                case MuseumConstants.DATES_TAB_CONTENT:
                    initDatesTab(infos);
                    break;
            }
        }

        // Runs on both paths, so after a missing museum the page still gets an adapter, with an
        // empty list.
        ExhibitionRecyclerViewAdapter adapter = new ExhibitionRecyclerViewAdapter(this.getContext(), infos);
        this.setAdapter(adapter);
    }

    /**
     * One card per exhibition in museum order. Temporary exhibitions show a formatted start-to-end
     * date range, and permanent ones an empty date text. The 0 is where the dates tab passes a
     * drawable resource; these cards use the teaser image instead.
     */
    private void initExhibitionTab(Museum museum, List<CardObject> infos) {
        for (Exhibition exhibition : museum.getExhibitions()) {
            CardObject info;
            String exhibitionTitle = exhibition.getTitleUppercase();
            if (!exhibition.isPermanent()) {
                info = new CardObject(exhibitionTitle, exhibition.getTeaserImage(),
                        exhibition.getExhibitionTypeInString(mContext),
                        DateUtils.getDatesFormattedForView(exhibition.getStartingDate(), exhibition.getEndDate()), true, 0, mPosition);
            } else {

                info = new CardObject(exhibitionTitle, exhibition.getTeaserImage(),
                        exhibition.getExhibitionTypeInString(mContext), "", true, 0, mPosition);
            }

            // Marks the card as coming soon when the start date lies in the future, for either
            // kind of exhibition.
            if (DateUtils.isFutureStartDate(exhibition.getStartingDate()))
                info.setHasComingSoon(true);
            info.setId(exhibition.getSystemID());
            infos.add(info);
        }
    }

    /**
     * One card per category with its upper-case name and teaser image, no subtitle or date text,
     * the boolean set false unlike exhibition cards, and the category id as card id.
     */
    private void initCategoriesTab(Museum museum, List<CardObject> infos) {
        for (Category category : museum.getCategories()) {
            String categoryName = category.getNameUpperCase();
            CardObject info = new CardObject(categoryName, category.getTeaserImage(),
                    "", "", false, 0, mPosition);
            info.setId(category.getCategoryID());
            infos.add(info);
        }
    }

    /**
     * Builds eleven cards from string and drawable resources, not from museum data, kept in the
     * order added. Each title formats the datesHeaderTitle pattern with a date string, and that
     * same string is parsed as the card id, so it must hold a plain integer or Long.parseLong
     * throws NumberFormatException.
     */
    private void initDatesTab(List<CardObject> infos) {
        Resources resources = mContext.getResources();

        String datePrefix = resources.getString(R.string.datesHeaderTitle);

        // Cards here pass a null image and a drawable resource instead, the reverse of the
        // exhibition and category cards.
        CardObject info1910 = new CardObject(String.format(datePrefix, resources.getString(R.string.dates1910)), null,
                "", "", false, R.drawable.cell_dates_1910_s, mPosition);
        info1910.setId(Long.parseLong(resources.getString(R.string.dates1910)));
        infos.add(info1910);

        CardObject info1920 = new CardObject(String.format(datePrefix, resources.getString(R.string.dates1920)), null,
                "", "", false, R.drawable.cell_dates_1920_s, mPosition);
        info1920.setId(Long.parseLong(resources.getString(R.string.dates1920)));
        infos.add(info1920);

        CardObject info1930 = new CardObject(String.format(datePrefix, resources.getString(R.string.dates1930)), null,
                "", "", false, R.drawable.cell_dates_1930_s, mPosition);
        info1930.setId(Long.parseLong(resources.getString(R.string.dates1930)));
        infos.add(info1930);

        CardObject info1940 = new CardObject(String.format(datePrefix, resources.getString(R.string.dates1940)), null,
                "", "", false, R.drawable.cell_dates_1940_s, mPosition);
        info1940.setId(Long.parseLong(resources.getString(R.string.dates1940)));
        infos.add(info1940);

        CardObject info1950 = new CardObject(String.format(datePrefix, resources.getString(R.string.dates1950)), null,
                "", "", false, R.drawable.cell_dates_1950_s, mPosition);
        info1950.setId(Long.parseLong(resources.getString(R.string.dates1950)));
        infos.add(info1950);

        CardObject info1960 = new CardObject(String.format(datePrefix, resources.getString(R.string.dates1960)), null,
                "", "", false, R.drawable.cell_dates_1960_s, mPosition);
        info1960.setId(Long.parseLong(resources.getString(R.string.dates1960)));
        infos.add(info1960);

        CardObject info1970 = new CardObject(String.format(datePrefix, resources.getString(R.string.dates1970)), null,
                "", "", false, R.drawable.cell_dates_1970_s, mPosition);
        info1970.setId(Long.parseLong(resources.getString(R.string.dates1970)));
        infos.add(info1970);

        CardObject info1980 = new CardObject(String.format(datePrefix, resources.getString(R.string.dates1980)), null,
                "", "", false, R.drawable.cell_dates_1980_s, mPosition);
        info1980.setId(Long.parseLong(resources.getString(R.string.dates1980)));
        infos.add(info1980);

        CardObject info1990 = new CardObject(String.format(datePrefix, resources.getString(R.string.dates1990)), null,
                "", "", false, R.drawable.cell_dates_1990_s, mPosition);
        info1990.setId(Long.parseLong(resources.getString(R.string.dates1990)));
        infos.add(info1990);

        CardObject info2000 = new CardObject(String.format(datePrefix, resources.getString(R.string.dates2000)), null,
                "", "", false, R.drawable.cell_dates_2000_s, mPosition);
        info2000.setId(Long.parseLong(resources.getString(R.string.dates2000)));
        infos.add(info2000);

        // The last card differs from the rest: its title uses the dates2010HeaderTitle pattern and
        // its drawable lacks the _s suffix.
        CardObject info2010 = new CardObject(String.format(
                resources.getString(R.string.dates2010HeaderTitle), resources.getString(R.string.dates2010)), null,
                "", "", false, R.drawable.cell_dates_2010, mPosition);
        info2010.setId(Long.parseLong(resources.getString(R.string.dates2010)));
        infos.add(info2010);
    }
}
