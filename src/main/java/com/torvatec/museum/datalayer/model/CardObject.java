package com.torvatec.museum.datalayer.model;

/**
 * Model class for one card of the main tabs and news lists. The type is the tab position the card
 * belongs to: 0 exhibitions, 1 categories, 2 decades.
 */
public class CardObject {

    private long id;
    private String title;
    private String image;
    private String txtLeft;
    private String txtRight;
    private boolean hasBottom;
    private boolean hasComingSoon;
    private int imageResource;
    private int type;

    /**
     * @param image         image URL, or null to show imageResource instead
     * @param hasBottom     whether the extra info row (txtLeft and txtRight) is shown
     * @param imageResource drawable shown when there is no image URL
     */
    public CardObject(String title, String image, String txtLeft, String txtRight, boolean hasBottom,
                      int imageResource, int type) {
        this.title = title;
        this.image = image;
        this.txtLeft = txtLeft;
        this.txtRight = txtRight;
        this.hasBottom = hasBottom;
        this.imageResource = imageResource;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public String getTxtLeft() {
        return txtLeft;
    }

    public String getTxtRight() {
        return txtRight;
    }

    public boolean isHasBottom() {
        return hasBottom;
    }

    public boolean isHasComingSoon() {
        return hasComingSoon;
    }

    public void setHasComingSoon(boolean hasComingSoon) {
        this.hasComingSoon = hasComingSoon;
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getType() {
        return type;
    }
}
