package com.lanmevik.aa.logic.model.community;

import java.io.Serializable;

/**
 * An image of a post; Serializable, as lists of it are passed as intent extras.
 */
public class SatinImage implements Serializable {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
