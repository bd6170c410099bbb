/*
 * Sends a phone validation code and then locks the button for a countdown. On click it reads the
 * number from the EditText given to setEditPhone and passes it, with the url from setUrl, to
 * AccountApi.sendBindMobileCode, so both setters must be called before the first tap. On a
 * "success" status a 60-second CountDownTimer disables the button, ticks the seconds left and then
 * restores the label. Any other status toasts the result's message, or logs the status when there
 * is no message.
 */
package com.lanmevik.aa.framework.widget.MsmButton;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;

/**
 * "Get code" button: sends a validation code to the phone number typed in its EditText through
 * its url, then stays disabled for 60 seconds, showing the seconds left.
 */
public class ValidePhoneView extends Button implements View.OnClickListener {
    public static final String TAG = "ValidePhoneView";
    private String url;
    private EditText editPhone;
    private CharSequence normalText;

    public ValidePhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEditPhone(EditText editPhone) {
        this.editPhone = editPhone;
    }

    @Override
    public void onClick(View v) {
        // Only emptiness is checked here; the number's format is left to the server.
        String phone = editPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        AccountApi.getInstance().sendBindMobileCode(url, phone, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 result, String status) {
                // Only the exact status "success" starts the countdown; every other status takes
                // the failure branches.
                if ("success".equals(status)) {
                    startCountDown();
                } else if (result.getMessage() != null) {
                    Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "" + status);
                }
            }
        });
    }

    private void startCountDown() {
        // Saves the current label so onFinish can restore it, whatever text the layout gave the
        // button.
        normalText = getText();
        // Disabled so repeated taps cannot request another code while the countdown runs.
        setEnabled(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 42300 ms left shows "42s".
                setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText(normalText);
                setEnabled(true);
            }
        }.start();
    }
}
