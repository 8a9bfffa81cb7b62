/*
 * Shows the museum map as a zoomable image that is opened and closed by a circular reveal
 * animation. onInflate reads whether the fragment sits inside the sliding panel, and that flag
 * picks the layout in onCreateView. The host must call setSlidingUpPanel before setOriginView,
 * since the panel is passed into the animation when it is built. onPause keeps the current
 * animator so animateClosing can reuse it, and the close button ends the map through the
 * activity's back handling.
 */
package com.torvatec.museum.ui.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvatec.museum.R;
import com.torvatec.museum.ui.animation.CircularRevealAnimation;
import com.torvatec.museum.ui.custom.MarkerImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.codetail.animation.SupportAnimator;

public class MapFragment extends Fragment {
    private CircularRevealAnimation mCircularRevealAnimation;
    private View mView;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    /**
     * Set only from XML attributes in onInflate; it stays false when the fragment is created in
     * code, which gives the main-container layout.
     */
    private boolean mInsideSlidingUpPanel;
    private SupportAnimator mAnimator;

    public void setOriginView(View origin) {
        // Must run after onCreateView, because the image view is looked up in the inflated map
        // layout.
        MarkerImageView imageView = (MarkerImageView) mView.findViewById(R.id.iv_photo);

        mCircularRevealAnimation = new CircularRevealAnimation(getActivity(), mView, origin, imageView, mSlidingUpPanelLayout);
    }

    public void setSlidingUpPanel(SlidingUpPanelLayout slidingUpPanelLayout) {
        mSlidingUpPanelLayout = slidingUpPanelLayout;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RevealMapFragment, 0, 0);

        try {
            // Index 0 is the first attribute of the RevealMapFragment styleable; when the
            // attribute is absent the value is false.
            mInsideSlidingUpPanel = a.getBoolean(0, false);
        } finally {
            // Recycling in finally releases the TypedArray even if reading throws.
            a.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSlidingUpPanelLayout = null;
        mCircularRevealAnimation = null;
        ((ViewGroup) mView).removeAllViews();
        mView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mInsideSlidingUpPanel) mView = inflater.inflate(R.layout.sliding_panel_zoomable_map, container, false);
        else mView = inflater.inflate(R.layout.main_container_zoomable_map, container, false);
        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) mView.findViewById(R.id.iv_photo);
        imageView.setImage(ImageSource.resource(R.drawable.map));
        // Closing goes through the activity's back handling rather than removing the fragment
        // here.
        mView.findViewById(R.id.map_close_button).setOnClickListener(v -> getActivity().onBackPressed());

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the animator on pause so animateClosing can restore it if the animation no longer
        // holds its own.
        if (mCircularRevealAnimation != null)
            mAnimator = mCircularRevealAnimation.getAnimator();
    }

    /**
     * Three cases: if the animation still has its animator, it is reversed; otherwise the animator
     * saved in onPause is restored and reversed; with neither, the view is just hidden with no
     * animation. setOriginView must have run first.
     */
    public void animateClosing() {
        if (!mCircularRevealAnimation.isAnimatorNull()) mCircularRevealAnimation.reverseCircularReveal(false);
        else if (mAnimator != null) {
            mCircularRevealAnimation.setAnimator(mAnimator);
            mCircularRevealAnimation.reverseCircularReveal(false);
        } else mView.setVisibility(View.INVISIBLE);
    }
}
