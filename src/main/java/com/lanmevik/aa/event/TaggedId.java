/*
 * Pairs an int value with a string label; only the value has a getter.
 */
package com.lanmevik.aa.event;

public class TaggedId {

    private int value;
    private String label;

    public int getValue() {
        return value;
    }


    public TaggedId(int value, String label) {
        this.value = value;
        this.label = label;
    }
}
