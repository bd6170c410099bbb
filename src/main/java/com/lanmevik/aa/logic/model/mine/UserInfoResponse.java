/*
 * Read-only response for the signed-in user's own profile, plus the inherited envelope status and
 * message. Unlike UserProfile it carries the uid but has no head picture, score, distance, city or
 * gift list.
 */
package com.lanmevik.aa.logic.model.mine;

import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

/**
 * The signed-in user's own profile.
 */
public class UserInfoResponse extends BaseModel {

    private long uid;

    private List<String> picList;

    private String nick;

    /**
     * Age, height and weight stay 0 unless filled, so 0 reads as unset rather than a real value.
     */
    private int age;

    private int height;

    private int weight;

    private String work;

    private String eduLevel;

    private String constellation;

    private String lovePart;

    private String emot;

    private String sexOppion;

    private String skill;

    private String sign;

    /**
     * Question-and-answer pairs of the same Emotion type UserProfile uses; null, not empty, unless
     * filled.
     */
    private List<Emotion> emotionList;

    private String sex;

    public long getUid() {
        return uid;
    }

    public List<String> getPicList() {
        return picList;
    }

    public String getNick() {
        return nick;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public String getWork() {
        return work;
    }

    public String getEduLevel() {
        return eduLevel;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getLovePart() {
        return lovePart;
    }

    public String getEmot() {
        return emot;
    }

    public String getSexOppion() {
        return sexOppion;
    }

    public String getSkill() {
        return skill;
    }

    public String getSign() {
        return sign;
    }

    public List<Emotion> getEmotionList() {
        return emotionList;
    }

    public String getSex() {
        return sex;
    }
}
