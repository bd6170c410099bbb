/*
 * Floats heart symbols up the layout. addHeart adds a coloured heart TextView at bottom centre and
 * animates its translation along a random cubic Bezier curve for 3 seconds. The heart pops in,
 * scales to full size and fades out, and is removed when its animation ends. Each heart has its
 * own animator, so several can fly at once.
 */
package com.lanmevik.aa.framework.widget.heartView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Floats hearts from the bottom centre up a random curve, fading out, and removes each one at the
 * end of its flight.
 */
public class HeartLayout extends FrameLayout {
    /**
     * One colour is picked at random for each heart.
     */
    private static final int[] COLORS = {Color.parseColor("#FF4081"), Color.parseColor("#F44336"),
            Color.parseColor("#FF9800"), Color.parseColor("#9C27B0"), Color.parseColor("#2196F3")};
    private final Random random = new Random();

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart() {
        final TextView heart = new TextView(getContext());
        heart.setText("\u2665");
        heart.setTextSize(28);
        heart.setTextColor(COLORS[random.nextInt(COLORS.length)]);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // Cubic bezier in translation coordinates, from the start place (0, 0) to the top.
        final int width = getWidth();
        // Size is read when addHeart is called; at zero size, before layout, every control point
        // is 0 and the heart stays at its start.
        final int height = getHeight();
        // The two middle control points may swing up to half the width either side; the end point
        // stays within a quarter width, so hearts finish near the centre.
        final float x1 = (random.nextFloat() - 0.5f) * width;
        final float x2 = (random.nextFloat() - 0.5f) * width;
        final float x3 = (random.nextFloat() - 0.5f) * width / 2;
        // The y control points climb in thirds up to the full height above the start.
        final float y1 = -height / 3f;
        final float y2 = -height * 2 / 3f;
        final float y3 = -height;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float u = 1 - t;
                // Cubic Bezier with the start point at (0, 0), so its term drops out; at t = 0.5,
                // y = 0.375(-h/3) + 0.375(-2h/3) + 0.125(-h) = -0.5h.
                heart.setTranslationX(3 * u * u * t * x1 + 3 * u * t * t * x2 + t * t * t * x3);
                heart.setTranslationY(3 * u * u * t * y1 + 3 * u * t * t * y2 + t * t * t * y3);
                // For the first tenth the scale grows linearly from 0.2 to 1; at t = 0.05 it is
                // 0.6.
                float scale = t < 0.1f ? 0.2f + 8 * t : 1f;
                heart.setScaleX(scale);
                heart.setScaleY(scale);
                // Alpha falls linearly from 1 to 0 over the flight.
                heart.setAlpha(u);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the view at the end keeps finished hearts from piling up in the layout.
                removeView(heart);
            }
        });
        animator.start();
    }
}
