/*
 * Holds one news entry or event from the feed, mapped by Gson SerializedName keys, with isEvent
 * and isHighlight telling the kinds apart. It is Parcelable. writeToParcel writes the fields in a
 * fixed order, using marker bytes for the nullable system ID and image list, and the Parcel
 * constructor reads them back in that same order. Dates stay as the feed's strings.
 */
package com.torvatec.museum.datalayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Model class for News and Event entity.
 */

public class News implements Parcelable {

    /**
     * Rebuilds entries from a Parcel through the public Parcel constructor.
     */
    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
    /**
     * Boxed, so a missing ID stays null; the parcel format spends a marker byte on that case.
     */
    @SerializedName("system_id")
    private Long systemID;
    @SerializedName("title")
    private String title;
    @SerializedName("title_uppercase")
    private String titleUppercase;
    @SerializedName("description")
    private String description;
    @SerializedName("is_event")
    private boolean isEvent;
    @SerializedName("publication_date")
    private String publicationDate;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("is_highlight")
    private boolean isHighlight;
    @SerializedName("link")
    private String link;
    @SerializedName("teaser_image")
    private String teaserImage;
    @SerializedName("content_images")
    private List<String> contentImages;
    @SerializedName("last_modified")
    private String lastModified;

    /**
     * Empty constructor, which Gson can use before it sets the fields by reflection.
     */
    public News() {

    }

    public News(Parcel in) {
        // Marker 0 restores a null ID; any other byte means a long follows. The reads must follow
        // writeToParcel's order, which is not the field declaration order.
        if (in.readByte() == 0x00) {
            systemID = null;
        } else {
            systemID = in.readLong();
        }
        this.title = in.readString();
        this.titleUppercase = in.readString();
        this.description = in.readString();
        this.link = in.readString();
        // Booleans travel as single bytes: any non-zero value reads as true.
        this.isEvent = in.readByte() != 0x00;
        this.isHighlight = in.readByte() != 0x00;
        this.publicationDate = in.readString();
        this.endDate = in.readString();
        this.lastModified = in.readString();
        this.teaserImage = in.readString();
        // Only marker 1 reads a list; anything else, including 0, leaves contentImages null.
        if (in.readByte() == 0x01) {
            contentImages = new ArrayList<>();
            in.readList(contentImages, String.class.getClassLoader());
        } else {
            contentImages = null;
        }
    }

    public Long getSystemID() {
        return systemID;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUppercase() {
        // If titleUppercase is null or empty, the title is uppercased in the default locale, so
        // title must be non-null in that case.
        return (titleUppercase == null || titleUppercase.isEmpty()) ? title.toUpperCase(Locale.getDefault()) : titleUppercase;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public boolean getIsEvent() {
        return isEvent;
    }

    public boolean getIsHighlight() {
        return isHighlight;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTeaserImage() {
        return teaserImage;
    }

    public List<String> getContentImages() {
        return contentImages;
    }

    public String getLastModified() {
        return lastModified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is: ID marker and value, title, uppercase title, description, link,
        // event and highlight bytes, publication and end dates, last modified, teaser, then the
        // image list marker and list.
        if (systemID == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(systemID);
        }
        dest.writeString(title);
        dest.writeString(titleUppercase);
        dest.writeString(description);
        dest.writeString(link);
        dest.writeByte((byte) (isEvent ? 0x01 : 0x00));
        dest.writeByte((byte) (isHighlight ? 0x01 : 0x00));
        dest.writeString(publicationDate);
        dest.writeString(endDate);
        dest.writeString(lastModified);
        dest.writeString(teaserImage);
        // A null list writes only marker 0. A present list, even an empty one, writes 1 and then
        // the list, so null and empty stay distinct after a round trip.
        if (contentImages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(contentImages);
        }
    }

}
