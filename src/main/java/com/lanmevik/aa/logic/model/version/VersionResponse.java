package com.lanmevik.aa.logic.model.version;

import com.lanmevik.aa.logic.model.base.BaseModel;

/**
 * The latest version, its download url and what changed.
 */
public class VersionResponse extends BaseModel {

    private String version;

    private String url;

    private String updateMessage;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }
}
