/*
 * One recharge pack with id, name, description, icon, a text price and a sendQuality count; it
 * also extends BaseModel, so it carries envelope status and message. The price stays text, so
 * arithmetic needs parsing first.
 */
package com.lanmevik.aa.logic.model.payment;

import com.lanmevik.aa.logic.model.base.BaseModel;

/**
 * A recharge pack; price is the amount in yuan as text.
 */
public class PackItem extends BaseModel {

    private int rechargeId;

    private String name;

    private String description;

    private String icon;

    private String price;

    private int sendQuality;

    public int getRechargeId() {
        return rechargeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrice() {
        return price;
    }

    public int getSendQuality() {
        return sendQuality;
    }
}
