// Stand-in for the chat SDK's client wrapper (io.rong.imkit.RongIMClientWrapper), which no registry
// serves: hands the connection status listener to the stand-in RongIMClient.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

public class RongIMClientWrapper {

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }
}
