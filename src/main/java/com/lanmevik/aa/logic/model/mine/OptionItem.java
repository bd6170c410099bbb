package com.lanmevik.aa.logic.model.mine;

/**
 * An entry of an options picker; the picker shows its name. Only the name is ever read back.
 */
public class OptionItem {

    private String name;

    public OptionItem(int id, String name, String description, String others) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }
}
