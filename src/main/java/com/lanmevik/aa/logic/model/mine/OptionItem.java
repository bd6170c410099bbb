package com.lanmevik.aa.logic.model.mine;

/**
 * An entry of an options picker; the picker shows its name.
 */
public class OptionItem {

    private int id;

    private String name;

    private String description;

    private String others;

    public OptionItem(int id, String name, String description, String others) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.others = others;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }
}
