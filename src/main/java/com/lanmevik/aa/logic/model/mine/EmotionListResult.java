/*
 * Response model that adds a list of Question entries to BaseModel's fields, held in data with a
 * plain getter and setter.
 */
package com.lanmevik.aa.logic.model.mine;

import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

public class EmotionListResult extends BaseModel {
    public EmotionListResult() {

    }

    private List<Question> data;

    public List<Question> getData() {
        return data;
    }

    public void setData(List<Question> data) {
        this.data = data;
    }
}
