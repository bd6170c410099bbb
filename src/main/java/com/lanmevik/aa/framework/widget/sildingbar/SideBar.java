/*
 * A vertical index bar with 27 labels in equal slots. onTouchEvent maps the finger's y to a slot.
 * When the slot changes, it updates choose, tells the listener, shows the letter in the given
 * TextView and redraws. Both setTextView and the listener must be set before any touch. Any action
 * other than down or move, such as up or cancel, clears the highlight and hides the TextView.
 */
package com.lanmevik.aa.framework.widget.sildingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical index bar "A".."Z", "#". Touching a letter shows it in the given TextView and tells
 * the listener each time the letter under the finger changes; release hides the TextView.
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted letter, or -1 when none is highlighted.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal share of the height.
        float slot = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            // ascent is negative, so subtracting half of ascent plus descent drops the baseline
            // until the glyph is centred in its slot.
            canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With a height of 540 each slot is 20px: y = 45 gives 45 / 540 * 27 = 2.25, which
                // becomes 2, "C"; a cast truncates toward zero, so y just above the top also maps
                // to 0.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // Callbacks fire only when the slot changes, so moving within one letter does not
                // repeat them; indexes below the bar are dropped.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    listener.onTouchingLetterChanged(LETTERS[index]);
                    textView.setText(LETTERS[index]);
                    textView.setVisibility(View.VISIBLE);
                    invalidate();
                }
                break;
            default:
                choose = -1;
                textView.setVisibility(View.INVISIBLE);
                invalidate();
                break;
        }
        // Returning true keeps the move and up events of this gesture coming here.
        return true;
    }
}
