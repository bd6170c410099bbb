/*
 * One feed post: id, images, author details, text, comment and like counts and posting time. Only
 * the like count and the like flag have setters, so those are the only values a screen can change
 * after loading, and the two must be changed together to stay consistent.
 */
package com.lanmevik.aa.logic.model.community;

import java.util.List;

/**
 * A community post; thumbUp tells whether the user has liked it.
 */
public class SatinPost {

    private String communityId;

    private List<SatinImage> imgList;

    private String headPic;

    private String sex;

    private String userName;

    private String content;

    private int commentsNum;

    private int thumbUpNum;

    /**
     * Posting time kept as text as received; not parsed here.
     */
    private String posttime;

    private boolean thumbUp;

    public String getCommunityId() {
        return communityId;
    }

    public List<SatinImage> getImgList() {
        return imgList;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getSex() {
        return sex;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public int getCommentsNum() {
        return commentsNum;
    }

    public int getThumbUpNum() {
        return thumbUpNum;
    }

    /**
     * Stores the value as given with no range check; callers keep it in step with thumbUp, e.g. 7
     * with false becomes 8 with true after a like.
     */
    public void setThumbUpNum(int thumbUpNum) {
        this.thumbUpNum = thumbUpNum;
    }

    public String getPosttime() {
        return posttime;
    }

    public boolean isThumbUp() {
        return thumbUp;
    }

    public void setThumbUp(boolean thumbUp) {
        this.thumbUp = thumbUp;
    }
}
