/*
 * Shows the three find pages, exhibit code, map and keyword, as FindPage views created for their
 * position. The page count and titles both come from the same title array. Destroying a page
 * removes it and unregisters the pager container from the application-wide bus.
 */
package com.torvatec.museum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torvatec.museum.R;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.ui.custom.FindPage;

/**
 * ViewPager Adapter that loads the find tabs: exhibit code, map and keyword
 */
public class FindPagerAdapter extends PagerAdapter {
  private Context mContext;
  /**
   * Order matters: each index is the position passed to FindPage and also the title shown for that
   * tab.
   */
  private int[] tabTitles = {R.string.exhibit_code, R.string.map, R.string.keyword};

  public FindPagerAdapter(Context context) {
    mContext = context;
  }

  @Override
  public int getCount() {
    return tabTitles.length;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    FindPage findPage = new FindPage(mContext, position);
    container.addView(findPage);
    return findPage;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mContext.getString(tabTitles[position]);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
    // Runs on every page destroyed, not only the last one.
    MuseumApplication.museumApplicationBus.unregister(container);
  }
}
