/*
 * Read-only record of one user in an online list, holding id, nickname, head picture, last-online
 * time and a VIP flag.
 */
package com.lanmevik.aa.logic.model.album;

/**
 * An online user as listed.
 */
public class OnlineUser {

    private long uid;

    private String nick;

    private String headPic;

    /**
     * Kept as text exactly as received; nothing here parses it.
     */
    private String lastOnlineTime;

    private boolean vipType;

    public long getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getLastOnlineTime() {
        return lastOnlineTime;
    }

    public boolean isVipType() {
        return vipType;
    }
}
