/*
 * Share content alongside the inherited envelope status and message; all four fields are text and
 * stay null unless filled.
 */
package com.lanmevik.aa.logic.model.mine;

import com.lanmevik.aa.logic.model.base.BaseModel;

/**
 * What the app shares: title, text, picture and download link.
 */
public class ShareInfo extends BaseModel {

    private String title;

    private String content;

    private String picUrl;

    private String downUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }
}
