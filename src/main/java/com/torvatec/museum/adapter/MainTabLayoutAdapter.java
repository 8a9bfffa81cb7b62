/*
 * Supplies three main tab pages, locations, categories and dates, each a MainTabPage built for its
 * position and used as its own key.
 */
package com.torvatec.museum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torvatec.museum.R;
import com.torvatec.museum.ui.custom.MainTabPage;

public class MainTabLayoutAdapter extends PagerAdapter {
  /**
   * Its order sets the tab titles and the position each MainTabPage is created with; getCount
   * follows its length.
   */
  private int[] mTitles = {R.string.tab_locations, R.string.tab_categories, R.string.tab_dates};
  private Context mContext;

  public MainTabLayoutAdapter(Context context) {
    mContext = context;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    MainTabPage mainTabPage = new MainTabPage(mContext, position);
    container.addView(mainTabPage);
    return mainTabPage;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mContext.getString(mTitles[position]);
  }

  @Override
  public int getCount() {
    return mTitles.length;
  }
}
