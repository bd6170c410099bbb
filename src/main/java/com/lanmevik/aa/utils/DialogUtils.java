/*
 * Three shortcuts that each build a new ConfirmDialog, fill it with a custom view or a message,
 * attach buttons and show it at once; nothing is kept or shared between calls.
 */
package com.lanmevik.aa.utils;

import android.content.Context;
import android.view.View;

import com.lanmevik.aa.framework.base.ConfirmDialog;

/**
 * Shows a ConfirmDialog. The dialog stays open until a button listener dismisses it.
 */
public class DialogUtils {

    public static void showViewDialog(Context context, View view, String positiveText, ConfirmDialog.ButtonClickListener positiveListener,
                                      String negativeText, ConfirmDialog.ButtonClickListener negativeListener) {
        new ConfirmDialog(context).setCustomView(view)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    /**
     * Same as showViewDialog but without a negative button.
     */
    public static void showViewWithButton(Context context, View view, String positiveText, ConfirmDialog.ButtonClickListener positiveListener) {
        new ConfirmDialog(context).setCustomView(view)
                .setPositiveButton(positiveText, positiveListener)
                .show();
    }

    /**
     * Text-only variant of showViewDialog: setMessage takes the place of the custom view, with the
     * same two buttons and listeners.
     */
    public static void showDialog(Context context, String message, String positiveText, ConfirmDialog.ButtonClickListener positiveListener,
                                  String negativeText, ConfirmDialog.ButtonClickListener negativeListener) {
        new ConfirmDialog(context).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }
}
