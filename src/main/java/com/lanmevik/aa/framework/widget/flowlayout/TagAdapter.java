/*
 * Holds the tag data and gives TagFlowLayout the count, the items and one view per position;
 * subclasses only write getView.
 */
package com.lanmevik.aa.framework.widget.flowlayout;

import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Supplies the tags of a TagFlowLayout: one view per data item.
 */
public abstract class TagAdapter<T> {
    private List<T> data;

    public TagAdapter(T[] data) {
        // Arrays.asList gives a fixed-size list backed by the array, so later writes to the
        // array's elements show through.
        this.data = Arrays.asList(data);
    }

    public TagAdapter(List<T> data) {
        // The list is kept by reference, not copied.
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
