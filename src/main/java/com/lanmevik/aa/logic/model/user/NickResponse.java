package com.lanmevik.aa.logic.model.user;

import com.lanmevik.aa.logic.model.base.BaseModel;

/**
 * Response whose data is the suggested nickname.
 */
public class NickResponse extends BaseModel {

    private String data;

    public String getData() {
        return data;
    }
}
