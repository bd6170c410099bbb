// Stand-in for SmartRefreshLayout 1.0.x, which no registry serves: the type of a pull-down header.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
