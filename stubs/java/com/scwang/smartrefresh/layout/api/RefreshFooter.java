// Stand-in for SmartRefreshLayout 1.0.x, which no registry serves: the type of a load-more footer
// (a View shown at the bottom of the layout while more is loading).
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
