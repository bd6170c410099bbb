/*
 * Tag layout whose tags come from a TagAdapter. setAdapter rebuilds every tag and clears the
 * selection. A tap on a tag toggles its selected state and records or drops its position in a
 * sorted set, and getSelectedList returns a copy of that set.
 */
package com.lanmevik.aa.framework.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

/**
 * FlowLayout of tags made by a TagAdapter. A tap toggles a tag's selected state.
 */
public class TagFlowLayout extends FlowLayout {
    /**
     * TreeSet keeps positions ascending and holds each only once.
     */
    private final Set<Integer> selected = new TreeSet<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        // Both are cleared together so old positions never point at tags from the new adapter.
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's selected state also drives state-based colours and backgrounds
                    // the adapter gave the tag.
                    tag.setSelected(!tag.isSelected());
                    if (tag.isSelected()) {
                        selected.add(position);
                    } else {
                        selected.remove(position);
                    }
                }
            });
            addView(tag);
        }
    }

    /**
     * Positions of the selected tags, in ascending order.
     */
    public Set<Integer> getSelectedList() {
        // A copy, so callers cannot change the set this layout tracks.
        return new TreeSet<>(selected);
    }
}
