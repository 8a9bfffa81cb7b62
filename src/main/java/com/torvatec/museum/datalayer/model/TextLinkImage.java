/*
 * Holds a text, a link and a content image string that Gson fills from the JSON keys "text",
 * "link" and "content_image", and passes them between Android components as a Parcelable.
 * writeToParcel writes the three strings, and the parcel constructor, reached through CREATOR,
 * reads them back in that same order, so the two must change together.
 */
package com.torvatec.museum.datalayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TextLinkImage implements Parcelable {

    @SerializedName("text")
    private String text;

    @SerializedName("link")
    private String link;

    @SerializedName("content_image")
    private String contentImage;

    /**
     * Private constructor used internally to recreate the object from the parcel.
     *
     * @param in the parcel containing the encoded state of the TextLinkImage object
     */
    private TextLinkImage(Parcel in) {
        // The reads must follow the text, link, contentImage order used in writeToParcel, or the
        // fields swap values.
        text = in.readString();
        link = in.readString();
        contentImage = in.readString();
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public String getContentImage() {
        return contentImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.link);
        dest.writeString(this.contentImage);
    }

    public static final Creator<TextLinkImage> CREATOR = new Creator<TextLinkImage>() {
        @Override
        public TextLinkImage createFromParcel(Parcel in) {
            return new TextLinkImage(in);
        }

        @Override
        public TextLinkImage[] newArray(int size) {
            return new TextLinkImage[size];
        }
    };
}
