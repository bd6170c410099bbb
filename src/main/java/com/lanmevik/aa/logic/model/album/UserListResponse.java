/*
 * Pairs the inherited envelope status and message with a list of OnlineUser records and a flag for
 * a further page.
 */
package com.lanmevik.aa.logic.model.album;

import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

/**
 * One page of online users.
 */
public class UserListResponse extends BaseModel {

    private List<OnlineUser> list;

    private boolean nextPage;

    public List<OnlineUser> getList() {
        return list;
    }

    public boolean isNextPage() {
        return nextPage;
    }
}
