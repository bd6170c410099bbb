/*
 * Read-only holder of one name string inside a SysParamGroup's params list.
 */
package com.lanmevik.aa.logic.model.sysparam;

/**
 * One option value.
 */
public class NamedItem {

    private String name;

    public String getName() {
        return name;
    }
}
