/*
 * Response model that adds a list of PackItem entries to BaseModel's fields, held in data with a
 * plain getter and setter.
 */
package com.lanmevik.aa.logic.model.payment;

import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

public class PaymentPackListResult extends BaseModel {
    public PaymentPackListResult() {

    }

    private List<PackItem> data;

    public List<PackItem> getData() {
        return data;
    }

    public void setData(List<PackItem> data) {
        this.data = data;
    }
}
