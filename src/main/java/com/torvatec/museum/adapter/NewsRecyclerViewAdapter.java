/*
 * Shows a list of news items as cards in a RecyclerView and opens a news detail screen when a card
 * is tapped. onBindViewHolder turns each News into a CardObject built from the uppercase title, a
 * date text from DateUtils and the teaser image. It hands that card together with the News to
 * NewsViewHolder.setData, which fills the card's views and sets the click handler. The adapter and
 * each holder keep the Context given at construction and use it for image loading and fragment
 * navigation.
 */
package com.torvatec.museum.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.datalayer.model.CardObject;
import com.torvatec.museum.datalayer.model.News;
import com.torvatec.museum.datalayer.utils.DateUtils;
import com.torvatec.museum.ui.custom.ExhibitionImageSectionView;
import com.torvatec.museum.ui.fragment.NewsDetailFragment;
import com.torvatec.museum.utils.FragmentUtils;
import com.torvatec.museum.utils.ImageUtils;

import java.util.List;

public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored as given, not copied; getItemCount and onBindViewHolder read it
     * directly, so it must not be null and changes to it only show after a notify call.
     */
    private List<News> mNewsLists;
    private Context mContext;
    private static final String TAG = "NewsRecyclerViewAdapter";

    public NewsRecyclerViewAdapter(List<News> newsList, Context context) {
        mNewsLists = newsList;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mNewsLists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root is cast to CardView, so the layout's root must be a CardView; passing
        // false leaves attaching the row to RecyclerView.
        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exhibition_or_category_content, parent, false);
        // Removes the card corner radius before API 21
        if (Build.VERSION.SDK_INT < 21) {
            v.setRadius(0);
        }
        // The ExhibitionImageSectionView is added once per created holder, not on each bind.
        v.addView(new ExhibitionImageSectionView(mContext));
        return new NewsViewHolder(v, mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        News news = mNewsLists.get(position);
        String mainTitle = news.getTitleUppercase();
        // The extra info text is derived from both the publication date and the end date.
        String mainExtraInfo = DateUtils.getNewsDate(news.getPublicationDate(), news.getEndDate());
        String imageResource = news.getTeaserImage();
        // A new CardObject is made on every bind, so no card state carries over when a holder is
        // recycled for another item.
        CardObject object = new CardObject(mainTitle, imageResource, "", mainExtraInfo, true, 0, 0);
        ((NewsViewHolder) holder).setData(object, news);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView mainTitle;
        private LinearLayout mainExtraInfo;
        private ImageView mainPicture;
        private TextView mRightText;
        private TextView mLeftText;
        private TextView mComingSoonText;
        private View mView;
        private CardObject mObjectRendered;
        private Context mContext;

        NewsViewHolder(View itemView, Context context) {
            super(itemView);
            mView = itemView;
            mainPicture = (ImageView) itemView.findViewById(R.id.main_pic);
            mainTitle = (TextView) itemView.findViewById(R.id.main_txt);
            mainExtraInfo = (LinearLayout) itemView.findViewById(R.id.layoutExtra);
            mRightText = (TextView) itemView.findViewById(R.id.txtRightInfo);
            mLeftText = (TextView) itemView.findViewById(R.id.txtLeftInfo);
            mComingSoonText = (TextView) itemView.findViewById(R.id.txtComingSoon);
            mContext = context;
        }

        public void setData(CardObject cardObject, News mNews) {
            mObjectRendered = cardObject;
            mainTitle.setText(mObjectRendered.getTitle());
            mRightText.setText(mObjectRendered.getTxtRight());
            mLeftText.setText(mObjectRendered.getTxtLeft());
            // Without an image URL the card falls back to a drawable resource id; otherwise
            // ImageUtils loads the URL and shows the teaser placeholder until it arrives.
            if (mObjectRendered.getImage() == null) {
                mainPicture.setImageResource(cardObject.getImageResource());
            } else {
                ImageUtils.loadImageWithGlideForExhibitContent(mContext, mObjectRendered.getImage(), mainPicture,
                        R.drawable.teaser_placeholder);
            }
            if (mObjectRendered.isHasBottom()) {
                mainExtraInfo.setVisibility(View.VISIBLE);
            }
            // The coming-soon label is set in both branches so a recycled holder does not keep the
            // label of a previous item.
            if (mObjectRendered.isHasComingSoon()) {
                mComingSoonText.setVisibility(View.VISIBLE);
            } else {
                mComingSoonText.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind and captures this bind's News, so tapping a
            // recycled row opens the item it now shows.
            mView.setOnClickListener(v -> {
                try {
                    // The detail fragment is added into the R.id.container view under the tag
                    // "NewsDetailFragment"; a ClassCastException raised on the way is only logged,
                    // and the tap then does nothing.
                    FragmentUtils.addNewFragment(mContext, R.id.container, NewsDetailFragment.newInstance(mNews), "NewsDetailFragment");
                } catch (ClassCastException e) {
                    Log.d(TAG, "Exception: " + e);
                }
            });
        }

    }
}
