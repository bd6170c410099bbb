package com.lanmevik.aa.logic.model.album;

import java.io.Serializable;

/**
 * One photo of an album; Serializable, as lists of it are passed as intent extras.
 */
public class AlbumPhoto implements Serializable {

    private long photoId;

    private String imgUrl;

    public long getPhotoId() {
        return photoId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
