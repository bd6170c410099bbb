/*
 * Builds a red, rounded count badge in code and lays it over any view. setTargetView swaps the
 * target for a FrameLayout that holds the target and then the badge, in the target's old slot.
 * setBadgeGravity and setBadgeMargin edit the badge's FrameLayout.LayoutParams, which the
 * constructor sets and the container keeps. With hideOnNull on, every text change also decides the
 * badge's visibility.
 */
package com.lanmevik.aa.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red count badge laid over a target view.
 */
public class BadgeView extends TextView {
    private boolean hideOnNull = false;

    public BadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A 9dp radius is half the 18dp minimum height, so a one-digit badge is a circle and
        // longer counts stretch into a pill.
        background.setCornerRadius(9 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        // Setting FrameLayout params here lets the gravity and margin setters cast them without
        // error, whether they run before or after setTargetView.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts the target in a FrameLayout at its own place in its parent, with this badge on top.
     */
    public void setTargetView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index and params are read before removal, so the container takes the target's exact
        // position and size in the parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        // The target fills the container, and the badge is added after it so it draws on top.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
        parent.addView(container, index, targetParams);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        // Re-applying the params requests a new layout so the change shows.
        setLayoutParams(params);
    }

    /**
     * Margins in px.
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(left, top, right, bottom);
        setLayoutParams(params);
    }

    /**
     * When true the badge hides itself for a null, empty or "0" text.
     */
    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Re-setting the current text runs the visibility check in setText at once; for example, a
        // badge already showing "0" hides as soon as hideOnNull becomes true.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (hideOnNull) {
            // contentEquals compares characters of any CharSequence, so a spanned "0" also hides,
            // but "00" or " 0" do not; with hideOnNull false, visibility is left alone.
            boolean empty = text == null || text.length() == 0 || "0".contentEquals(text);
            setVisibility(empty ? View.GONE : View.VISIBLE);
        }
        super.setText(text, type);
    }
}
