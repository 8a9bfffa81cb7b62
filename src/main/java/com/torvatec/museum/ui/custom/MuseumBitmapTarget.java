/*
 * Glide target that puts a loaded bitmap into an image view and marks that view as loaded with a
 * tag.
 */
package com.torvatec.museum.ui.custom;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide bitmap target that keeps its own reference to the image view and can release it.
 */
public class MuseumBitmapTarget extends BitmapImageViewTarget {

    ImageView mImageView;

    public MuseumBitmapTarget(ImageView view) {
        super(view);
        this.mImageView = view;
    }

    @SuppressWarnings("unused")
    public void setImageView(ImageView view) {
        this.mImageView = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> bitmapGlideAnimation) {
        super.onResourceReady(resource, bitmapGlideAnimation);
        if (mImageView != null) {
            mImageView.setImageBitmap(resource);
            // Tags the view under its own id with true; Android requires that key to be a resource
            // id, so a view without one makes setTag throw IllegalArgumentException.
            mImageView.setTag(mImageView.getId(), true);
        }
    }

    /**
     * After this, later results reach only the superclass's own view reference.
     */
    public void destroyImageView() {
        if (mImageView != null) {
            mImageView.setImageBitmap(null);
            mImageView = null;
        }
    }
}
