package com.lanmevik.aa.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * HORIZONTAL draws a line of the given height and colour under each item; VERTICAL draws it on
 * each item's right.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private int orientation;

    private int dividerHeight;

    private Paint paint;

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this.orientation = orientation;
        this.dividerHeight = dividerHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                int top = child.getBottom() + params.bottomMargin;
                canvas.drawRect(child.getLeft(), top, child.getRight(), top + dividerHeight, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                canvas.drawRect(left, child.getTop(), left + dividerHeight, child.getBottom(), paint);
            }
        }
    }
}
