/*
 * Shows header images loaded by URL with Glide, drawing bitmap targets from the shared big-target
 * pool. A map from URL to target records which pooled targets are in use: instantiateItem reuses
 * or borrows one, destroyItem returns and forgets it, and clearResources returns all that remain.
 * Each page keeps its list index as a tag, so destroyItem can find its URL again.
 */
package com.torvatec.museum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvatec.museum.R;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.ui.custom.MuseumBitmapTarget;
import com.torvatec.museum.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ViewPager Adapter used to load a set of header images.
 */
public class HeaderImageViewPagerAdapter extends PagerAdapter {
  private Context mContext;
  private List<String> mContentImages;
  /**
   * Keyed by URL, so repeated URLs share one target.
   */
  private Map<String, MuseumBitmapTarget> targets;

  public HeaderImageViewPagerAdapter(Context context, List<String> contentImages) {
    mContext = context;
    mContentImages = new ArrayList<>();
    mContentImages = new ArrayList<>(contentImages);
    targets = new HashMap<>();
  }

  @Override
  public int getCount() {
    return mContentImages.size();
  }

  public void setData(List<String> contentImages) {
    mContentImages = new ArrayList<>(contentImages);
    notifyDataSetChanged();
  }

  @Override
  public int getItemPosition(Object object) {
    // Makes the pager rebuild every page after setData.
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.header_image,
      container, false);

    ImageView image = (ImageView) layout.findViewById(R.id.image);
    // Keep the position inside the current image list
    int cPosition = checkPosition(position);
    // Reuses the target already held for this URL, or borrows a new one bound to this page's image
    // view.
    MuseumBitmapTarget target =
      targets.get(mContentImages.get(cPosition)) == null
        ? DataManager.getInstance().getBigTargetFromPool(image) : targets.get(mContentImages.get(cPosition));
    targets.put(mContentImages.get(cPosition), target);
    ImageUtils.loadImageWithGlide(mContext, mContentImages.get(cPosition)
      , image, R.drawable.content_image_placeholder, target);

    // The clamped index lets destroyItem look up this page's URL.
    layout.setTag(cPosition);
    container.addView(layout);
    return layout;
  }

  /**
   * Returns any allocated targets to the target pool
   */
  public void clearResources() {
    // Call when the pager is discarded, so no borrowed target stays out of the pool.
    for (String key : targets.keySet()) {
      DataManager.getInstance().returnBigTargetToPool(targets.get(key));
    }
    targets.clear();
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    View layout = (View) object;
    container.removeView(layout);
    // The position is clamped again because setData may have shortened the list since this page
    // was created; an emptied list has no target to return.
    int cPosition = checkPosition((Integer) layout.getTag());
    if (cPosition >= 0 && targets.get(mContentImages.get(cPosition)) != null) {
      DataManager.getInstance().returnBigTargetToPool(targets.get(mContentImages.get(cPosition)));
      targets.remove(mContentImages.get(cPosition));
    }
  }

  /**
   * Steps down to the last valid index. Example: with 3 images, position 5 becomes 2; with an
   * empty list any position becomes -1, which destroyItem skips.
   */
  private int checkPosition(int position) {
    int cPosition = position;
    while (cPosition >= mContentImages.size()) {
      cPosition--;
    }
    return cPosition;
  }
}
