/*
 * Describes one tab: its title, a fragment type code (1 locations, 2 categories, 3 dates) and the
 * TabContentInfo entries shown in it. It is Parcelable. writeToParcel writes the title, the type
 * and a typed array of TabContentInfo, and the Parcel constructor reads them back in the same
 * order.
 */
package com.torvatec.museum.datalayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A model class for a tab fragment's information
 */

public class TabFragmentInfo implements Parcelable {
    public static final Parcelable.Creator<TabFragmentInfo> CREATOR = new Parcelable.Creator<TabFragmentInfo>() {
        @Override
        public TabFragmentInfo createFromParcel(Parcel source) {
            return new TabFragmentInfo(source);
        }

        @Override
        public TabFragmentInfo[] newArray(int size) {
            return new TabFragmentInfo[size];
        }
    };
    /**
     * Values for fragmentType. The constructor stores any int without checking it against these.
     */
    public static final int TAB_LOCATIONS_FRAGMENT = 1;
    public static final int TAB_CATEGORIES_FRAGMENT = 2;
    public static final int TAB_DATES_FRAGMENT = 3;
    private String tabTitle;
    private int fragmentType;
    private TabContentInfo[] tabContentInfo;

    public TabFragmentInfo(String tabTitle, int fragmentType, TabContentInfo[] tabContentInfo) {
        this.tabTitle = tabTitle;
        this.fragmentType = fragmentType;
        this.tabContentInfo = tabContentInfo;
    }

    /**
     * Reads tabTitle, fragmentType and the tab contents, in the order writeToParcel writes them.
     */
    private TabFragmentInfo(Parcel in) {
        this.tabTitle = in.readString();
        this.fragmentType = in.readInt();
        // createTypedArray rebuilds each element through TabContentInfo.CREATOR, matching
        // writeTypedArray; a null array written there reads back as null.
        this.tabContentInfo = in.createTypedArray(TabContentInfo.CREATOR);
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public TabContentInfo[] getTabContentInfo() {
        return tabContentInfo;
    }

    /**
     * Stores the given array reference directly, so later changes to that array show through
     * getTabContentInfo.
     */
    public void setTabContentInfo(TabContentInfo[] tabContentInfo) {
        this.tabContentInfo = tabContentInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tabTitle);
        dest.writeInt(this.fragmentType);
        // flags are passed on to each element's writeToParcel; the array length is written first
        // so the reader knows how many elements to create.
        dest.writeTypedArray(this.tabContentInfo, flags);
    }

}
