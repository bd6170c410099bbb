// Stand-in for SmartRefreshLayout 1.0.x, which no registry serves: the load-more footer, here a small
// indeterminate spinner that the layout shows at its bottom while more is loading.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class BallPulseFooter extends ProgressBar implements RefreshFooter {

    public BallPulseFooter(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
