package com.lanmevik.aa.logic.model.common;

import com.lanmevik.aa.logic.model.base.BaseModel;

/**
 * Response whose data, if any, is a string.
 */
public class ApiResult2 extends BaseModel {

    private String data;

    public String getData() {
        return data;
    }
}
