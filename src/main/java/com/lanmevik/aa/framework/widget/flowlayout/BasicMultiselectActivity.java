/*
 * Base screen for picking several strings as tags. A subclass supplies the strings and the save
 * action. This class inflates activity_multiselect, finds the TagFlowLayout in initView and wires
 * the save button. initData then builds one styled TextView per string, so it relies on
 * mFlowLayout having been set in initView.
 */
package com.lanmevik.aa.framework.widget.flowlayout;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;

import java.util.List;

/**
 * Screen that shows the strings of getSelectString() as tags, lets the user tick any of them and
 * hands over to saveSelectData() when the save button is pressed.
 */
public abstract class BasicMultiselectActivity extends BasicActivity {
    /**
     * Fill colours for the tag background: pink when selected, light grey otherwise.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#FF4081");
    private static final int COLOR_NORMAL = Color.parseColor("#EEEEEE");

    /**
     * Protected so a subclass can read the ticked positions, for example through getSelectedList,
     * when saving.
     */
    protected TagFlowLayout mFlowLayout;

    /**
     * Called in initData; the list order gives the tag positions that TagFlowLayout reports as
     * selected.
     */
    public abstract List<String> getSelectString();

    public abstract void saveSelectData();

    @Override
    public int getlayoutRes() {
        return R.layout.activity_multiselect;
    }

    @Override
    protected void initView() {
        mFlowLayout = (TagFlowLayout) findViewById(R.id.multiselect_flowlayout);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.multiselect_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectData();
            }
        });
    }

    @Override
    protected void initData() {
        mFlowLayout.setAdapter(new TagAdapter<String>(getSelectString()) {
            @Override
            public View getView(FlowLayout parent, int position, String t) {
                float density = getResources().getDisplayMetrics().density;
                TextView textView = new TextView(BasicMultiselectActivity.this);
                textView.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
                textView.setTextSize(14);
                // ColorStateList takes the first matching entry: the selected state gives white,
                // and the empty state set matches everything else and gives black, so it must stay
                // last.
                textView.setTextColor(new ColorStateList(
                        new int[][]{{android.R.attr.state_selected}, {}},
                        new int[]{Color.WHITE, Color.BLACK}));
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_selected}, roundRect(COLOR_SELECTED, density));
                // The empty state set goes last for the same reason; added first, it would match
                // every state and hide the selected fill.
                background.addState(new int[]{}, roundRect(COLOR_NORMAL, density));
                textView.setBackground(background);
                textView.setText(t);
                return textView;
            }
        });
    }

    /**
     * A new drawable per call, so each tag and each state gets its own rounded 14dp background.
     */
    private static GradientDrawable roundRect(int color, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(14 * density);
        return drawable;
    }
}
