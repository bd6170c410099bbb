/*
 * Response model whose data list of SysParamGroup is public, so it can be read directly as well as
 * through getData.
 */
package com.lanmevik.aa.logic.model.sysparam;

import com.lanmevik.aa.logic.model.base.BaseModel;

import java.util.List;

public class SysParamListResponse extends BaseModel {

    public List<SysParamGroup> data;

    public List<SysParamGroup> getData() {
        return data;
    }

    public void setData(List<SysParamGroup> data) {
        this.data = data;
    }
}
