/*
 * Declares a no-argument callback whose execute method performs one action.
 */
package com.lanmevik.aa.framework.callback;

public interface Action {
    void execute();
}
