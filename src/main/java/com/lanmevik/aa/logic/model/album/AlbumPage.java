package com.lanmevik.aa.logic.model.album;

import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

/**
 * One page of album photos; nextPage tells whether more follow.
 */
public class AlbumPage extends BaseModel {

    private List<AlbumPhoto> list;

    private boolean nextPage;

    public List<AlbumPhoto> getList() {
        return list;
    }

    public boolean isNextPage() {
        return nextPage;
    }
}
