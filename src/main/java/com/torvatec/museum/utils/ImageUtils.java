/*
 * Defers Glide image loads until a view is about to draw, so each request can be sized to the
 * view's measured width and height. Every method registers a one-shot pre-draw listener that
 * removes itself, builds the request, and skips the size override when a dimension is zero. URL
 * loads carry a signature from the shared lastModifiedDate, so setting a new value makes cached
 * copies of the same URL miss and reload; resource-id loads carry no signature. The PhotoView
 * loads also attach zoom handling that tells the gallery activity to show or hide its scene.
 */
package com.torvatec.museum.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvatec.museum.R;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.ui.custom.MuseumBitmapTarget;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

/**
 * Utility class for secondary image loading.
 */
public class ImageUtils {

    /**
     * This is an absolute tolerance, so it only works for values near magnitude 1. Around 1000,
     * adjacent floats are already about 0.00006 apart, more than this, so only exactly equal
     * values pass there.
     */
    private static final float EPSILON = 0.000001f;
    /**
     * Starts null and is static, so one value applies to every URL load across the app until it is
     * replaced.
     */
    private static String lastModifiedDate;

    private ImageUtils() {
    }

    /**
     * Load an image from url with target as MuseumBitmapTarget class, it use the img width and height for the request.
     * @param context The context.
     * @param url The image url.
     * @param imageView The image view.
     * @param placeHolderDrawable The placeholder id.
     * @param target The MuseumBitmapTarget class.
     */
    public static void loadImageWithGlide(final Context context, final String url, final ImageView imageView, final int placeHolderDrawable,
                                          final MuseumBitmapTarget target) {
        // The view may not be laid out yet when this runs; waiting for pre-draw lets the measured
        // sizes be read.
        imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Exactly at API 21 both this line and the animated branch below run.
                        // Below 21 the placeholder is set here directly, because the non-animated
                        // branch passes no placeholder to Glide.
                        if (android.os.Build.VERSION.SDK_INT <= 21) {
                            imageView.setImageResource(placeHolderDrawable);
                        }
                        // Pre-draw fires before every frame, so the listener removes itself at
                        // once to load only one time.
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (android.os.Build.VERSION.SDK_INT >= 21) {
                            // Both dimensions must be non-zero to override. For example, a view
                            // measured at 0 by 300 loads without an override.
                            if (imageView.getMeasuredHeight() != 0 && imageView.getMeasuredWidth() != 0) {
                                Glide.with(context)
                                        .load(url)
                                        .asBitmap()
                                        .signature(new StringSignature(lastModifiedDate))
                                        .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                                        .placeholder(placeHolderDrawable)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .animate(R.anim.abc_fade_in)
                                        .into(target);
                            } else {
                                Glide.with(context)
                                        .load(url)
                                        .asBitmap()
                                        .signature(new StringSignature(lastModifiedDate))
                                        .placeholder(placeHolderDrawable)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .animate(R.anim.abc_fade_in)
                                        .into(target);
                            }
                        } else { // No transition
                            // No placeholder or fade on this path; the view shows the resource set
                            // above until the bitmap arrives.
                            if (imageView.getMeasuredHeight() != 0 && imageView.getMeasuredWidth() != 0) {
                                Glide.with(context)
                                        .load(url)
                                        .asBitmap()
                                        .signature(new StringSignature(lastModifiedDate))
                                        .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(target);
                            } else {
                                Glide.with(context)
                                        .load(url)
                                        .asBitmap()
                                        .signature(new StringSignature(lastModifiedDate))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(target);
                            }
                        }
                        // Returning true lets the current frame go ahead and draw.
                        return true;
                    }
                }
        );
    }

    /**
     * Load an image from resource id with target as MuseumBitmapTarget class, it use the img width and height for the request.
     * @param context The context.
     * @param resourceId The image resource id.
     * @param imageView The image view.
     * @param target The MuseumBitmapTarget class.
     */
    public static void loadImageWithGlide(final Context context, final int resourceId, final ImageView imageView,
                                          final MuseumBitmapTarget target) {
        imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Unlike the other overloads, this one sets no disk-cache strategy,
                        // placeholder or animation on any API level.
                        BitmapRequestBuilder request = Glide.with(context)
                                .load(resourceId)
                                .asBitmap();
                        if(imageView.getMeasuredWidth() > 0 && imageView.getMeasuredHeight() > 0) {
                            request = request.override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                        }
                        request.into(target);
                        return true;
                    }
                }
        );
    }

    /**
     * Load an image from resource id with target as MuseumBitmapTarget class, it use the img width and height for the request.
     * @param context The context.
     * @param resourceId The image resource id.
     * @param imageView The image view.
     * @param placeHolderDrawable The placeholder id.
     * @param target The MuseumBitmapTarget class.
     */
    public static void loadImageWithGlide(final Context context, final int resourceId, final ImageView imageView, final int placeHolderDrawable,
                                          final MuseumBitmapTarget target) {
        imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // API 21 and up fade the bitmap in; older levels load with no animation.
                        // Neither branch passes a placeholder to Glide.
                        if (android.os.Build.VERSION.SDK_INT >= 21) {
                            if (imageView.getMeasuredHeight() != 0 && imageView.getMeasuredWidth() != 0) {
                                Glide.with(context)
                                        .load(resourceId)
                                        .asBitmap()
                                        .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .animate(R.anim.abc_fade_in)
                                        .into(target);
                            } else {
                                Glide.with(context)
                                        .load(resourceId)
                                        .asBitmap()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .animate(R.anim.abc_fade_in)
                                        .into(target);
                            }
                        } else { // No transition.
                            if (imageView.getMeasuredHeight() != 0 && imageView.getMeasuredWidth() != 0) {
                                Glide.with(context)
                                        .load(resourceId)
                                        .asBitmap()
                                        .override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight())
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(target);
                            } else {
                                Glide.with(context)
                                        .load(resourceId)
                                        .asBitmap()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(target);
                            }
                        }
                        return true;
                    }
                }
        );
    }

    /**
     * Load an image from url in a PhotoView.
     * @param context The context.
     * @param url The image url.
     * @param photoView The PhotoView.
     * @param progressBar The progressbar to update on loading.
     */
    public static void loadImageWithGlide(final Context context, final String url, final PhotoView photoView,
                                          final ProgressBar progressBar) {
        photoView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The bar is shown before the request starts and hidden in both listener
                        // callbacks below, so it disappears whether the load succeeds or fails.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            // SRC_IN keeps the drawable's shape and replaces its colour with
                            // white.
                            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, android.R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                        }

                        // The signature ties the cached bitmap to the current lastModifiedDate,
                        // read when the view first draws, not when this method was called.
                        BitmapRequestBuilder request = Glide.with(context)
                                .load(url)
                                .asBitmap()
                                .signature(new StringSignature(lastModifiedDate));

                        if(photoView.getMeasuredWidth() > 0 && photoView.getMeasuredHeight() > 0) {
                            request = request.override(photoView.getMeasuredWidth(), photoView.getMeasuredHeight());
                        }

                        request.diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .listener(new RequestListener<String, Bitmap>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                        // Returning false leaves failure handling to Glide's
                                        // default. The progress bar is hidden on failure too.
                                        if (progressBar != null) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        if (progressBar != null) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        // Returning false lets Glide go on to call the target's
                                        // onResourceReady below, so the bitmap is still set.
                                        return false;
                                    }
                                })
                                .into(new ViewTarget<PhotoView, Bitmap>(photoView) {
                                    @Override
                                    public void onResourceReady(final Bitmap bitmap, GlideAnimation glideAnimation) {
                                        PhotoView photo = this.view;
                                        photo.setImageBitmap(bitmap);
                                        // A new attacher is made each time a bitmap is delivered.
                                        // The scale listener reads the attacher's current scale,
                                        // not the callback argument: below 1.5 the scene is shown,
                                        // from 1.5 up it is hidden. Pinching to 2.0 hides it, and
                                        // zooming back to 1.2 shows it again.
                                        final PhotoViewAttacher mAttacher = new PhotoViewAttacher(photo);
                                        // The context must be an ImageGalleryActivity, or the cast
                                        // throws ClassCastException at the first scale change.
                                        final Context galleryContext = context;
                                        mAttacher.setOnScaleChangeListener((scale, focusX, focusY) -> {
                                            if (mAttacher.getScale() < 1.5) {
                                                ((ImageGalleryActivity) galleryContext).showScene();
                                            } else {
                                                ((ImageGalleryActivity) galleryContext).hideScene();
                                            }
                                        });
                                    }
                                });
                        return true;
                    }
                }
        );
    }

    /**
     * Load an image from resource id in a PhotoView.
     * @param context The context.
     * @param resourceId The image res id.
     * @param photoView The PhotoView.
     */
    public static void loadImageWithGlide(final Context context, final int resourceId, final PhotoView photoView) {
        photoView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // No progress bar, signature or cache strategy here. Resource ids do not
                        // change with lastModifiedDate.
                        BitmapRequestBuilder request = Glide.with(context)
                                .load(resourceId)
                                .asBitmap();

                        if(photoView.getMeasuredWidth() > 0 && photoView.getMeasuredHeight() > 0) {
                            request = request.override(photoView.getMeasuredWidth(), photoView.getMeasuredHeight());
                        }

                        request.into(
                                new ViewTarget<PhotoView, Bitmap>(photoView) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                                        PhotoView photo = this.view;
                                        photo.setImageBitmap(bitmap);
                                        final PhotoViewAttacher mAttacher = new PhotoViewAttacher(photo);
                                        final Context galleryContext = context;
                                        mAttacher.setOnScaleChangeListener((scale, focusX, focusY) -> {
                                            // Same zoom threshold as the URL overload: below 1.5
                                            // the scene is shown, otherwise it is hidden.
                                            if (mAttacher.getScale() < 1.5) {
                                                ((ImageGalleryActivity) galleryContext).showScene();
                                            } else {
                                                ((ImageGalleryActivity) galleryContext).hideScene();
                                            }
                                        });
                                    }
                                }
                        );
                        return true;
                    }
                }
        );
    }

    /**
     * Loads an image for the exhibit content with crossFade and use image width and height.
     * @param context The context.
     * @param url The image url.
     * @param imageView The image view.
     * @param placeHolderDrawable The placeholder id.
     */
    public static void loadImageWithGlideForExhibitContent(final Context context, final String url, final ImageView imageView,
                                                           final int placeHolderDrawable) {
        imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                        // A drawable request rather than a bitmap one, so crossFade is available
                        // and the image loads straight into the ImageView instead of a custom
                        // target.
                        DrawableRequestBuilder request = Glide.with(context)
                                .load(url)
                                .signature(new StringSignature(lastModifiedDate));

                        if(imageView.getMeasuredWidth() > 0 && imageView.getMeasuredHeight() > 0) {
                                request = request.override(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                        }

                        if(android.os.Build.VERSION.SDK_INT >= 21) {
                            // Crops to fill the view. The placeholder shows until a 1000 ms
                            // cross-fade replaces it. Below API 21 there is neither a placeholder
                            // nor a fade.
                            request
                                    .centerCrop()
                                    .placeholder(placeHolderDrawable)
                                    .crossFade(1 * 1000)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(imageView);
                        } else {
                            request
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(imageView);
                        }

                        return true;
                    }
                }
        );
    }

    /**
     * Calc to know if two floats are equal.
     * @param firstFloat The first float value.
     * @param secondFloat The second float value.
     * @return If the two floats are equal.
     */
    public static boolean floatsAreEqual(float firstFloat, float secondFloat) {
        // The comparison is strict, so a difference of exactly EPSILON counts as unequal.
        return Math.abs(firstFloat - secondFloat) < EPSILON;
    }

    /**
     * Last modified date setter.
     * @param lastModifiedDate The date to set.
     */
    public static void setLastModifiedDate(String lastModifiedDate) {
        // Every pending load picks up the new value, because each signature is read inside its
        // pre-draw callback, even for loads requested before this call.
        ImageUtils.lastModifiedDate = lastModifiedDate;
    }

    /**
     * Gets the content image id from decade.
     * @param context The context.
     * @param decadeId The id.
     * @return The image drawable id.
     */
    public static int getDecadeContentImageId(final Context context, final int decadeId) {
        // For example, decadeId 1970 gives the name content_image_dates_1970s. getIdentifier
        // returns 0 when no drawable has that name.
        String completeDate = "content_image_dates_" + decadeId + "s";
        return context.getResources().getIdentifier(completeDate, "drawable", context.getPackageName());
    }
}
