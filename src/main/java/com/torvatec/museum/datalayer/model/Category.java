/*
 * Holds one category read from the content feed through Gson's SerializedName keys. There are no
 * setters, so every value comes from parsing. Only the uppercase name is ever derived, and only
 * when the feed leaves it out.
 */
package com.torvatec.museum.datalayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Model class for Category entity
 */

public class Category {

    /**
     * Primitive int, so a missing category_id leaves it at 0 rather than null.
     */
    @SerializedName("category_id")
    private int categoryID;

    @SerializedName("name")
    private String name;

    @SerializedName("name_uppercase")
    private String nameUpperCase;

    @SerializedName("description")
    private String description;

    @SerializedName("teaser_image")
    private String teaserImage;

    @SerializedName("content_image")
    private String contentImage;

    @SerializedName("last_modified")
    private String lastModified;

    public int getCategoryID() {
        return categoryID;
    }

    public String getName() {
        return name;
    }

    public String getNameUpperCase() {
        // Falls back to the name uppercased in the device's default locale when the feed sends
        // null or an empty string, e.g. "Sculpture" gives "SCULPTURE". In that case name must be
        // non-null.
        return (nameUpperCase == null || nameUpperCase.isEmpty()) ? name.toUpperCase(Locale.getDefault()) : nameUpperCase;
    }

    public String getDescription() {
        return description;
    }

    public String getTeaserImage() {
        return teaserImage;
    }

    public String getContentImage() {
        return contentImage;
    }

    public String getLastModified() {
        return lastModified;
    }

}
