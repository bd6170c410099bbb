/*
 * Declares an empty class that has only a no-argument constructor and holds no state.
 */
package com.lanmevik.aa.event;

public class Placeholder {

    public Placeholder() {
    }

}
