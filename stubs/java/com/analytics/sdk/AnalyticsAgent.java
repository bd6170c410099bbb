// Stand-in for an analytics SDK (com.analytics.sdk.AnalyticsAgent), which no registry serves: there is
// no analytics service, so the reports go nowhere.
package com.analytics.sdk;

import android.content.Context;

public class AnalyticsAgent {

    public static void setDebugMode(boolean debugMode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
