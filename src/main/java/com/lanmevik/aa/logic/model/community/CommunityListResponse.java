/*
 * Pairs the inherited envelope status and message with a list of SatinPost entries and a flag
 * telling whether another page follows.
 */
package com.lanmevik.aa.logic.model.community;

import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

/**
 * One page of community posts.
 */
public class CommunityListResponse extends BaseModel {

    private List<SatinPost> list;

    private boolean nextPage;

    public List<SatinPost> getList() {
        return list;
    }

    public boolean isNextPage() {
        return nextPage;
    }
}
