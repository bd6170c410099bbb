/*
 * Pairs the inherited envelope status and message with a page of BrustLightItem entries and a flag
 * for whether another page follows.
 */
package com.lanmevik.aa.logic.model.mine;

import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

/**
 * One page of lamp or visit entries.
 */
public class LampListResponse extends BaseModel {

    private List<BrustLightItem> list;

    private boolean nextPage;

    public List<BrustLightItem> getList() {
        return list;
    }

    public boolean isNextPage() {
        return nextPage;
    }
}
