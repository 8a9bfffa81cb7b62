/*
 * Root of the content feed as parsed by Gson. It holds lists of exhibits, exhibitions, news,
 * categories and locations, plus the General info block. The getters return the parsed lists
 * themselves, so a change made through one getter is seen by every other reader of the same
 * instance.
 */
package com.torvatec.museum.datalayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for Museum entity
 */
public class Museum {

    @SerializedName("exhibits")
    private List<Exhibit> exhibits;

    @SerializedName("exhibitions")
    private List<Exhibition> exhibitions;

    @SerializedName("news")
    private List<News> news;

    @SerializedName("general_info")
    private General general;

    @SerializedName("categories")
    private List<Category> categories;

    @SerializedName("locations")
    private List<Location> locationList;

    /**
     * Empty no-arg constructor, which Gson can use to create the root instance before filling its
     * fields.
     */
    public Museum() {
    }

    public List<News> getNews() {
        return news;
    }

    public List<Exhibition> getExhibitions() {
        return exhibitions;
    }

    public List<Exhibit> getExhibits() {
        return exhibits;
    }

    public General getGeneral() {
        return general;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Location> getLocationList() {
        return locationList;
    }

}
