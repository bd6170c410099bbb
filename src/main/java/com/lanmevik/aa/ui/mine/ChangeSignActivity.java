/*
 * Lets the user send a new signature: the button rejects an empty entry and otherwise updateSign
 * posts the text to the server as the "sign" field. Success shows a toast and closes the screen;
 * failure shows the server message when there is one.
 */
package com.lanmevik.aa.ui.mine;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.logic.api.UserApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;

public class ChangeSignActivity extends BasicActivity {

    public static String TAG = "_ChangeSignActivity";

    private EditText signEdit;

    private Button okButton;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_change_sign;
    }

    @Override
    protected void initView() {
        setTitle("个性签名", true);

        // The input is looked up by the id nickname_edit inside activity_change_sign, and nothing
        // here fills it with the current signature.
        signEdit = (EditText) findViewById(R.id.nickname_edit);
        okButton = (Button) findViewById(R.id.ok_btn);
    }

    @Override
    protected void initListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sign = signEdit.getText().toString();
                // Only a zero-length entry is rejected; whitespace is sent as typed.
                if (TextUtils.isEmpty(sign)) {
                    showMiddleToast("签名不能为空");
                } else {
                    updateSign(sign);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void updateSign(String sign) {
        UserApi.getInstance().updateUserField("sign", sign, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 response, String status) {
                // Success changes no local user data here; only the toast and finish follow.
                if ("success".equals(status)) {
                    showMiddleToast("修改成功");
                    finish();
                } else {
                    // Without a server message the failure is only logged and the screen stays
                    // open.
                    if (response != null && response.getMessage() != null) {
                        Log.d(TAG, response.getMessage());
                        showMiddleToast(response.getMessage());
                    } else {
                        Log.d(TAG, "" + status);
                    }
                }
            }
        });
    }
}
