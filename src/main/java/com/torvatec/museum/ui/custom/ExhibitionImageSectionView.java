/*
 * A vertical item view for an exhibition card. It inflates its layout into itself and keeps
 * references to the child views. setData fills the title, the left and right texts and the picture
 * from a CardObject, and sets whether the extra-info row and the coming-soon label are visible. A
 * non-null image URL takes priority over the card's drawable resource. Every one of these elements
 * is set on each call, in both branches, so giving the view a new card leaves nothing from the
 * previous one. The last card passed in is kept and returned by getCardObject.
 */
package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.datalayer.model.CardObject;
import com.torvatec.museum.utils.ImageUtils;

public class ExhibitionImageSectionView extends LinearLayout {

    private ImageView mainPicture;
    private TextView mainTitle;
    private LinearLayout mainExtraInfo;
    private Context mContext;
    private TextView mRightText;
    private TextView mLeftText;
    private TextView mComingSoonText;

    private CardObject mObjectRendered;

    public ExhibitionImageSectionView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ExhibitionImageSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        // inflate with attachToRoot true returns this view itself, so the view passed to
        // init(view) is this layout, and it does not matter whether lookups go through view or
        // through this.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.exhibition_recyclerview_item, this, true);
        init(view);
    }

    private void init(View view) {
        // VERTICAL orientation is set after inflation and stacks the inflated children top to
        // bottom inside this LinearLayout.
        setOrientation(VERTICAL);
        mainPicture = (ImageView) view.findViewById(R.id.main_pic);
        mainTitle = (TextView) view.findViewById(R.id.main_txt);
        mainExtraInfo = (LinearLayout) findViewById(R.id.layoutExtra);
        mRightText = (TextView) findViewById(R.id.txtRightInfo);
        mLeftText = (TextView) findViewById(R.id.txtLeftInfo);
        mComingSoonText = (TextView) findViewById(R.id.txtComingSoon);
    }

    public void setData(final CardObject object) {
        // The card is stored before the fields are filled, so getCardObject returns the card now
        // shown even while its image is still loading.
        mObjectRendered = object;
        mainTitle.setText(mObjectRendered.getTitle());
        mRightText.setText(mObjectRendered.getTxtRight());
        mLeftText.setText(mObjectRendered.getTxtLeft());

        // With no image URL the drawable shows at once. Otherwise Glide shows the teaser
        // placeholder until the remote image arrives.
        if (mObjectRendered.getImage() == null) {
            mainPicture.setImageResource(object.getImageResource());
        } else {
            ImageUtils.loadImageWithGlideForExhibitContent(mContext, mObjectRendered.getImage(), mainPicture, R.drawable.teaser_placeholder);
        }

        // The extra-info row is set in both directions too.
        if (mObjectRendered.isHasBottom()) {
            mainExtraInfo.setVisibility(VISIBLE);
        } else {
            mainExtraInfo.setVisibility(GONE);
        }

        // The coming-soon label is hidden or shown on each call for the same reason as the
        // extra-info row.
        if (mObjectRendered.isHasComingSoon()) {
            mComingSoonText.setVisibility(VISIBLE);
        } else {
            mComingSoonText.setVisibility(GONE);
        }
    }

    public CardObject getCardObject() {
        return mObjectRendered;
    }
}
