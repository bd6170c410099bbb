package com.lanmevik.aa.utils;

import android.util.Log;

/**
 * Lazily creates one shared instance that forwards messages to Android's log: log writes at info
 * level and debug at debug level.
 */
public class LogHelper {

    private static LogHelper instance;

    private LogHelper() {
    }

    public static LogHelper getInstance() {
        if (instance == null) {
            instance = new LogHelper();
        }
        return instance;
    }

    public void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
