package com.lanmevik.aa.logic.model.album;

/**
 * A gift: its price in coins, and quality, the number received.
 */
public class Gift {

    private long giftId;

    private String name;

    private String icon;

    private double price;

    private int quality;

    public long getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrice() {
        return price;
    }

    public int getQuality() {
        return quality;
    }
}
