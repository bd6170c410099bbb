/*
 * Response with an order's owning uid and a numeric payment status, alongside the inherited
 * envelope status and message.
 */
package com.lanmevik.aa.logic.model.recharge;

import com.lanmevik.aa.logic.model.base.BaseModel;

/**
 * An order; payStatus 1 means paid.
 */
public class OrderInfo extends BaseModel {

    private long uid;

    private int payStatus;

    public long getUid() {
        return uid;
    }

    public int getPayStatus() {
        return payStatus;
    }
}
