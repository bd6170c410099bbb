package com.lanmevik.aa.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * One toast in the middle of the screen; a new text replaces the shown one instead of queuing.
 */
public class CustomToast {

    private Context context;

    private Toast toast;

    public CustomToast(Context context) {
        this.context = context;
    }

    public void show(String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
