/*
 * Pairs the envelope status and message inherited from BaseModel with a list of Gift entries and a
 * more-pages flag.
 */
package com.lanmevik.aa.logic.model.album;

import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

/**
 * One page of gifts.
 */
public class GiftListResponse extends BaseModel {

    private List<Gift> list;

    private boolean nextPage;

    public List<Gift> getList() {
        return list;
    }

    public boolean isNextPage() {
        return nextPage;
    }
}
