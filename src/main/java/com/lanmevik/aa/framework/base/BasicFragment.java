/*
 * Gives fragments a shared content view field and three setup hooks, for views, listeners and
 * data, that subclasses implement.
 */
package com.lanmevik.aa.framework.base;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BasicFragment extends Fragment {

    protected View mContentView;

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();


}
