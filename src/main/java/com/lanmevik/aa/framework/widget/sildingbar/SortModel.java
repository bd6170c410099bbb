/*
 * Holds a row's display name and its sort letter, which the comparator orders by and whose first
 * character the adapter groups by.
 */
package com.lanmevik.aa.framework.widget.sildingbar;

public class SortModel {
    private String name;
    private String sortLetter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
