/*
 * Reserves dividerHeight pixels below every child in getItemOffsets, then fills that band in
 * onDraw with a rectangle in the given colour, from the child's left edge to its right edge. The
 * two methods must agree on the band: changing the offset without changing the drawn rectangle
 * leaves gaps or paints over items.
 */
package com.lanmevik.aa.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of the given height and colour under each item. Every list here scrolls vertically
 * and passes LinearLayoutManager.HORIZONTAL, the orientation of the line.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private int dividerHeight;

    private Paint paint;

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this.dividerHeight = dividerHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom inset is set, so the last item also gets a line below it.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only children that are currently attached are visited, so items scrolled off screen are
        // not drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band starts below the child's bottom margin, inside the reserved offset. For
            // example, a child ending at 200 with a 4 px margin and a 2 px divider paints from 204
            // to 206.
            int top = child.getBottom() + params.bottomMargin;
            canvas.drawRect(child.getLeft(), top, child.getRight(), top + dividerHeight, paint);
        }
    }
}
