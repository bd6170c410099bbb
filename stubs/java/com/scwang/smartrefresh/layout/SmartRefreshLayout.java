// Stand-in for SmartRefreshLayout 1.0.x, which no registry serves: a SwipeRefreshLayout around one
// scrolling content view (declared in XML). Pulling down at the top runs the refresh listener; pulling up when the
// content cannot scroll further down shows the footer and runs the load-more listener, once one is
// set. finishRefresh and finishLoadmore stop them.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private View content;
    private View footer;
    private boolean loading;
    private boolean pulled;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The spinner is added by the constructor, so the last child now is the content from XML.
        content = getChildAt(getChildCount() - 1);
    }

    /** SwipeRefreshLayout's own spinner is the header. */
    @Override
    public void setRefreshHeader(RefreshHeader header) {
    }

    @Override
    public void setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = (View) footer;
        this.footer.setVisibility(loading ? VISIBLE : GONE);
        addView(this.footer);
    }

    @Override
    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void finishLoadmore() {
        loading = false;
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // One load-more per gesture, even when the listener finishes it at once.
                if (downY - ev.getY() > touchSlop && loadmoreListener != null && !pulled && !loading
                        && !isRefreshing() && content != null && !content.canScrollVertically(1)) {
                    pulled = true;
                    loading = true;
                    if (footer != null) {
                        footer.setVisibility(VISIBLE);
                    }
                    loadmoreListener.onLoadmore(this);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (footer != null) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            footer.measure(unspecified, unspecified);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (footer != null) {
            int w = footer.getMeasuredWidth();
            int h = footer.getMeasuredHeight();
            int x = (right - left - w) / 2;
            int y = bottom - top - getPaddingBottom() - h;
            footer.layout(x, y, x + w, y + h);
        }
    }
}
