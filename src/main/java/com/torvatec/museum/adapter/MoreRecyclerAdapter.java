/*
 * Lists the More screen as header rows and clickable item rows chosen by each item's type. Both
 * layouts share one holder class. Tapping an item row increments the child count of the
 * MoreFragment in the activity's fragment_more slot and then adds a detail fragment for that item
 * into the reveal container.
 */
package com.torvatec.museum.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.datalayer.model.MoreItem;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.fragment.MoreDetailFragment;
import com.torvatec.museum.ui.fragment.MoreFragment;
import com.torvatec.museum.utils.FragmentUtils;

import java.util.List;

/**
 * RecyclerView Adapter used to load the More items
 */
public class MoreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<MoreItem> mMoreItems;
  private Activity mContext;

  public MoreRecyclerAdapter(Activity context, List<MoreItem> moreItems) {
    // The caller's list is stored as is, so changes to it need a notify call to show up.
    mMoreItems = moreItems;
    this.mContext = context;
  }

  @Override
  public int getItemCount() {
    return mMoreItems.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
    // Any type other than MORE_ITEM_ROW is laid out as a header.
    if (viewType == MuseumConstants.MORE_ITEM_ROW) {//when it is called per each item
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_row_parent, parent, false);
    } else {
      //when it is called per each header
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_row_header, parent, false);
    }
    // Views missing from the inflated layout are left null; only item rows use cardView.
    return new MoreViewHolder(view);
  }

  @Override
  public int getItemViewType(int position) {
    return mMoreItems.get(position).getType();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final MoreItem allMoreItems = mMoreItems.get(position);
    final MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
    moreViewHolder.moreItemText.setText(allMoreItems.getText());
    // Headers only get their text and no click listener.
    if (allMoreItems.getType() == MuseumConstants.MORE_ITEM_ROW) {
      moreViewHolder.cardView.setOnClickListener(view -> {
        // Increment children count in order to prepare incoming fragment
        FragmentManager fragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
        MoreFragment moreFragment = (MoreFragment) fragmentManager.findFragmentById(R.id.fragment_more);
        // The count is raised before the detail fragment is added.
        moreFragment.incrementChildrenCount();
        FragmentUtils.addNewFragment(mContext, R.id.reveal_more_fragment,
          MoreDetailFragment.newInstance(allMoreItems), "CollapsingToolbarFragment");
      });
    }
  }

  /**
   * MoreViewHolder class with view elements
   */
  public class MoreViewHolder extends RecyclerView.ViewHolder {
    final TextView moreItemText;
    final CardView cardView;
    final View headerView;
    final View moreItemDivider;

    public MoreViewHolder(View view) {
      super(view);
      moreItemText = (TextView) view.findViewById(R.id.more_item_text);
      cardView = (CardView) view.findViewById(R.id.more_item);
      headerView = view.findViewById(R.id.header_view);
      moreItemDivider = view.findViewById(R.id.more_item_divider);
    }
  }
}
