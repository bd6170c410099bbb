// Stand-in for SmartRefreshLayout 1.0.x, which no registry serves: called when the list is pulled up
// at its end.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
