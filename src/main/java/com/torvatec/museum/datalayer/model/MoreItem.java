/*
 * Represents one entry of the MORE menu. Each entry has an id, a localized and an English title, a
 * header type, optional sub items, and either a TextLinkImage section or plain text. It is
 * Parcelable so entries and their nested sub items can be passed between Android components;
 * writeToParcel and the Parcel constructor must keep the same field order. After a content update,
 * updateInformation replaces the section with the matching one from DataManager's current Museum,
 * picked by comparing id with MuseumConstants section codes.
 */
package com.torvatec.museum.datalayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.utils.MuseumConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A model class for a single item of MORE section (including sub items)
 */

public class MoreItem implements Parcelable {

    /**
     * Rebuilds items through the private Parcel constructor; newArray only allocates an empty
     * array of the given size.
     */
    public static final Parcelable.Creator<MoreItem> CREATOR = new Parcelable.Creator<MoreItem>() {
        @Override
        public MoreItem createFromParcel(Parcel source) {
            return new MoreItem(source);
        }

        @Override
        public MoreItem[] newArray(int size) {
            return new MoreItem[size];
        }
    };
    private int id;
    private String text;
    private String textEN;
    /**
     * Header type, exposed through getType rather than a getter named after the field.
     */
    private int header;
    /**
     * Sub items, or null when there are none. The parcel format keeps null apart from an empty
     * list.
     */
    private List<MoreItem> secondFragment;
    /**
     * Null for items built from plain text, which makes updateInformation leave them unchanged.
     */
    private TextLinkImage content;
    private String contentText;

    /**
     * Create a MoreItem object with a TextLinkImage object
     *
     * @param id             item id
     * @param text           item title
     * @param header         type of the header
     * @param secondFragment sub items
     * @param content        TextLinkImage object
     */
    public MoreItem(int id, String text, String textEN, int header, List<MoreItem> secondFragment, TextLinkImage content) {
        this.id = id;
        this.text = text;
        this.textEN = textEN;
        this.header = header;
        this.secondFragment = secondFragment;
        this.content = content;
        // The text is copied from the section once, here, so content must be non-null. After that,
        // only updateInformation refreshes content and contentText together.
        this.contentText = this.content.getText();
    }

    /**
     * Create a MoreItem object with just a text
     *
     * @param id             item id
     * @param text           item title
     * @param header         type of the header
     * @param secondFragment sub items
     * @param contentText    item text
     */
    public MoreItem(int id, String text, String textEN, int header, List<MoreItem> secondFragment, String contentText) {
        this.id = id;
        this.text = text;
        this.textEN = textEN;
        this.header = header;
        this.secondFragment = secondFragment;
        // With content null, updateInformation returns early, so the given text is kept across
        // feed updates.
        this.content = null;
        this.contentText = contentText;
    }

    private MoreItem(Parcel in) {
        // Reads in exactly the order writeToParcel writes: header, text, textEN, list marker, sub
        // items, content, id, contentText. A change on either side must be mirrored on the other.
        this.header = in.readInt();
        this.text = in.readString();
        this.textEN = in.readString();
        // Marker byte 1 means a list follows; 0 restores null rather than an empty list.
        if (in.readByte() == 0x01) {
            secondFragment = new ArrayList<>();
            // Sub items are read recursively through MoreItem's class loader, so nested levels
            // survive the round trip.
            in.readList(secondFragment, MoreItem.class.getClassLoader());
        } else {
            secondFragment = null;
        }
        // readValue restores content as written, including null for plain-text items.
        this.content = (TextLinkImage) in.readValue(TextLinkImage.class.getClassLoader());
        this.id = in.readInt();
        this.contentText = in.readString();
    }

    public String getText() {
        return text;
    }

    public String getTextEN() {
        return textEN;
    }

    public int getType() {
        return header;
    }

    public List<MoreItem> getSecondFragment() {
        return secondFragment;
    }

    public TextLinkImage getContent() {
        return content;
    }

    public String getContentText() {
        return contentText;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Takes the item's section from the current feed, after a content update. Items built with a
     * plain text, such as the terms of use, keep it.
     */
    public void updateInformation() {
        // The root object is fetched at call time. If no feed is loaded yet, it is null and
        // nothing changes.
        Museum museum = DataManager.getInstance().getRootObject();
        if (content == null || museum == null) {
            return;
        }
        General general = museum.getGeneral();
        TextLinkImage updated;
        // The item id selects the General section, e.g. an id equal to MuseumConstants.PRICES
        // takes general.getPrices(). An unknown id keeps the current content and only copies its
        // text again.
        switch (id) {
            case MuseumConstants.OPENING_HOURS:
                updated = general.getOpeningHours();
                break;
            case MuseumConstants.PRICES:
                updated = general.getPrices();
                break;
            case MuseumConstants.DIRECTION_PARKING:
                updated = general.getDirectionAndParking();
                break;
            case MuseumConstants.PUBLIC_TRANSPORTATION:
                updated = general.getPublicTransportation();
                break;
            case MuseumConstants.ACCESSIBILITY:
                updated = general.getAccessibility();
                break;
            case MuseumConstants.GUIDED_TOURS:
                updated = general.getGuidedTours();
                break;
            case MuseumConstants.CAFE:
                updated = general.getCafe();
                break;
            case MuseumConstants.SHOP:
                updated = general.getShop();
                break;
            case MuseumConstants.EDUCATION:
                updated = general.getEducation();
                break;
            case MuseumConstants.FACILITY_BOOKING:
                updated = general.getFacilityBooking();
                break;
            case MuseumConstants.PHOTOGRAPHY:
                updated = general.getPhotography();
                break;
            case MuseumConstants.HOUSE_RULES:
                updated = general.getHouseRules();
                break;
            case MuseumConstants.CONTACT:
                updated = general.getContact();
                break;
            case MuseumConstants.IMPRINT:
                updated = general.getImprint();
                break;
            case MuseumConstants.DATA_PRIVACY:
                updated = general.getDataPrivacy();
                break;
            case MuseumConstants.ANALYTICS:
                updated = general.getTracking();
                break;
            default:
                updated = content;
                break;
        }
        // A section missing from the new feed leaves the old content and text in place rather than
        // clearing them.
        if (updated != null) {
            content = updated;
            contentText = updated.getText();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field by field.
        dest.writeInt(header);
        dest.writeString(text);
        dest.writeString(textEN);
        // The marker byte lets the reader tell a null sub item list from a present one.
        if (secondFragment == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(secondFragment);
        }
        // writeValue accepts null, and readValue on the other side turns it back into null.
        dest.writeValue(content);
        dest.writeInt(id);
        dest.writeString(contentText);
    }

}
