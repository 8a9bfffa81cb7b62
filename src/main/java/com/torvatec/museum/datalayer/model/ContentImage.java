package com.torvatec.museum.datalayer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for ContentImage entity containing contentImage and its Meta-data
 */
public class ContentImage {

    @SerializedName("content_image")
    private String contentImage;

    /**
     * The feed key is hyphenated "meta-data", unlike the underscored keys elsewhere, and must
     * match exactly.
     */
    @SerializedName("meta-data")
    private MetaData metaData;

    public String getContentImage() {
        return contentImage;
    }

    public MetaData getMetaData() {
        return metaData;
    }

}
