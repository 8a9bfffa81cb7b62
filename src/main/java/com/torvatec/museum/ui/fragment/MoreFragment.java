/*
 * Builds the entries of the More menu from the museum root object and shows them in a vertical
 * RecyclerView. updateContent runs once from onCreateView with null and again for each
 * backend-change event on the application bus, which the fragment joins in onResume and leaves in
 * onDestroy. Each run makes a fresh list and a new adapter: two header rows, one row per general
 * information section with its localized title, English title and content, and a terms-of-use row
 * that is added only when the device country is China's. setOriginView prepares the circular
 * reveal animation that animateClosing reverses, and a plain counter is kept through its
 * increment, decrement and getter methods.
 */
package com.torvatec.museum.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.torvatec.museum.R;
import com.torvatec.museum.adapter.MoreRecyclerAdapter;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.General;
import com.torvatec.museum.datalayer.model.MoreItem;
import com.torvatec.museum.datalayer.model.Museum;
import com.torvatec.museum.datalayer.model.TextLinkImage;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.logging.MintLoggingConstants;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.ui.activity.EntryActivity;
import com.torvatec.museum.ui.animation.CircularRevealAnimation;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * MoreFragment extends Fragment and shows the list of MoreItems.
 */
public class MoreFragment extends Fragment {

	private View mView;

	private RecyclerView mRecyclerView;

	private ImageButton mFragmentMoreButton;

	/**
	 * Created in setOriginView; animateClosing uses it, so setOriginView has to be called before
	 * animateClosing or that call fails on null.
	 */
	private CircularRevealAnimation mCircularRevealAnimation;

	/**
	 * Changed only by callers through the increment and decrement methods; nothing here keeps it
	 * from going below zero.
	 */
	private int mChildrenCount = 0;

    private boolean mRegistered;


	/**
	 * Uses mView and mFragmentMoreButton, so it must run after onCreateView; called earlier, the
	 * animation would get null views.
	 */
	public void setOriginView(View originView) {
		mCircularRevealAnimation = new CircularRevealAnimation(getActivity(),
				mView, originView, mFragmentMoreButton);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/* Get the views from the fragment_more.xml layout */
		mView = inflater.inflate(R.layout.fragment_more, container, false);

		mRecyclerView = (RecyclerView) mView.findViewById(R.id.more_recycler_view);

        // A linear layout manager lays the rows out as a single vertical list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);

		mFragmentMoreButton = (ImageButton) mView.findViewById(R.id.fragment_more_button);

		// Fills the list straight away; mView is already set, so updateContent does not return
		// early.
		updateContent(null);

		return mView;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();

        mFragmentMoreButton = null;
        mCircularRevealAnimation = null;
        // The recycler view is emptied while the field still holds it; only then is the reference
        // dropped.
        mRecyclerView.removeAllViews();
        mRecyclerView = null;
        ((ViewGroup) mView).removeAllViews();
        mView = null;

		// Leaving the bus stops backend-change events from reaching this destroyed fragment.
		if (mRegistered) {
            MuseumApplication.museumApplicationBus.unregister(this);
            mRegistered = false;
        }
    }

	public void animateClosing() {
		mCircularRevealAnimation.reverseCircularReveal(false);
	}

	public void decrementChildren() {
		--mChildrenCount;
	}

	public void incrementChildrenCount() {
		++mChildrenCount;
	}

	public int getChildrenCount() {
		return mChildrenCount;
	}

	@Subscribe
	public void updateContent(EventBackendInfoHasChanged event) {

		// Events can arrive before the view is created or after onDestroy has cleared mView; the
		// list is not rebuilt then.
		if (mView == null) {
			return;
		}

        Museum museum = DataManager.getInstance().getRootObject();

        // Without the root object the list cannot be built, so an error is logged and the app goes
        // back to EntryActivity while the current activity finishes; the return keeps the code
        // below from using the null museum.
        if (museum == null) {
            Mint.logEvent(MintLoggingConstants.NULL_MUSEUM_OBJECT, MintLogLevel.Error, MintLoggingConstants.BACK_END_DATA_CHANGED, "MoreFragment: Museum object is null");

            // Finish the activity and return to EntryActivity
            Intent i = new Intent(getActivity(), EntryActivity.class);
            getActivity().startActivity(i);
            getActivity().finish();
            return;
        }

		// Supplies one content object per section; each is passed to its row as it is, null
		// included.
		General general = museum.getGeneral();

        List<MoreItem> moreItems = new ArrayList<>();

        List<MoreItem> languageSelection = new ArrayList<>();

        String link = null;

        for (String language : getResources().getStringArray(R.array.language_array)) {
			languageSelection.add(new MoreItem(-1, language, null, MuseumConstants.MORE_ITEM_ROW, null, link));
		}

        // Get the resources used
		String visitorInformation = getString(R.string.more_visitor_information);

		link = null;

		// Header rows have id -1, the MORE_ITEM_HEADER type and no English title or content,
		// unlike section rows.
		moreItems.add(new MoreItem(-1, visitorInformation, null, MuseumConstants.MORE_ITEM_HEADER, null, link));

		String openingHours = getString(R.string.opening_hours);

		String openingHoursEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.OPENING_HOURS);

		TextLinkImage openingHoursTextLinkImage = general.getOpeningHours();

        // Each section row pairs the localized title from resources with the English title that
        // MuseumConstants gives for the same id, the row type, and that section's content from
        // general; the order of these adds is the order on screen.
        moreItems.add(new MoreItem(MuseumConstants.OPENING_HOURS, openingHours, openingHoursEN, MuseumConstants.MORE_ITEM_ROW, null,
				openingHoursTextLinkImage));

		String entryPrices = getString(R.string.more_entry_prices);

		String entryPricesEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.PRICES);

		TextLinkImage entryPricesTextLinkImage = general.getPrices();

        moreItems.add(new MoreItem(MuseumConstants.PRICES, entryPrices, entryPricesEN, MuseumConstants.MORE_ITEM_ROW, null,
				entryPricesTextLinkImage));

		String findDirections = getString(R.string.more_directions_and_parking);

		String findDirectionsEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.DIRECTION_PARKING);

		TextLinkImage findDirectionsLinkImage = general.getDirectionAndParking();

        moreItems.add(new MoreItem(MuseumConstants.DIRECTION_PARKING, findDirections, findDirectionsEN, MuseumConstants.MORE_ITEM_ROW,
				null, findDirectionsLinkImage));

		String transportation = getString(R.string.more_public_transportation);

		String transportationEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.PUBLIC_TRANSPORTATION);

		TextLinkImage transportationLinkImage = general
				.getPublicTransportation();

        moreItems.add(new MoreItem(MuseumConstants.PUBLIC_TRANSPORTATION, transportation, transportationEN, MuseumConstants.MORE_ITEM_ROW,
				null, transportationLinkImage));

		String disabledAccess = getString(R.string.more_disabled_access);

		String disabledAccessEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.ACCESSIBILITY);

		TextLinkImage disabledAccessLinkImage = general.getAccessibility();

        moreItems.add(new MoreItem(MuseumConstants.ACCESSIBILITY, disabledAccess, disabledAccessEN, MuseumConstants.MORE_ITEM_ROW,
				null, disabledAccessLinkImage));

		String guidedTours = getString(R.string.more_guided_tours);

		String guidedToursEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.GUIDED_TOURS);

		TextLinkImage guidedToursLinkImage = general.getGuidedTours();

        moreItems.add(new MoreItem(MuseumConstants.GUIDED_TOURS, guidedTours, guidedToursEN, MuseumConstants.MORE_ITEM_ROW,
				null, guidedToursLinkImage));

		String foodAndDrinks = getString(R.string.more_food_and_drinks);

		String foodAndDrinksEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.CAFE);

		TextLinkImage foodAndDrinksLinkImage = general.getCafe();

        moreItems.add(new MoreItem(MuseumConstants.CAFE, foodAndDrinks, foodAndDrinksEN, MuseumConstants.MORE_ITEM_ROW,
				null, foodAndDrinksLinkImage));

		String shop = getString(R.string.more_shop);

		String shopEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.SHOP);

		TextLinkImage shopLinkImage = general.getShop();

        moreItems
				.add(new MoreItem(MuseumConstants.SHOP, shop, shopEN, MuseumConstants.MORE_ITEM_ROW, null, shopLinkImage));

		String education = getString(R.string.more_education);

		String educationEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.EDUCATION);

		TextLinkImage educationLinkImage = general.getEducation();

        moreItems.add(new MoreItem(MuseumConstants.EDUCATION, education, educationEN, MuseumConstants.MORE_ITEM_ROW, null,
				educationLinkImage));

		String facilityBooking = getString(R.string.more_facility_booking);

		String facilityBookingEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.FACILITY_BOOKING);

		TextLinkImage facilityBookingLinkImage = general.getFacilityBooking();

        moreItems.add(new MoreItem(MuseumConstants.FACILITY_BOOKING, facilityBooking, facilityBookingEN, MuseumConstants.MORE_ITEM_ROW,
				null, facilityBookingLinkImage));

		String photography = getString(R.string.more_photography);

		String photographyEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.PHOTOGRAPHY);

		TextLinkImage photographyLinkImage = general.getPhotography();

        moreItems.add(new MoreItem(MuseumConstants.PHOTOGRAPHY, photography, photographyEN, MuseumConstants.MORE_ITEM_ROW,
				null, photographyLinkImage));

		String houseRules = getString(R.string.more_house_rules);

		String houseRulesEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.HOUSE_RULES);

		TextLinkImage houseRulesLinkImage = general.getHouseRules();

        moreItems.add(new MoreItem(MuseumConstants.HOUSE_RULES, houseRules, houseRulesEN, MuseumConstants.MORE_ITEM_ROW, null,
				houseRulesLinkImage));

		String contact = getString(R.string.more_contact);

		String contactEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.CONTACT);

		TextLinkImage contactLinkImage = general.getContact();


        moreItems.add(new MoreItem(MuseumConstants.CONTACT, contact, contactEN, MuseumConstants.MORE_ITEM_ROW, null,
				contactLinkImage));

		String other = getString(R.string.more_other);

		link = null;

		// The second header opens the closing group: imprint, data privacy and, in China only,
		// terms of use.
		moreItems.add(new MoreItem(-1, other, null, MuseumConstants.MORE_ITEM_HEADER, null, link));

		String imprint = getString(R.string.more_imprint);

		String imprintEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.IMPRINT);

		TextLinkImage imprintLinkImage = general.getImprint();

        moreItems.add(new MoreItem(MuseumConstants.IMPRINT, imprint, imprintEN, MuseumConstants.MORE_ITEM_ROW, null,
				imprintLinkImage));

		String dataPrivacy = getString(R.string.more_data_privacy);

		String dataPrivacyEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.DATA_PRIVACY);

		TextLinkImage dataPrivacyLinkImage = general.getDataPrivacy();

        moreItems.add(new MoreItem(MuseumConstants.DATA_PRIVACY, dataPrivacy, dataPrivacyEN, MuseumConstants.MORE_ITEM_ROW, null,
				dataPrivacyLinkImage));

        // Only the country part of the default locale is compared, so zh_CN and en_CN both add the
        // row while zh_TW does not.
        if (Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())) {
            String termsOfUse = getString(R.string.more_terms_of_use);

            String termsOfUseEN = MuseumConstants.getMoreItemTextEN(MuseumConstants.TERMS_AND_CONDITIONS);

            // Unlike the other rows, the terms row takes its body text from a string resource
            // rather than from the backend data.
            String termsOfUseText = getString(R.string.more_body_terms_of_use);

            moreItems.add(new MoreItem(MuseumConstants.TERMS_AND_CONDITIONS, termsOfUse, termsOfUseEN, MuseumConstants.MORE_ITEM_ROW, null,
                    termsOfUseText));
        }

        // A new adapter is built on every update and replaces the old one with its whole list,
        // rather than changing it in place.
        MoreRecyclerAdapter moreRecyclerAdapter = new MoreRecyclerAdapter(getActivity(), moreItems);

        mRecyclerView.setAdapter(moreRecyclerAdapter);
    }

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onResume()
	 */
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



    /**
     * Adds bottom space under the last adapter item only; for example, with 20 items and an offset
     * of 100, the item at position 19 gets a bottom inset of 100 and every other item gets none.
     */
    static class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
        private int mBottomOffset;

        public BottomOffsetDecoration(int bottomOffset) {
            this.mBottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int dataSize = state.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // The size check matters because getChildAdapterPosition returns -1 for a view without
            // an adapter position, and with 0 items dataSize - 1 is also -1, which would otherwise
            // match.
            if (dataSize > 0 && position == dataSize - 1) {
                outRect.set(0, 0, 0, mBottomOffset);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
