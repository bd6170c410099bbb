package com.lanmevik.aa.logic.model.common;

import com.lanmevik.aa.logic.model.base.BaseModel;

/**
 * Response whose data is a boolean.
 */
public class ApiResult extends BaseModel {

    private boolean data;

    public boolean isData() {
        return data;
    }
}
