/*
 * Reads the display height in pixels from the context's current display metrics.
 */
package com.lanmevik.aa.utils;

import android.content.Context;

public class DisplayUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
