/*
 * Read-only record of one community category: numeric id, name, memo text and icon, with no
 * setters.
 */
package com.lanmevik.aa.logic.model.community;

/**
 * A community category.
 */
public class CommunityItem {

    private long categoryId;

    private String name;

    private String memo;

    private String icon;

    public long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getMemo() {
        return memo;
    }

    public String getIcon() {
        return icon;
    }
}
