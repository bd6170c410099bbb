// Stand-in for the chat SDK's user model (io.rong.imlib.model.UserInfo), which no registry serves:
// a user's id and name, as the app builds them and the stand-in's screens show them (they show no
// portraits, so the portrait the app gives is not kept).
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String userId;
    private final String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
