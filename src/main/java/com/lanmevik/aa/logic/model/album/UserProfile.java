/*
 * Another user's whole profile in one read-only response, on top of the inherited envelope status
 * and message: identity, body and personal details, a list of picture strings, received gifts and
 * question-and-answer pairs. Numeric fields stay 0 and object fields null unless filled, so
 * callers check before use.
 */
package com.lanmevik.aa.logic.model.album;

import com.lanmevik.aa.logic.model.mine.Emotion;
import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

/**
 * Another user's profile; distance is in metres, skill is "/"-separated.
 */
public class UserProfile extends BaseModel {

    private String headPic;

    private String nick;

    private int usercp;

    /**
     * A double in metres, so showing kilometres means dividing at the caller, e.g. 1534.0 becomes
     * 1.534.
     */
    private double distance;

    private String sex;

    private int age;

    private String constellation;

    private String sign;

    private List<String> picList;

    private String city;

    private String work;

    private int height;

    private int weight;

    private String eduLevel;

    private String emot;

    private String sexOppion;

    private String lovePart;

    /**
     * Split on '/' to get the separate values, e.g. "a/b" gives two entries.
     */
    private String skill;

    /**
     * Each Gift carries its own quality count, so the number of gifts received is the sum of those
     * counts, not the list size.
     */
    private List<Gift> giftList;

    /**
     * Question-and-answer pairs; null, not empty, unless filled.
     */
    private List<Emotion> emotionList;

    public String getHeadPic() {
        return headPic;
    }

    public String getNick() {
        return nick;
    }

    public int getUsercp() {
        return usercp;
    }

    public double getDistance() {
        return distance;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getSign() {
        return sign;
    }

    public List<String> getPicList() {
        return picList;
    }

    public String getCity() {
        return city;
    }

    public String getWork() {
        return work;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public String getEduLevel() {
        return eduLevel;
    }

    public String getEmot() {
        return emot;
    }

    public String getSexOppion() {
        return sexOppion;
    }

    public String getLovePart() {
        return lovePart;
    }

    public String getSkill() {
        return skill;
    }

    public List<Gift> getGiftList() {
        return giftList;
    }

    public List<Emotion> getEmotionList() {
        return emotionList;
    }
}
