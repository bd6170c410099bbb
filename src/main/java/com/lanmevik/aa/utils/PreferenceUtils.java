/*
 * Static helpers that read and write strings and ints in the default SharedPreferences. Writes go
 * through apply, so they return before the value reaches disk, but later reads through this class
 * see the new value at once.
 */
package com.lanmevik.aa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * All values live in the application's default SharedPreferences file.
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        // Going through the application context makes every caller reach the same default file,
        // whichever activity or service it passes.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(String key, String defValue, Context context) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * SharedPreferences.getInt throws ClassCastException if the key holds a value of another type.
     */
    public static int getInt(String key, int defValue, Context context) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
