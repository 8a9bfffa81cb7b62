/*
 * Groups the general visitor information of the feed, one TextLinkImage per section under JSON
 * keys such as opening_hours, prices and houserules, plus a last_modified string. The getters
 * return the parsed objects as they are. A section absent from the JSON stays null, which is why
 * MoreItem.updateInformation checks each result for null before using it.
 */
package com.torvatec.museum.datalayer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for General info data
 */

public class General {

    /**
     * The JSON key directions_and_parking maps to this field; its getter is
     * getDirectionAndParking.
     */
    @SerializedName("directions_and_parking")
    private TextLinkImage directionAndParking;

    @SerializedName("public_transportation")
    private TextLinkImage publicTransportation;

    @SerializedName("opening_hours")
    private TextLinkImage openingHours;

    @SerializedName("prices")
    private TextLinkImage prices;

    @SerializedName("cafe")
    private TextLinkImage cafe;

    @SerializedName("accessibility")
    private TextLinkImage accessibility;

    @SerializedName("education")
    private TextLinkImage education;

    @SerializedName("facility_booking")
    private TextLinkImage facilityBooking;

    @SerializedName("photography")
    private TextLinkImage photography;

    /**
     * The key houserules has no underscore, unlike most keys here. The annotation value must match
     * the feed exactly or this section stays null.
     */
    @SerializedName("houserules")
    private TextLinkImage houseRules;

    @SerializedName("contact")
    private TextLinkImage contact;

    /**
     * Like houserules, the key dataprivacy is written without an underscore.
     */
    @SerializedName("dataprivacy")
    private TextLinkImage dataPrivacy;

    /**
     * MoreItem.updateInformation reads this section for its MuseumConstants.ANALYTICS item.
     */
    @SerializedName("tracking")
    private TextLinkImage tracking;

    @SerializedName("imprint")
    private TextLinkImage imprint;

    @SerializedName("guided_tours")
    private TextLinkImage guidedTours;

    @SerializedName("shop")
    private TextLinkImage shop;

    /**
     * Kept as the raw string from the feed; nothing in this class parses it as a date.
     */
    @SerializedName("last_modified")
    private String lastModified;

    public TextLinkImage getDirectionAndParking() {
        return directionAndParking;
    }

    public TextLinkImage getPublicTransportation() {
        return publicTransportation;
    }

    public TextLinkImage getOpeningHours() {
        return openingHours;
    }

    public TextLinkImage getPrices() {
        return prices;
    }

    public TextLinkImage getCafe() {
        return cafe;
    }

    public TextLinkImage getAccessibility() {
        return accessibility;
    }

    public TextLinkImage getEducation() {
        return education;
    }

    public TextLinkImage getFacilityBooking() {
        return facilityBooking;
    }

    public TextLinkImage getPhotography() {
        return photography;
    }

    public TextLinkImage getHouseRules() {
        return houseRules;
    }

    public TextLinkImage getContact() {
        return contact;
    }

    public TextLinkImage getDataPrivacy() {
        return dataPrivacy;
    }

    public TextLinkImage getImprint() {
        return imprint;
    }

    public TextLinkImage getTracking() {
        return tracking;
    }

    public TextLinkImage getGuidedTours() {
        return guidedTours;
    }

    public TextLinkImage getShop() {
        return shop;
    }

    public String getLastModified() {
        return lastModified;
    }

}
