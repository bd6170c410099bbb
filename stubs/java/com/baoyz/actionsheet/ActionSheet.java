// Stand-in for ActionSheet 1.1.x (com.baoyz.actionsheet), which no registry serves: a bottom dialog
// with the other buttons in order, then Cancel. Button i dismisses it and calls
// onOtherButtonClick(sheet, i); every dismiss calls onDismiss(sheet, isCancel), where isCancel is
// false only after an other-button click.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Here the sheet is a Dialog shown at once; in the library ActionSheet is a Fragment that show()
 * adds through the FragmentManager, so the manager is ignored and no fragment lifecycle applies.
 */
public class ActionSheet extends Dialog {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private boolean isCancel = true;

    private ActionSheet(Context context) {
        super(context);
    }

    /** The sheet is a plain dialog, so the fragment manager is not needed. */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String cancelButtonTitle;
        private String[] otherButtonTitles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            final ActionSheet sheet = new ActionSheet(context);
            sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < otherButtonTitles.length; i++) {
                final int index = i;
                Button button = new Button(context);
                button.setText(otherButtonTitles[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheet.isCancel = false;
                        sheet.dismiss();
                        if (listener != null) {
                            listener.onOtherButtonClick(sheet, index);
                        }
                    }
                });
                root.addView(button);
            }
            Button cancel = new Button(context);
            cancel.setText(cancelButtonTitle);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheet.dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
            root.addView(cancel, params);

            sheet.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss(sheet, sheet.isCancel);
                    }
                }
            });
            sheet.setContentView(root);
            sheet.getWindow().setGravity(Gravity.BOTTOM);
            sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sheet.show();
            return sheet;
        }
    }
}
