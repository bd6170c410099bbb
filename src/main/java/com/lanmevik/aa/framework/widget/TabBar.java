package com.lanmevik.aa.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab bar whose children (declared in the layout) are the tabs. Selecting a tab, by a tap or by
 * setCurrentTab, marks it selected and tells the TabChangeListener.
 */
public class TabBar extends LinearLayout {

    public interface TabChangeListener {
        void onCurrentTabChanged(int which);
    }

    // Kept here because BadgeView may wrap a tab in another view.
    private List<View> tabs = new ArrayList<>();
    private TabChangeListener listener;

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            View tab = getChildAt(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index);
                }
            });
            tabs.add(tab);
        }
    }

    public void setOnCurrentTabChangedListener(TabChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int which) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == which);
        }
        listener.onCurrentTabChanged(which);
    }
}
