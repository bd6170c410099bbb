package com.lanmevik.aa.logic.model.common;

import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

/**
 * Response whose data is a list of strings.
 */
public class CityListResponse extends BaseModel {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
