/*
 * A loading dialog built in code: a spinner beside the message, with 16dp padding. The back key
 * and taps outside cannot close it, so dismissLoading has to be called.
 */
package com.lanmevik.aa.framework.widget.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Non-cancelable loading dialog: a spinner beside the given message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, since a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in px, used for the outer padding and the gap before the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView messageText = new TextView(context);
        messageText.setPadding(padding, 0, 0, 0);
        messageText.setText(message);
        layout.addView(messageText);
        setContentView(layout);
        // Not cancelable, so the back key leaves the dialog open.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void showLoading() {
        // Shows the dialog; the message is fixed when the dialog is constructed.
        show();
    }

    /**
     * May be called any number of times; Dialog.dismiss does nothing once the dialog is gone.
     */
    public void dismissLoading() {
        dismiss();
    }
}
