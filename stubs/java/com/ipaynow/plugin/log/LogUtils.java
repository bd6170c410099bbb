// Stand-in for the ipaynow payment SDK's logger (com.ipaynow.plugin), which no registry serves:
// writes to the Android log.
package com.ipaynow.plugin.log;

import android.util.Log;

public class LogUtils {

    public static void e(String message) {
        Log.e("ipaynow", String.valueOf(message));
    }
}
