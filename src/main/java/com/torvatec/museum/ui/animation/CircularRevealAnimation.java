package com.torvatec.museum.ui.animation;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Location;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.custom.MarkerImageView;
import com.torvatec.museum.ui.fragment.FindFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

/**
 * Reveals mView with a circle that grows from the point where mOriginView is tapped, and hides it
 * again on the next tap. A null mAnimator means the view is hidden and idle.
 */
public class CircularRevealAnimation {

    // Divisor converting map coordinates to image coordinates
    private static final float SCALE_FACTOR = 2.4658203F;

    private DataManager mDataManager;
    private MarkerImageView mMarkerImageView;
    private FindFragment mFindFragment;
    private int mTopOffset;
    private Activity mActivity;
    private View mView;
    private View mOriginView;
    private ImageButton mFragmentButton;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private SupportAnimator mAnimator;

    /**
     * Constructor, receives the view to animate, the view from which to initiate
     * the animation and the button that closes the find section.
     * The top offset is the height of the status bar.
     *
     * @param context      The fragment activity
     * @param view         View to animate
     * @param originView   View from which to start the animation
     * @param fragmentButton Button that creates the FindFragment
     */
    public CircularRevealAnimation(Activity context, View view, View originView, ImageButton fragmentButton) {
        mActivity = context;
        mView = view;
        mOriginView = originView;
        mFragmentButton = fragmentButton;
        // Raw touch coordinates include the status bar, so the reveal centre is shifted up by its
        // height.
        mTopOffset = calculateTopOffset();
        mDataManager = DataManager.getInstance();
        setUpClickListener();
    }

    /**
     * Constructor, receives the view to animate, the view from which to initiate
     * the animation, the marker image view and the panel layout. The top offset is 0.
     *
     * @param context             The fragment activity
     * @param view                View to animate
     * @param originView          View from which to start the animation
     * @param markerImageView     The marker image view inside the dragview
     * @param slidingUpPanelLayout panel layout that contains the DragView and
     *                            which is disabled touch at the moment of animation start
     */
    public CircularRevealAnimation(Activity context, View view, View originView, MarkerImageView markerImageView, SlidingUpPanelLayout slidingUpPanelLayout) {
        mActivity = context;
        mView = view;
        mOriginView = originView;
        mMarkerImageView = markerImageView;
        mSlidingUpPanelLayout = slidingUpPanelLayout;
        // The raw touch y is used unchanged in this variant.
        mTopOffset = 0;
        mDataManager = DataManager.getInstance();
        setUpClickListener();
    }

    /**
     * Set the fragment so that we can receive its callback
     *
     * @param findFragment FindFragment instance
     */
    public void setFindFragment(FindFragment findFragment) {
        mFindFragment = findFragment;
    }

    private void setUpClickListener() {
        // Every touch on the origin view goes through setUpCircularReveal, which only acts on
        // ACTION_UP.
        mOriginView.setOnTouchListener((view, motionEvent) -> setUpCircularReveal(motionEvent));

        if (mFragmentButton != null) {
            mFragmentButton.setOnClickListener((View view) -> mActivity.onBackPressed());
        }
    }

    /**
     * Set up everything needed for the animation from scratch.
     */
    private boolean setUpCircularReveal(MotionEvent motionEvent) {

        //Only start animation when the user taps
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // A finished animator is reversed to hide the view. The reset listener clears it at
            // the end, so the next tap starts a fresh reveal.
            if (mAnimator != null && !mAnimator.isRunning()) {
                // If the reveal has finished and we press again, we reverse it
                mAnimator = mAnimator.reverse();
                mAnimator.addListener(new CircularResetAnimationListener());
            } else if (mAnimator != null) {
                // If the animation is still running, we cancel the animator
                mAnimator.cancel();
                // A tap during a running animation only cancels it; no new animation is started.
                return false;
            } else {
                int x = (int) motionEvent.getRawX();
                // Reveal coordinates are relative to mView, so the status bar height is removed
                // from the raw screen y.
                int y = ((int) motionEvent.getRawY()) - mTopOffset; // top offset translation

                // Using the view's diagonal as radius makes the circle cover the whole view from
                // any start point; 300x400 gives 500.
                float finalRadius = hypo(mView.getWidth(), mView.getHeight());
                mAnimator =
                        ViewAnimationUtils
                                .createCircularReveal(mView, x, y, 0, finalRadius);
                mAnimator.addListener(new CircularRevealAnimationListener());
            }
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Same 500 ms as reverseAnimation, so showing and hiding take equal time.
            mAnimator.setDuration(500);
            mAnimator.start();

        }
        // Returning false leaves the touch unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    /**
     * Gets the marker coordinates of the exhibit location and converts them
     * to the coordinates in the Android image, so it can be centered.
     *
     * @param exhibitLocation Marker coordinates
     * @return correct PointF coordinates of current location
     */
    private PointF getAndroidCoordinates(Location exhibitLocation) {
        // Map coordinates are divided by SCALE_FACTOR and rounded to whole image pixels; 2466
        // becomes 1000.
        float x = Math.round(exhibitLocation.getMapXcoord()/SCALE_FACTOR);
        float y = Math.round(exhibitLocation.getMapYcoord()/SCALE_FACTOR);

        return new PointF(x, y);
    }

    /**
     * Reverses the circular reveal animation, hiding the views again.
     */
    private void reverseAnimation(boolean refreshFindFragment) {
        // The animator is only reversed once it has finished; while it is running it is just
        // cancelled.
        if (mAnimator != null && !mAnimator.isRunning()) {
            mAnimator = mAnimator.reverse();
            mAnimator.addListener(new CircularReverseAnimationListener(refreshFindFragment));
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.setDuration(500);
            mAnimator.start();
        } else if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /**
     * Reverses the circular reveal animation, hiding the views again. Enables touch events in panel.
     */
    public void reverseCircularReveal(boolean refreshFindFragment) {
        reverseAnimation(refreshFindFragment);
        if (mSlidingUpPanelLayout != null) {
            // Touch is enabled again even if the reverse did not start, because the reveal
            // listener disabled it.
            mSlidingUpPanelLayout.setTouchEnabled(true);
        }
    }

    /**
     * Calculates the height of the notification bar.
     *
     * @return Notification bar height in pixels, or 0 if unavailable
     */
    private int getNotificationBarHeight() {
        int notiBarHeight = 0;
        int resourceId = mActivity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, so the height stays 0.
        if (resourceId > 0) {
            notiBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return notiBarHeight;
    }

    /**
     * Calculates the top offset.
     *
     * @return Top offset in pixels
     */
    private int calculateTopOffset() {
        return getNotificationBarHeight();
    }

    /**
     * Calculates the hypotenuse.
     *
     * @param x The width of the right angle triangle
     * @param y The height of the right angle triangle
     * @return Hypo
     */
    private float hypo(int x, int y) {
        return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    /**
     * Checks whether the Animator is null.
     *
     * @return true if mAnimator is null
     */
    public boolean isAnimatorNull() {
        return mAnimator == null;
    }

    /**
     * Gets the Animator instance.
     *
     * @return SupportAnimator
     */
    public SupportAnimator getAnimator() {
        return mAnimator;
    }

    /**
     * Sets the Animator instance.
     *
     * @param animator Animator
     */
    public void setAnimator(SupportAnimator animator) {
        mAnimator = animator;
    }

    /**
     * Shows the view as the reveal starts and blocks panel dragging while the reveal is on screen.
     */
    private class CircularRevealAnimationListener implements SupportAnimator.AnimatorListener {

        @Override
        public void onAnimationStart() {
            mView.setVisibility(View.VISIBLE);
            if (mSlidingUpPanelLayout != null) {
                mSlidingUpPanelLayout.setTouchEnabled(false);
            }
        }

        @Override
        public void onAnimationEnd() {
            // Zooming only happens once the marker image reports ready. The main player location
            // is used while the panel is expanded, otherwise the current exhibit.
            if (mMarkerImageView != null && mMarkerImageView.isReady()) {
                float currentScale = mMarkerImageView.getMaxScale();
                Location currentLocation;
                if(((MainActivity) mActivity).isPanelExpanded()){
                    currentLocation = mDataManager.getMainPlayerExhibitLocation();
                } else {
                    currentLocation = mDataManager.getCurrentExhibitLocation();
                }
                if(currentLocation != null) {
                    PointF center = getAndroidCoordinates(currentLocation);
                    mMarkerImageView.setPin(center);
                    // Pins the exhibit, then zooms to the maximum scale centred on it over 750 ms.
                    mMarkerImageView.animateScaleAndCenter(currentScale, center).withDuration(750).start();
                }
            }
        }

        @Override
        public void onAnimationCancel() {
        }

        @Override
        public void onAnimationRepeat() {
        }
    }

    private class CircularReverseAnimationListener implements SupportAnimator.AnimatorListener {

        private boolean mRefreshFindFragment;

        CircularReverseAnimationListener(boolean refreshFindFragment) {
            mRefreshFindFragment = refreshFindFragment;
        }

        @Override
        public void onAnimationStart() {
            // hide keyboard, if open, at the start of the animation.
            View currentFocusedView = mActivity.getCurrentFocus();
            // Without a focused view there is no window token to hide the keyboard from.
            if (currentFocusedView != null) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            }
        }

        @Override
        public void onAnimationEnd() {
            // Clearing the animator makes the next tap start a new reveal from the new touch
            // point.
            mAnimator = null;
            mView.setVisibility(View.INVISIBLE);
            if (mFindFragment != null && mRefreshFindFragment) {
                mFindFragment.findSectionClosed();
            }
            // Only the variant built with a fragment button restores the find button.
            if (mFragmentButton != null) {
                ((MainActivity) mActivity).restoreFindButton();
            }
        }

        @Override
        public void onAnimationCancel() {

        }

        @Override
        public void onAnimationRepeat() {

        }

    }

    /**
     * Used when the user taps the revealed view. It only hides the view, clears the animator and
     * lets the panel take touches again, without hiding the keyboard, calling back the fragment or
     * restoring the button.
     */
    private class CircularResetAnimationListener implements SupportAnimator.AnimatorListener {

        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd() {
            mAnimator = null;
            mView.setVisibility(View.INVISIBLE);
            if (mSlidingUpPanelLayout != null) {
                mSlidingUpPanelLayout.setTouchEnabled(true);
            }
        }

        @Override
        public void onAnimationCancel() {

        }

        @Override
        public void onAnimationRepeat() {

        }

    }
}
