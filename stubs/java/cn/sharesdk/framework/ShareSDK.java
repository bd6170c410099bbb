// Stand-in for the ShareSDK sharing library (cn.sharesdk.framework.ShareSDK), which no registry serves:
// the app only initialises it and shares nothing, so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
