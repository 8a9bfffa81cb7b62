/*
 * Holds a museum location with its ID, name, integer map coordinates and floor. It can be read
 * from JSON through Gson keys or built directly with the constructor. When no uppercase name is
 * given, one is derived from the name in the default locale.
 */
package com.torvatec.museum.datalayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Model class for Location entity
 */

public class Location {

    @SerializedName("location_id")
    private int locationID;

    @SerializedName("name")
    private String name;

    @SerializedName("name_uppercase")
    private String nameUpperCase;

    @SerializedName("map_x_coord")
    private int mapXcoord;

    @SerializedName("map_y_coord")
    private int mapYcoord;

    @SerializedName("map_floor")
    private String floor;

    @SerializedName("last_modified")
    private String lastModified;

    /**
     * Argument order differs from field order: coordinates and floor come first, then id, name and
     * uppercase name. Swapping the int arguments would still compile. lastModified is not set
     * here.
     */
    public Location(int mapXcoord, int mapYcoord, String floor, int locationID, String name, String nameUpperCase) {
        this.locationID = locationID;
        this.name = name;
        this.mapXcoord = mapXcoord;
        this.mapYcoord = mapYcoord;
        this.floor = floor;
        this.nameUpperCase = nameUpperCase;
    }

    public int getLocationID() {
        return locationID;
    }

    public String getName() {
        return name;
    }

    public String getNameUpperCase() {
        // If nameUpperCase is null or empty, the name is uppercased in the default locale, so name
        // must be non-null in that case.
        return (nameUpperCase == null || nameUpperCase.isEmpty()) ? name.toUpperCase(Locale.getDefault()) : nameUpperCase;
    }

    public int getMapXcoord() {
        return mapXcoord;
    }

    public int getMapYcoord() {
        return mapYcoord;
    }

    public String getFloor() {
        return floor;
    }

    public String getLastModified() {
        return lastModified;
    }

}
