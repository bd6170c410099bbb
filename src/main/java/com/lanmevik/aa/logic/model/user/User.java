/*
 * Account record on top of the response envelope. nick, headPic, mobile, score and vipType have
 * setters so a kept instance can be updated in place; uid and pw can only be read.
 */
package com.lanmevik.aa.logic.model.user;

import com.lanmevik.aa.logic.model.base.BaseModel;

/**
 * An account: uid, nickname, head picture, bound mobile, coin score, VIP flag and the issued
 * password.
 */
public class User extends BaseModel {

    private long uid;

    private String nick;

    private String headPic;

    private String mobile;

    /**
     * Whole coins as an int; setScore stores any value given, with no check for negatives.
     */
    private int score;

    private boolean vipType;

    private String pw;

    public long getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isVipType() {
        return vipType;
    }

    public void setVipType(boolean vipType) {
        this.vipType = vipType;
    }

    public String getPw() {
        return pw;
    }
}
