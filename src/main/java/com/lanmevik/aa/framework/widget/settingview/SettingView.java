package com.lanmevik.aa.framework.widget.settingview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of setting rows: title on the left, value and arrow on the right, a divider
 * below. A row click reports the row's index, which is also its index for setItemValue.
 */
public class SettingView extends LinearLayout {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private ItemClickListener listener;
    private List<TextView> valueViews = new ArrayList<>();

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnSettingViewItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends a row with the given title and an empty value.
     */
    public void addItem(String title) {
        final int position = valueViews.size();
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(15);
        titleView.setTextColor(Color.parseColor("#333333"));
        row.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView valueView = new TextView(getContext());
        valueView.setTextSize(14);
        valueView.setTextColor(Color.parseColor("#888888"));
        row.addView(valueView);

        TextView arrowView = new TextView(getContext());
        arrowView.setText(">");
        arrowView.setTextSize(15);
        arrowView.setTextColor(Color.parseColor("#BBBBBB"));
        arrowView.setPadding(padding / 2, 0, 0, 0);
        row.addView(arrowView);

        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        valueViews.add(valueView);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Sets the value text of row index; null shows nothing.
     */
    public void setItemValue(String value, int index) {
        valueViews.get(index).setText(value);
    }
}
