/*
 * Shows each news item as a clickable header card in a pager; a tap adds that item's detail
 * fragment to the container. Each page builds a CardObject from the item's uppercase title and
 * first content image. setData swaps in a new list and the pager rebuilds every page, while
 * destroyItem hands each header's image target back to the shared pool.
 */
package com.torvatec.museum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torvatec.museum.R;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.CardObject;
import com.torvatec.museum.datalayer.model.News;
import com.torvatec.museum.ui.custom.ExhibitionHeaderView;
import com.torvatec.museum.ui.fragment.NewsDetailFragment;
import com.torvatec.museum.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager Adapter used to load the ExhibitionNews
 */
public class ExhibitionNewsPagerAdapter extends PagerAdapter {

  private Context mContext;
  private List<News> mNews;

  public ExhibitionNewsPagerAdapter(Context context, List<News> newsItems) {
    mContext = context;
    // The list is copied, so later changes to the caller's list do not reach the pager until
    // setData is called.
    mNews = new ArrayList<>(newsItems);
  }

  public void setData(List<News> newsItems) {
    mNews = new ArrayList<>(newsItems);
    notifyDataSetChanged();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int i) {
    final ExhibitionHeaderView exhibitionHeaderView = new ExhibitionHeaderView(mContext);
    final News news = mNews.get(i);
    final String title = news.getTitleUppercase();
    // Only the first content image is used, so every news item needs at least one.
    final CardObject cardObject = new CardObject(title, news.getContentImages().get(0), "", "", true, 0, 0);
    exhibitionHeaderView.setData(cardObject);
    exhibitionHeaderView.setOnClickListener(view -> FragmentUtils.addNewFragment(mContext, R.id.container,
      NewsDetailFragment.newInstance(news), "NewsDetailFragment"));
    container.addView(exhibitionHeaderView);
    return exhibitionHeaderView;
  }

  @Override
  public int getItemPosition(Object object) {
    // Reporting every page as gone makes the pager rebuild all pages after setData instead of
    // keeping stale ones.
    return POSITION_NONE;
  }

  @Override
  public int getCount() {
    return mNews.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object view) {
    if (view instanceof ExhibitionHeaderView) {
      ExhibitionHeaderView exhibitionHeaderView = (ExhibitionHeaderView) view;
      // The header's target goes back to the big-target pool before the view is removed.
      DataManager.getInstance().returnBigTargetToPool(exhibitionHeaderView.getTarget());
    }
    container.removeView((View) view);
  }
}
