package com.lanmevik.aa.utils;

import android.content.Context;
import android.view.View;

import com.lanmevik.aa.framework.base.ConfirmDialog;

/**
 * Shows a ConfirmDialog. The dialog stays open until a button listener dismisses it.
 */
public class DialogUtils {

    public static ConfirmDialog showViewDialog(Context context, View view, String positiveText, ConfirmDialog.ButtonClickListener positiveListener,
                                               String negativeText, ConfirmDialog.ButtonClickListener negativeListener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setCustomView(view)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
        return dialog;
    }

    public static ConfirmDialog showViewWithButton(Context context, View view, String positiveText, ConfirmDialog.ButtonClickListener positiveListener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setCustomView(view)
                .setPositiveButton(positiveText, positiveListener)
                .show();
        return dialog;
    }

    public static ConfirmDialog showDialog(Context context, String message, String positiveText, ConfirmDialog.ButtonClickListener positiveListener,
                                           String negativeText, ConfirmDialog.ButtonClickListener negativeListener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
        return dialog;
    }
}
