/*
 * Stand-in for the io.codetail circular reveal library, which no registry serves. It hands the
 * animation on to the platform's android.view.ViewAnimationUtils.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Wraps a platform circular reveal Animator built from the given centre and radii, passing each
 * call straight to it; reverse builds a new one with the radii swapped, without this one's
 * listeners, duration or interpolator.
 */
public class SupportAnimator {

    private final Animator mAnimator;
    private final View mView;
    private final int mCenterX;
    private final int mCenterY;
    private final float mStartRadius;
    private final float mEndRadius;

    SupportAnimator(View view, int centerX, int centerY, float startRadius, float endRadius) {
        mView = view;
        mCenterX = centerX;
        mCenterY = centerY;
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        mAnimator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                startRadius, endRadius);
    }

    /**
     * Returns a new animator that runs the same circle back, from the end radius to the start.
     */
    public SupportAnimator reverse() {
        return new SupportAnimator(mView, mCenterX, mCenterY, mEndRadius, mStartRadius);
    }

    public void addListener(final AnimatorListener listener) {
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    public void cancel() {
        mAnimator.cancel();
    }

    public void setInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void setDuration(int duration) {
        mAnimator.setDuration(duration);
    }

    public void start() {
        mAnimator.start();
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }
}
