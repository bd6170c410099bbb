// Stand-in for SmartRefreshHeader 1.0.x, which no registry serves: the Phoenix header. The stand-in
// layout shows SwipeRefreshLayout's own spinner for every header, so this only names it.
package com.scwang.smartrefresh.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class PhoenixHeader implements RefreshHeader {

    public PhoenixHeader(Context context) {
    }
}
