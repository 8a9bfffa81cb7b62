/*
 * Stand-in for PhotoView 2's attacher (see PhotoView in this folder); the served
 * uk.co.senab.photoview.PhotoViewAttacher does the zooming.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
