package com.torvatec.museum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torvatec.museum.R;
import com.torvatec.museum.utils.ImageUtils;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager Adapter used to load Images in Gallery View
 */
public class ImageGalleryAdapter extends PagerAdapter {
  private Context mContext;
  private LayoutInflater mLayoutInflater;
  private List<String> mUrlImages;
  // Resource of image for current decade.
  private int mDecadeResourceId;

  public ImageGalleryAdapter(Context context, List<String> urlImages, int decadeResourceId) {
    mUrlImages = new ArrayList<>(urlImages);
    mDecadeResourceId = decadeResourceId;
    mContext = context;
    //In order to instantiate the item is necessary get a LayoutInflater from SystemService
    mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // A nonzero decade resource switches to single-page mode with one decade image. Zero means the
    // URL list is used.
    if (mDecadeResourceId == 0) {
      return mUrlImages.size();
    }
    return 1;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public View instantiateItem(ViewGroup container, int position) {
    View view = mLayoutInflater.inflate(R.layout.image_gallery_item, container, false);
    PhotoView image = (PhotoView) view.findViewById(R.id.image_gallery);
    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

    if (mDecadeResourceId == 0) {
      ImageUtils.loadImageWithGlide(mContext, mUrlImages.get(position), image, progressBar);
    } else {
      // Decade mode ignores the position. The progress bar is not passed to this load, so it is
      // hidden right away.
      int decadeImageId = ImageUtils.getDecadeContentImageId(mContext, mDecadeResourceId);
      ImageUtils.loadImageWithGlide(mContext, decadeImageId, image);
      progressBar.setVisibility(View.GONE);
    }

    // Touch listener that does not consume the touch events.
    image.setOnTouchListener((v, event) -> false);

    container.addView(view);
    return view;
  }

  /**
   * Method that updates Data passed to this adapter and notifies
   * about the change of dataset
   * @param imageUrl Urls of the new images.
   * @param decadeResourceId resource of current decade background
   */
  public void setData(List<String> imageUrl, int decadeResourceId) {
    mUrlImages = new ArrayList<>(imageUrl);
    mDecadeResourceId = decadeResourceId;
    notifyDataSetChanged();
  }

  /**
   * Returns a String representation of image Url for particular position in adapter
   * @param position of item in adapter dataset
   * @return String representation of resource image Id. Or string representation of
   * image url
   */
  public String getImageUrlForItem(int position) {
    String item;
    if (mDecadeResourceId == 0) {
      item = mUrlImages.get(position);
      // Only the file name after the last '/' is kept; for example, ".../img/a.jpg" gives "a.jpg".
      // A URL with no '/' is returned whole, since -1 + 1 is 0.
      item = item.substring(item.lastIndexOf('/') + 1);
    } else {
      // In decade mode every position gives the resource id as decimal text.
      item = Integer.toString(mDecadeResourceId);
    }
    return item;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
