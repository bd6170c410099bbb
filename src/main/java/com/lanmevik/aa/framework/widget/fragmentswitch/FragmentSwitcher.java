package com.lanmevik.aa.framework.widget.fragmentswitch;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container that shows one page of its adapter at a time, without swiping. Pages that were shown
 * before stay added (hidden), so switching back finds the same fragment in the same state.
 */
public class FragmentSwitcher extends FrameLayout {
    private FragmentStateArrayPagerAdapter adapter;

    public FragmentSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStateArrayPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setCurrentItem(int item) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = adapter.getItem(i);
            if (i != item && fragment.isAdded() && !fragment.isHidden()) {
                adapter.destroyItem(this, i, fragment);
            }
        }
        adapter.instantiateItem(this, item);
        adapter.finishUpdate(this);
    }
}
