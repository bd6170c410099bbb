/*
 * Read-only record of one user in a lamp or visit list, holding id, nickname, age, city and head
 * picture; age stays 0 unless filled.
 */
package com.lanmevik.aa.logic.model.mine;

/**
 * A user in a lamp or visit list.
 */
public class BrustLightItem {

    private long uid;

    private String nick;

    private int age;

    private String city;

    private String headPic;

    public long getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public int getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getHeadPic() {
        return headPic;
    }
}
