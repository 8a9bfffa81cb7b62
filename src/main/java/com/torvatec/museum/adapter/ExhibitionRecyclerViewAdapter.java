/*
 * Binds a mixed list of category, exhibition and date cards, where each card's type is both its
 * view type and its binding branch. Category and exhibition rows wrap an
 * ExhibitionImageSectionView in a CardView; date rows split the card title into separate digit
 * views and load an optional image through a pooled target. A click listener set once when the row
 * is created reads the row's current id and opens the matching details fragment.
 */
package com.torvatec.museum.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.CardObject;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.ui.custom.ExhibitionImageSectionView;
import com.torvatec.museum.ui.custom.MuseumBitmapTarget;
import com.torvatec.museum.ui.fragment.ExhibitionDetailsFragment;
import com.torvatec.museum.utils.FragmentUtils;
import com.torvatec.museum.utils.ImageUtils;
import com.torvatec.museum.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView Adapter used to load the category, exhibition and date cards.
 */
public class ExhibitionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<CardObject> mContents;
  private Context mContext;

  public ExhibitionRecyclerViewAdapter(Context context, List<CardObject> contents) {
    // Copied, so onDetachedFromRecyclerView can clear it without touching the caller's list.
    mContents = new ArrayList<>(contents);
    mContext = context;
  }

  @Override
  public int getItemCount() {
    return mContents.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // viewType 2: dates
    if (viewType == MuseumConstants.DATES_TAB_CONTENT) {
      final CardView v = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.dates_content, parent, false);
      /**In order to register the FragmentId with the item of Adapter is necessary
       assign the viewType to the entire row and pass in another parameter to the method*/
      loadExhibitionsDetailFragment(v, viewType);
      return new DatesViewHolder(v);
    }
    final CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibition_or_category_content, parent, false);
    // The section view is read back as child 0 during binding and in the click handler.
    cv.addView(new ExhibitionImageSectionView(mContext));
    /**In order to register the FragmentId with the item of Adapter is necessary
     assign the viewType to the entire row and pass in another parameter to the method*/
    loadExhibitionsDetailFragment(cv, viewType);
    return new RecyclerView.ViewHolder(cv) {
    };
  }

  /**
   * @param view     Main view
   * @param viewType Adapter item viewType
   *                 Opens the ExhibitionDetailsFragment on click
   *                 by passing as parameters the viewType and the item Id.
   */
  private void loadExhibitionsDetailFragment(View view, final int viewType) {
    // Below Lollipop the CardView gets square corners.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      ((CardView) view).setRadius(0);
    }

    // The id is read when the row is clicked, not when it is created, so a recycled row opens the
    // item it currently shows.
    view.setOnClickListener(clickedView -> {
      ExhibitionDetailsFragment exhibitionDetailsFragment = null;
      if (viewType != MuseumConstants.DATES_TAB_CONTENT) {
        final ExhibitionImageSectionView exhibitionImageSectionView = (ExhibitionImageSectionView)
          ((CardView) clickedView).getChildAt(0);
        exhibitionDetailsFragment = ExhibitionDetailsFragment.newInstance(viewType,
          exhibitionImageSectionView.getCardObject().getId());
      } else {
        // Date rows carry their id as a Long tag set in setUpDatesTabContent.
        exhibitionDetailsFragment = ExhibitionDetailsFragment.newInstance(viewType,
          (Long) clickedView.getTag());
      }
      FragmentUtils.addNewFragment(mContext, R.id.container,
        exhibitionDetailsFragment, "ExhibitionDetailsFragment");
    });
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (mContents.get(position).getType() == MuseumConstants.EXHIBITIONS_TAB_CONTENT) {
      ViewGroup cvParent = (CardView) (holder.itemView);
      ExhibitionImageSectionView exhibitionImageSectionView = (ExhibitionImageSectionView) cvParent.getChildAt(0);
      exhibitionImageSectionView.setData(mContents.get(position));
    } else if (mContents.get(position).getType() == MuseumConstants.CATEGORIES_TAB_CONTENT) {
      ViewGroup cvParent = (CardView) (holder.itemView);
      ExhibitionImageSectionView exhibitionImageSectionView = (ExhibitionImageSectionView) cvParent.getChildAt(0);
      // The stored CardObject is changed in place, so each later bind strips periods from the
      // already stripped title.
      mContents.get(position).setTitle(StringUtils.removePeriod(mContents.get(position).getTitle()));
      exhibitionImageSectionView.setData(mContents.get(position));
    } else {
      setUpDatesTabContent(holder, position);
    }
  }

  /**
   * Puts one title character in each digit view, so the title needs at least four characters.
   * Example: for "1910", the first and third characters are "1", so digit one gets the special end
   * margin and digits two and three get their special pair, while digit five is cleared because
   * the title has only four characters.
   */
  private void setUpDatesTabContent(RecyclerView.ViewHolder holder, int position) {
    final DatesViewHolder datesViewHolder = (DatesViewHolder) holder;
    final String title = mContents.get(position).getTitle();
    datesViewHolder.txtDigitOne.setText(String.valueOf(title.charAt(0)));
    final ViewGroup.MarginLayoutParams marginLayoutParamsOne = (ViewGroup.MarginLayoutParams)
      datesViewHolder.txtDigitOne.getLayoutParams();

    int txtMarginEnd = (int) mContext.getResources().getDimension(R.dimen.dates_titles_margin_end);
    // A leading "1" gets its own end margin instead of the default one.
    if ("1".equals(datesViewHolder.txtDigitOne.getText().toString())) {
      txtMarginEnd = (int) mContext.getResources().getDimension(R.dimen.dates_titles_margin_end_special);
    }
    marginLayoutParamsOne.setMarginEnd(txtMarginEnd);
    datesViewHolder.txtDigitTwo.setText(String.valueOf(title.charAt(1)));
    datesViewHolder.txtDigitThree.setText(String.valueOf(title.charAt(2)));
    final ViewGroup.MarginLayoutParams marginLayoutParamsThree = (ViewGroup.MarginLayoutParams)
      datesViewHolder.txtDigitThree.getLayoutParams();

    final ViewGroup.MarginLayoutParams marginLayoutParamsTwo = (ViewGroup.MarginLayoutParams)
      datesViewHolder.txtDigitTwo.getLayoutParams();

    if ("1".equals(datesViewHolder.txtDigitThree.getText().toString())) {
      int txtThreeMarginEnd = (int) mContext.getResources().getDimension(R.dimen.dates_titles_margin_end_three_special);
      marginLayoutParamsTwo.setMarginEnd((int) mContext.getResources().getDimension(R.dimen.dates_titles_margin_end_two_special));
      marginLayoutParamsThree.setMarginEnd(txtThreeMarginEnd);
    } else {
      int txtThreeMarginEnd = (int) mContext.getResources().getDimension(R.dimen.dates_titles_margin_end);
      marginLayoutParamsTwo.setMarginEnd(txtThreeMarginEnd);
      marginLayoutParamsThree.setMarginEnd(txtThreeMarginEnd);
    }

    datesViewHolder.txtDigitFour.setText(String.valueOf(title.charAt(3)));

    // The fifth character is optional; clearing the view keeps a recycled row from showing an old
    // digit.
    if (title.length() > 4) {
      datesViewHolder.txtDigitFive.setText(String.valueOf(title.charAt(4)));
    } else {
      datesViewHolder.txtDigitFive.setText("");
    }

    // The sixth digit view is only written when the device's display language matches
    // LANGUAGE_GERMAN, and only for titles longer than five characters without a "+".
    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase(MuseumConstants.LANGUAGE_GERMAN)) {
      if (!title.contains("+") && title.length() > 5) {
        datesViewHolder.txtDigitSix.setText(String.valueOf(title.charAt(5)));
      } else {
        datesViewHolder.txtDigitSix.setText("");
      }
    }
    // An image resource of -1 means the card has no image, and nothing is loaded.
    if (mContents.get(position).getImageResource() != -1) {
      // The constructor already takes a target from the pool, so this only fills one in when it is
      // null.
      if (datesViewHolder.target == null) {
        datesViewHolder.target =
          DataManager.getInstance().getMediumTargetFromPool(datesViewHolder.car);
      }
      // The target is pointed at this row's image view before Glide loads into it.
      datesViewHolder.target.setImageView(datesViewHolder.car);
      ImageUtils.loadImageWithGlide(holder.itemView.getContext(),
        mContents.get(position).getImageResource(),
        datesViewHolder.car, R.drawable.content_image_placeholder, datesViewHolder.target);
    }
    datesViewHolder.itemView.setTag(Long.valueOf(mContents.get(position).getId()));
  }

  @Override
  public int getItemViewType(int position) {
    // The card type doubles as the view type, so onCreateViewHolder picks the dates layout for
    // date cards.
    return mContents.get(position).getType();
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    // Afterwards the adapter has no list or context, so it cannot be attached again.
    mContents.clear();
    mContents = null;
    mContext = null;
  }

  /**
   * ViewHolder class with the dates view elements
   */
  public static class DatesViewHolder extends RecyclerView.ViewHolder {
    TextView txtDigitOne;
    TextView txtDigitTwo;
    TextView txtDigitThree;
    TextView txtDigitFour;
    TextView txtDigitFive;
    TextView txtDigitSix;
    /**
     * A medium target taken from the pool when the holder is built and reused on each bind.
     */
    MuseumBitmapTarget target;
    final ImageView car;

    public DatesViewHolder(View theView) {
      super(theView);
      txtDigitOne = (TextView) theView.findViewById(R.id.digitOne);
      txtDigitTwo = (TextView) theView.findViewById(R.id.digitTwo);
      txtDigitThree = (TextView) theView.findViewById(R.id.digitThree);
      txtDigitFour = (TextView) theView.findViewById(R.id.digitFour);
      txtDigitFive = (TextView) theView.findViewById(R.id.digitFive);
      txtDigitSix = (TextView) theView.findViewById(R.id.digitSix);
      car = (ImageView) theView.findViewById(R.id.date_car);
      target = DataManager.getInstance().getMediumTargetFromPool(car);
    }
  }


}
