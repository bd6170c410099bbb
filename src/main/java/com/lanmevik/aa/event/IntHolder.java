/*
 * Wraps one mutable int in a public field that callers can read and change.
 */
package com.lanmevik.aa.event;

public class IntHolder {
    public IntHolder(int value) {
        this.value = value;
    }

    public int value;
}
