/*
 * A header view that inflates its layout into itself when it is built and keeps the picture and
 * title views. Each setData call shows a card's title and loads the card's image, or a fixed
 * default header URL when the card has none. The image goes into the picture view through a bitmap
 * target taken from DataManager's big-target pool. getTarget exposes the most recent target; it is
 * null until setData has run.
 */
package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.CardObject;
import com.torvatec.museum.utils.ImageUtils;

public class ExhibitionHeaderView extends RelativeLayout {

    private ImageView mainPicture;
    private TextView mainTitle;
    private Context mContext;
    private MuseumBitmapTarget mTarget;

    public ExhibitionHeaderView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ExhibitionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        // With attachToRoot true, the inflated children become children of this RelativeLayout,
        // and the lookups in init(view) search that same tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.exhibit_header, this, true);
        init(view);
    }

    private void init(View view) {
        mainPicture = (ImageView) view.findViewById(R.id.header_main);
        mainTitle = (TextView) view.findViewById(R.id.header_text);
    }

    public void setData(final CardObject object) {
        String title = object.getTitle();
        String image = object.getImage();
        mainTitle.setText(title);
        String url = image != null ? image :
                "http://images.example/_common/_shared/events/img/default_header_1207x420.jpg";
        // Each call fetches a target from the pool and overwrites mTarget, so this view only keeps
        // a reference to the target from the latest setData call.
        mTarget = DataManager.getInstance().getBigTargetFromPool(mainPicture);
        ImageUtils.loadImageWithGlide(mContext, url, mainPicture,
                R.drawable.content_image_placeholder, mTarget);
    }

    public MuseumBitmapTarget getTarget() {
        return mTarget;
    }
}
