/*
 * Lists search results, with header rows between groups of exhibits, and opens an exhibit's detail
 * section when a row is tapped. Headers and exhibits share one list of Exhibit objects;
 * getItemViewType picks the row type from isHeader, and view holder creation and binding both
 * switch on that type. Exhibit rows show title, description and a thumbnail loaded through a
 * MuseumBitmapTarget taken from the DataManager pool. The adapter records these targets so that
 * clearResources can hand them back when the list is done. A tap reports analytics through the
 * Tracker singleton, hides the keyboard and then navigates.
 */
package com.torvatec.museum.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Exhibit;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.custom.MuseumBitmapTarget;
import com.torvatec.museum.utils.FragmentUtils;
import com.torvatec.museum.utils.ImageUtils;
import com.torvatec.museum.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds header rows and exhibit rows together in display order; the list is read directly and
     * never copied.
     */
    private List<Exhibit> mExhibits;
    private static final String TAG = "SearchRecyclerAdapter";

    /**
     * Row types returned by getItemViewType and switched on when holders are created and bound.
     */
    private static final int TYPE_EXHIBIT = 0;
    private static final int TYPE_HEADER = 1;

    /**
     * Targets given to holders from the DataManager pool, recorded so clearResources can return
     * them.
     */
    private List<MuseumBitmapTarget> mTargets;
    private Context mContext;

    private Tracker mTracker;

    /**
     * mContext is cast to MainActivity when a row is tapped, so it has to be that activity.
     */
    public SearchRecyclerViewAdapter(List<Exhibit> dataSource, Context context) {
        mExhibits = dataSource;
        mTargets = new ArrayList<>();
        mContext = context;
        mTracker = Tracker.getInstance();
    }

    /**
     * Only swaps the list reference and sends no change notification, so the caller must notify
     * the adapter afterwards for the rows to update.
     */
    public void setData(List<Exhibit> dataSource) {
        mExhibits = dataSource;
    }

    @Override
    public int getItemCount() {
        return mExhibits.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case TYPE_EXHIBIT:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exhibition_details_audio_list_items, parent, false);
                viewHolder = new SearchViewHolder(view);
                break;
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_card,
                        parent, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;
            // getItemViewType only returns the two known types, so this branch is reached only if
            // another type is introduced without a matching case.
            default:
                Log.e(TAG, "Incorrect viewType: " + viewType);
                viewHolder = null;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and exhibit rows are looked up the same way; a header's Exhibit supplies its text
        // through getExhibitionName.
        Exhibit exhibit = mExhibits.get(position);
        switch (holder.getItemViewType()) {
            case TYPE_EXHIBIT:
                setUpExhibit(exhibit, holder);
                break;
            case TYPE_HEADER:
                ((HeaderViewHolder)holder).headerDate.setText(StringUtils.removePeriod(exhibit.getExhibitionName()));
                break;
            default:
                Log.e(TAG, "Incorrect viewType: " + holder.getItemViewType());
        }
    }

    /**
     * Fills an exhibit row; text, current-exhibit marker, image and click listener are all set on
     * each bind because RecyclerView reuses holders across positions.
     */
    private void setUpExhibit(Exhibit exhibit, RecyclerView.ViewHolder holder) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        viewHolder.title.setText(StringUtils.removePeriod(exhibit.getTitle()));
        String exhibitDescription = DataManager.getInstance().getExhibitListDescription(exhibit);
        viewHolder.description.setText(StringUtils.removePeriod(exhibitDescription));
        // Dims the image and marks the current exhibit
        if (DataManager.getInstance().getCurrentExhibitSystemId().equals(exhibit.getSystemID())) {
            viewHolder.currentExhibit.setVisibility(View.VISIBLE);
            viewHolder.image.setAlpha(0.5f);
        } else {
            // Undoes the marker and the half alpha for a row that showed the current exhibit
            // before it was recycled.
            viewHolder.currentExhibit.setVisibility(View.GONE);
            viewHolder.image.setAlpha(1.0f);
        }
        // Only rows with a thumbnail use a pooled target.
        if (exhibit.getThumbnailImage() != null) {
            if (!mTargets.contains(viewHolder.target)) {
                mTargets.add(viewHolder.target);
            }
            // A holder takes a target from the pool on its first bind with a thumbnail and keeps
            // it for later binds, so each holder draws on the pool at most once.
            if (viewHolder.target == null) {
                viewHolder.target = DataManager.getInstance().getSmallTargetFromPool(viewHolder.image);
                mTargets.add(viewHolder.target);
            }
            // The target is pointed at this holder's ImageView before each load, then ImageUtils
            // loads the thumbnail with 0 as the placeholder argument and this target as receiver.
            viewHolder.target.setImageView(viewHolder.image);
            ImageUtils.loadImageWithGlide(MuseumApplication.getContext(),
                    exhibit.getThumbnailImage(), viewHolder.image, 0,viewHolder.target);
        } else {
            // A recycled holder drops the picture of the exhibit it showed before.
            viewHolder.image.setImageDrawable(null);
        }
        // Set anew on each bind so the listener captures the exhibit this row now shows.
        viewHolder.exhibit.setOnClickListener(v -> {
            onExhibitClicked(exhibit);
        });
    }

    // Callback when the exhibit has been clicked on
    private void onExhibitClicked(Exhibit exhibit) {

        // evar10 is sent whenever event5,event6 or afterSearch_event5,event6 is triggered
        // evar9 is set to the name of the exhibition the exhibit belongs to
        mTracker.trackSection(AdbData.VAR_KEY_EXHIBIT_NAME, exhibit.getTitle());

        // Chooses the analytics event by whether the find section is open: outside it the plain
        // exhibit-seen event is sent, inside it the after-search event plus the owning
        // exhibition's title as third-level section name.
        if (!FragmentUtils.findSectionOpen(mContext)) {
            //we passed to exhibit detail section from other ways
            mTracker.registerEvent(new Event(AdbData.EXHIBIT_SEEN_EVENT));
        } else {
            // from find we passed to exhibit detail section
            mTracker.registerEvent(new Event(AdbData.EXHIBIT_SEEN_AFTER_SEARCH_EVENT));
            // The owning exhibition is found from the exhibit's system id.
            String exhibitionName = DataManager.getInstance().getExhibitionByExhibitId(exhibit.getSystemID()).getTitle();
            mTracker.trackSection(AdbData.VAR_KEY_THIRD_LEVEL_SECTION_NAME, exhibitionName);
        }

        //this is needed to track correctly where the exhibit content of the detail page comes from
        mTracker.setExhibitSeenAfterSearch(true);

        //close keyboard
        View v = ((MainActivity) mContext).getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so that step is
        // skipped.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) (MuseumApplication.getContext())
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Navigation runs last, after all tracking calls and the keyboard step.
        FragmentUtils.openExhibitDetailSection(mContext, exhibit);
    }

    /**
     * Decided by the isHeader flag of the entry at this position; for example entries [header,
     * exhibit, exhibit] give types 1, 0, 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (mExhibits.get(position).isHeader()) {
            return TYPE_HEADER;
        } else {
            return TYPE_EXHIBIT;
        }
    }

    /**
     * Holds the views of an exhibit row plus its pooled target, which starts null and is assigned
     * by setUpExhibit on the first bind with a thumbnail.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {

        FrameLayout exhibit;
        ImageView image;
        TextView description;
        TextView title;
        ImageView currentExhibit;
        MuseumBitmapTarget target;

        SearchViewHolder(View itemView) {
            super(itemView);
            exhibit = (FrameLayout) itemView.findViewById(R.id.exhibit_player_layout);
            image = (ImageView) itemView.findViewById(R.id.exhibit_picture);
            target = null;
            title = (TextView) itemView.findViewById(R.id.exhibit_title);
            description = (TextView) itemView.findViewById(R.id.exhibit_description);
            currentExhibit = (ImageView) itemView.findViewById(R.id.current_exhibit);
        }
    }

    /**
     * Header row holding only the text view that shows the group name.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerDate;

        HeaderViewHolder(View headerView) {
            super(headerView);
            headerDate = (TextView) itemView.findViewById(R.id.date_header);
        }
    }

    /**
     * Returns every recorded target to the DataManager pool and empties the record, so a second
     * call returns nothing.
     */
    public void clearResources() {
        for (MuseumBitmapTarget target : mTargets) {
            DataManager.getInstance().returnSmallTargetToPool(target);
        }
        mTargets.clear();
    }
}
