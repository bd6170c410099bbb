package com.lanmevik.aa.logic.model.sysparam;

import java.util.List;

/**
 * The options of one category, e.g. user.emot.
 */
public class SysParamGroup {

    private String category;

    private List<NamedItem> params;

    public String getCategory() {
        return category;
    }

    public List<NamedItem> getParams() {
        return params;
    }
}
