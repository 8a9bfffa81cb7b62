/*
 * Shows one exhibit's text in a two-page pager: page 0 holds its description and any other
 * position its transcript, both in the same inflated layout. Each page view is added to the
 * container and returned as its own key, so isViewFromObject compares the view with that key and
 * destroyItem simply removes it.
 */
package com.torvatec.museum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.datalayer.model.Exhibit;

/**
 * ViewPager Adapter used to load the Description and Full audio transcript views
 * for an Exhibit
 */
public class DescriptionTranscriptAdapter extends PagerAdapter {
  static final int PAGE_COUNT = 2;
  private final Exhibit mExhibit;
  private final Context mContext;
  /**
   * Indexed by page position without a range check, so it must keep exactly PAGE_COUNT entries in
   * page order.
   */
  private static final int[] tabTitles = new int[]{R.string.description, R.string.full_audio_transcript};

  public DescriptionTranscriptAdapter(Context context, Exhibit exhibit) {
    mExhibit = exhibit;
    mContext = context;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // attachToRoot is false because the page is added to the container below.
    ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.fragment_exhibit_viewpager,
      container, false);
    //If it is the first item load show Description, if is the second show Full Audio Transcript
    if (position == 0) {
      ((TextView) layout.findViewById(R.id.description_transcript)).setText(mExhibit.getDescription());
    } else {
      ((TextView) layout.findViewById(R.id.description_transcript)).setText(mExhibit.getTranscript());
    }
    container.addView(layout);
    return layout;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view.equals(object);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mContext.getString(tabTitles[position]);
  }

  @Override
  public int getCount() {
    return PAGE_COUNT;
  }
}
