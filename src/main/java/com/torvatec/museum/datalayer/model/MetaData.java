package com.torvatec.museum.datalayer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for MetaData entity containing photographer, copyright and description for an image
 */
public class MetaData {

    /**
     * Any key missing from the image's meta-data object leaves its field null.
     */
    @SerializedName("photographer")
    private String photographer;

    @SerializedName("copyright")
    private String copyright;

    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public String getPhotographer() {
        return photographer;
    }

    public String getCopyright() {
        return copyright;
    }

}
