// Stand-in for NineGridImageView (com.jaeger.ninegridimageview), which no registry serves: lays out up
// to nine items in a grid of three columns (a single item larger), shows each through the adapter and
// passes taps back to it with the list given. A null or empty list hides the view.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One ImageView is made per index and kept for later calls, so each tap reads whatever list was
 * set last. For example, a 300-pixel width with a 12-pixel gap gives three cells of (300-24)/3=92
 * pixels. A single item gets (300-12)*2/3=192. Five items take two rows, 2*92+12=196 pixels high.
 */
public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX_SIZE = 9;
    private static final int COLUMNS = 3;

    private final int gap;
    private final List<ImageView> imageViews = new ArrayList<>();
    private NineGridImageViewAdapter adapter;
    private List imagesData;

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    /** Raw, as in the library. */
    public void setAdapter(NineGridImageViewAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public void setImagesData(final List list) {
        imagesData = list;
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int count = Math.min(list.size(), MAX_SIZE);
        removeAllViews();
        for (int i = 0; i < count; i++) {
            if (i == imageViews.size()) {
                final int index = i;
                final ImageView imageView = adapter.generateImageView(getContext());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.onItemImageClick(getContext(), imageView, index, imagesData);
                    }
                });
                imageViews.add(imageView);
            }
            addView(imageViews.get(i));
            adapter.onDisplayImage(getContext(), imageViews.get(i), list.get(i));
        }
        requestLayout();
    }

    private int cellSize(int width) {
        int count = getChildCount();
        return count == 1 ? (width - gap) * 2 / 3 : (width - gap * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int height = 0;
        if (count > 0) {
            int cell = cellSize(width);
            int rows = (count + COLUMNS - 1) / COLUMNS;
            height = cell * rows + gap * (rows - 1);
            int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (cell + gap) * (i % COLUMNS);
            int top = getPaddingTop() + (cell + gap) * (i / COLUMNS);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
