/*
 * Measures every adapter row off-screen and writes the total into the list's layout params, so the
 * list must already have layout params when this is called.
 */
package com.lanmevik.aa.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

    /**
     * Makes a ListView inside a scroll view as tall as all its rows, so none of them is cut off.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the list keeps its current height.
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth();
        // A list that has not been laid out yet reports a width of 0, so its rows are measured
        // with no width limit. After layout, rows are capped at the list's width.
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
            // Dividers sit only between rows, so n rows add n-1 divider heights. For example, 3
            // rows of 40 px, a 1 px divider and no padding give 122.
            if (i > 0) {
                totalHeight += listView.getDividerHeight();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Setting the params again requests a new layout at the computed height.
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }
}
