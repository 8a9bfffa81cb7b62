/*
 * Holds one exhibition from the content feed, mapped by Gson SerializedName keys. The exhibits it
 * contains are kept only as a list of Long IDs. The numeric type_id becomes a localized label
 * through string resources and a Context, using three private codes: 1 temporary, 2 special, 3
 * permanent. isWelcomeToTheMuseum has no feed key and is the only field with a setter.
 */
package com.torvatec.museum.datalayer.model;

import android.content.Context;
import android.text.TextUtils;

import com.torvatec.museum.R;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

/**
 * Model class for Exhibition entity
 */
public class Exhibition {
    /**
     * Type codes compared against typeID. Any other value yields an empty label from
     * getExhibitionTypeInString and false from isPermanent.
     */
    private final static int TEMPORARY = 1;
    private final static int SPECIAL = 2;
    private final static int PERMANENT = 3;
    @SerializedName("system_id")
    private Long systemID;
    @SerializedName("type_id")
    private int typeID;
    @SerializedName("title")
    private String title;
    @SerializedName("title_uppercase")
    private String titleUppercase;
    @SerializedName("description")
    private String description;
    @SerializedName("social_media")
    private List<String> hashTags;
    @SerializedName("start_date")
    private String startingDate;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("teaser_image")
    private String teaserImage;
    @SerializedName("content_image")
    private String contentImage;
    /**
     * Only IDs are stored here, not Exhibit objects.
     */
    @SerializedName("exhibits")
    private List<Long> exhibitIDs;
    @SerializedName("last_modified")
    private String lastModified;
    private boolean isWelcomeToTheMuseum;

    public Long getSystemID() {
        return systemID;
    }

    public int getTypeID() {
        return typeID;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUppercase() {
        return (titleUppercase == null || titleUppercase.isEmpty()) ? title.toUpperCase(Locale.getDefault()) : titleUppercase;
    }

    public String getDescription() {
        return description;
    }

    public String getHashTagsAsString() {
        // Joins the tags with ", ", e.g. ["#art", "#museum"] gives "#art, #museum". An empty list
        // gives an empty string, and hashTags must be non-null.
        return TextUtils.join(", ", hashTags.toArray());
    }

    public List<String> getHashTags() {
        return this.hashTags;
    }

    public String getStartingDate() {
        return startingDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTeaserImage() {
        return teaserImage;
    }

    public String getContentImage() {
        return contentImage;
    }

    public List<Long> getExhibits() {
        return exhibitIDs;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getExhibitionTypeInString(Context context) {
        String exhibType;

        // Example: typeID 2 resolves R.string.special_exhibition in the Context's current locale.
        // A typeID of 0, as left by a missing type_id, falls to default and returns an empty
        // string.
        switch (getTypeID()) {
            case TEMPORARY:
                exhibType = context.getString(R.string.temporary_exhibition);
                break;
            case SPECIAL:
                exhibType = context.getString(R.string.special_exhibition);
                break;
            case PERMANENT:
                exhibType = context.getString(R.string.permanent_exhibition);
                break;
            default:
                exhibType = "";
                break;
        }

        return exhibType;
    }

    public boolean isPermanent() {
        return getTypeID() == PERMANENT;
    }

    public boolean isWelcomeToTheMuseum() {
        return isWelcomeToTheMuseum;
    }

    public void setWelcomeToTheMuseum(boolean welcomeToTheMuseum) {
        this.isWelcomeToTheMuseum = welcomeToTheMuseum;
    }

}
