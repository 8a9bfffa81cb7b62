/*
 * Holds one exhibit from the content feed: IDs, text, years, keywords, images, location and audio
 * guide URL, all mapped from JSON keys by Gson's SerializedName. A second group of fields carries
 * no key (exhibition name and type, year range, header flag). These have setters so they can be
 * filled in after parsing, and isHeader lets the same type mark a header entry in a list.
 * getImages flattens the ContentImage list into plain image strings and leaves the metadata
 * behind.
 */
package com.torvatec.museum.datalayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Model class for Exhibit entity
 */

public class Exhibit {

    /**
     * Boxed Long, so an absent system_id stays null rather than 0.
     */
    @SerializedName("system_id")
    private Long systemID;

    @SerializedName("numpad_id")
    private int numpadID;

    @SerializedName("title")
    private String title;

    @SerializedName("title_uppercase")
    private String titleUppercase;

    @SerializedName("description")
    private String description;

    @SerializedName("location")
    private int location;

    /**
     * Integer list under the JSON key categories, returned as is by getCategorys.
     */
    @SerializedName("categories")
    private List<Integer> category;

    @SerializedName("years")
    private List<String> years;

    /**
     * The JSON key year_label is stored as dateLabel and read through getDateLabel.
     */
    @SerializedName("year_label")
    private String dateLabel;

    @SerializedName("on_display")
    private boolean onDisplay;

    @SerializedName("keywords")
    private List<String> keywords;

    @SerializedName("transcript")
    private String transcript;

    @SerializedName("thumbnail_image")
    private String thumbnailImage;

    @SerializedName("content_images")
    private List<ContentImage> contentImages;

    @SerializedName("audio_guide_url")
    private String audioGuideUrl;

    @SerializedName("last_modified")
    private String lastModified;

    /**
     * No SerializedName, so Gson would match only a key spelled like the field. Otherwise it stays
     * null until setExhibitionName is called.
     */
    private String exhibitionName;

    private String exhibitionNameUppercase;

    private String exhibitionType;

    private String exhibitYearInRange;

    /**
     * False unless setIsHeader is called, so parsed exhibits are never headers by default.
     */
    private boolean isHeader = false;

    public Long getSystemID() {
        return systemID;
    }

    public int getNumpadID() {
        return numpadID;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUppercase() {
        // If titleUppercase is null or empty, the title is uppercased in the default locale, e.g.
        // "Bronze Head" gives "BRONZE HEAD". The title must then be non-null.
        return (titleUppercase == null || titleUppercase.isEmpty()) ? title.toUpperCase(Locale.getDefault()) : titleUppercase;
    }

    public String getDescription() {
        return description;
    }

    public int getLocationId() {
        return location;
    }

    public List<String> getYears() {
        return years;
    }

    public List<Integer> getCategorys() {
        return category;
    }

    public boolean getOnDisplay() {
        return onDisplay;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public List<ContentImage> getContentImages() {
        return contentImages;
    }

    public List<String> getImages() {
        // Builds a fresh list on every call, with one entry per ContentImage in the same order.
        // For example, two content images give a two-element list of their content_image strings.
        // Callers may change the result without touching contentImages, which must be non-null
        // here.
        List<String> images = new ArrayList<>();

        for (ContentImage image : contentImages) {
            images.add(image.getContentImage());
        }

        return images;
    }

    public String getAudioGuideUrl() {
        return audioGuideUrl;
    }

    public String getExhibitionName() {
        return exhibitionName;
    }

    public void setExhibitionName(String exhibitionName) {
        this.exhibitionName = exhibitionName;
    }

    public String getExhibitionNameUppercase() {
        // Same fallback as the title. Unless an uppercase name was set, exhibitionName is
        // uppercased in the default locale, so it must have been set by then.
        return (exhibitionNameUppercase == null || exhibitionNameUppercase.isEmpty()) ? exhibitionName.toUpperCase(Locale.getDefault()) : exhibitionNameUppercase;
    }

    public void setExhibitionNameUppercase(String exhibitionNameUppercase) {
        this.exhibitionNameUppercase = exhibitionNameUppercase;
    }

    public String getDateLabel() {
        return dateLabel;
    }

    public String getExhibitYearInRange() {
        return exhibitYearInRange;
    }

    public void setExhibitYearInRange(String exhibitYearInRange) {
        this.exhibitYearInRange = exhibitYearInRange;
    }

    public String getExhibitionType() {
        return exhibitionType;
    }

    public void setExhibitionType(String exhibitionType) {
        this.exhibitionType = exhibitionType;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

}
