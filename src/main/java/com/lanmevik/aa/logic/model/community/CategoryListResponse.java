/*
 * Response model that adds a list of CommunityItem entries to BaseModel's fields through data and
 * its plain getter and setter.
 */
package com.lanmevik.aa.logic.model.community;

import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

public class CategoryListResponse extends BaseModel {
    public CategoryListResponse(){

    }

    private List<CommunityItem> data;


    public List<CommunityItem> getData() {
        return data;
    }

    public void setData(List<CommunityItem> data) {
        this.data = data;
    }
}
