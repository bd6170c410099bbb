// Stand-in for SmartRefreshHeader 1.0.x, which no registry serves: the material spinner header. The
// stand-in layout always shows SwipeRefreshLayout's own material spinner, so this only names it.
package com.scwang.smartrefresh.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class MaterialHeader implements RefreshHeader {

    public MaterialHeader(Context context) {
    }
}
