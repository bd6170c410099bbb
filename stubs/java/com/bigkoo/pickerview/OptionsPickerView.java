// Stand-in for Android-PickerView 2.1.x (com.bigkoo.pickerview), which no registry serves: a bottom
// dialog with a title, cancel and confirm, and one or two NumberPicker columns (the app gives no third
// column's options). With linkage the second column lists options2.get(first choice). Confirm hands
// the chosen indexes to the listener; item text is the item's toString().
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private boolean linkage;
    private boolean[] cyclic = {false, false};
    private String title;
    private OnOptionsSelectListener listener;
    private NumberPicker wheel1, wheel2;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    /** One column. */
    public void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, null, false);
    }

    /**
     * options3Items is ignored, unlike the library, which builds a third wheel from it; the third
     * index passed to the listener is always 0.
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.linkage = linkage;
    }

    /** For every column. */
    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    /**
     * cyclic3 is dropped along with the third column.
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic = new boolean[]{cyclic1, cyclic2};
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText("取消");
        TextView titleView = barText(title);
        titleView.setGravity(Gravity.CENTER);
        TextView confirm = barText("确定");
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheel1 = wheel(wheels);
        wheel2 = options2Items == null ? null : wheel(wheels);
        root.addView(wheels);

        fill(wheel1, options1Items, 0);
        fillLinked();
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage && wheel2 != null) {
                    wheel2.setValue(0);
                }
                fillLinked();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Nothing to choose from (e.g. options not loaded yet): no answer.
                if (listener != null && options1Items != null && !options1Items.isEmpty()) {
                    listener.onOptionsSelect(wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(), 0);
                }
            }
        });

        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /** Refills column 2 from the first column's choice (or from the first list without linkage). */
    private void fillLinked() {
        int first = linkage ? wheel1.getValue() : 0;
        if (wheel2 != null) {
            fill(wheel2, first < options2Items.size() ? options2Items.get(first) : null, 1);
        }
    }

    private TextView barText(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void fill(NumberPicker picker, List<T> items, int column) {
        int size = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(size, 1)];
        labels[0] = "";
        for (int i = 0; i < size; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        int value = Math.min(picker.getValue(), labels.length - 1);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(value);
        picker.setWrapSelectorWheel(cyclic[column]);
    }
}
