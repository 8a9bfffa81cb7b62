package com.torvatec.museum.datalayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class for tab content in tabs DATE or CATEGORIES
 */

public class TabContentInfo implements Parcelable {
    public static final Parcelable.Creator<TabContentInfo> CREATOR = new Parcelable.Creator<TabContentInfo>() {
        @Override
        public TabContentInfo createFromParcel(Parcel source) {
            return new TabContentInfo(source);
        }

        @Override
        public TabContentInfo[] newArray(int size) {
            return new TabContentInfo[size];
        }
    };
    /**
     * Holds the data for one section of the DATE or CATEGORIES tab. Nothing here is read from the
     * feed.
     */
    private String sectionTitle;
    private int imageURL;
    private boolean showBottomSection;
    private boolean isDateTabContent;
    private boolean isCategoriesTabContent;

    /**
     * Create a TabContentInfo
     *
     * @param sectionTitle        title for this tabInfo
     * @param imageURL            top banner image
     * @param showBottomSection   whether the bottom section is shown in this tabInfo
     * @param isDateTabContent    whether the tab content belongs to the date tab
     * @param isCategoryContent   whether the tab content belongs to the categories tab
     */
    public TabContentInfo(String sectionTitle, int imageURL, boolean showBottomSection, boolean isDateTabContent, boolean isCategoryContent) {
        // The date and categories flags are set independently, and nothing stops both being true.
        this.sectionTitle = sectionTitle;
        this.imageURL = imageURL;
        this.showBottomSection = showBottomSection;
        this.isDateTabContent = isDateTabContent;
        this.isCategoriesTabContent = isCategoryContent;
    }

    /**
     * Create a TabContentInfo that does not belong to the date tab
     *
     * @param sectionTitle        title for this tabInfo
     * @param imageURL            top banner image
     * @param showBottomSection   whether the bottom section is shown in this tabInfo
     * @param isCategoryContent   whether the tab content belongs to the categories tab
     */
    public TabContentInfo(String sectionTitle, int imageURL, boolean showBottomSection, boolean isCategoryContent) {
        this.sectionTitle = sectionTitle;
        this.imageURL = imageURL;
        this.showBottomSection = showBottomSection;
        this.isDateTabContent = false;
        this.isCategoriesTabContent = isCategoryContent;
    }

    /**
     * Reads sectionTitle, imageURL and the three flags, the same order writeToParcel writes them;
     * both sides must stay in step.
     */
    protected TabContentInfo(Parcel in) {
        this.sectionTitle = in.readString();
        this.imageURL = in.readInt();
        this.showBottomSection = in.readByte() != 0;
        this.isDateTabContent = in.readByte() != 0;
        this.isCategoriesTabContent = in.readByte() != 0;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public int getImageURL() {
        return imageURL;
    }

    public void setImageURL(int imageURL) {
        this.imageURL = imageURL;
    }

    public boolean isShowBottomSection() {
        return showBottomSection;
    }

    public void setShowBottomSection(boolean showBottomSection) {
        this.showBottomSection = showBottomSection;
    }

    public boolean isDateTabContent() {
        return isDateTabContent;
    }

    public boolean isCategoriesTabContent() {
        return isCategoriesTabContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes sectionTitle, imageURL and the three flags, matching the order the Parcel constructor
     * reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sectionTitle);
        dest.writeInt(this.imageURL);
        dest.writeByte((byte) (this.showBottomSection ? 1 : 0));
        dest.writeByte((byte) (this.isDateTabContent ? 1 : 0));
        dest.writeByte((byte) (this.isCategoriesTabContent ? 1 : 0));
    }
}
