/*
 * Second step of the password reset. It reads the phone number passed as "mobile", checks that the
 * new password and its confirmation are filled and equal, then calls resetPass. On success it
 * toasts and finishes. Otherwise it shows the server's message or a generic network message.
 */
package com.lanmevik.aa.ui.root;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;

/**
 * 1.填写新密码
 * 2.设置密码
 */
public class ForgetPwStep2Activity extends BasicActivity{
    private EditText passwordEdit;
    private EditText confirmEdit;
    private Button confirmButton;

    /**
     * Filled in initData from step 1's bundle; the click handler sends it with the new password.
     */
    private String mobile = null;

    public static String TAG="_ForgetPwStep2Activity";

    @Override
    public int getlayoutRes() {
        return R.layout.activity_forgetpwstep2;
    }

    @Override
    protected void initView() {
        setTitle("重置密码",true);
        passwordEdit=(EditText)findViewById(R.id.fp_s2_paw_edt);
        confirmEdit=(EditText)findViewById(R.id.fp_s2_repaw_edt);
        confirmButton=(Button)findViewById(R.id.fp_s2_sure);
    }

    @Override
    protected void initListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordEdit.getText().toString();
                String confirm = confirmEdit.getText().toString();
                // The checks run in order and stop at the first failure. For example, "abc" and
                // "abd" give the mismatch toast and no request.
                if (TextUtils.isEmpty(password))
                    showMiddleToast("密码不能为空");
                else if (TextUtils.isEmpty(confirm))
                    showMiddleToast("确认密码不能为空");
                else if (!password.equals(confirm))
                    showMiddleToast("两次输入密码不一致");
                else
                    resetPassword(mobile, password);
            }
        });
    }

    @Override
    protected void initData() {
        // The intent must carry extras. Step 1 always puts "mobile" in the bundle it sends.
        mobile = getIntent().getExtras().getString("mobile");
    }
    private void resetPassword(String phone, String password){

        // resetPass takes the password first and the phone second, the reverse of this method's
        // parameters.
        AccountApi.getInstance().resetPass(password, phone, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 apiResult, String status) {
                if ("success".equals(status)) {
                    showMiddleToast("恭喜你密码重置成功");
                    // Step 1 has already finished, so this returns to whatever screen opened step
                    // 1.
                    finish();
                } else if (apiResult.getMessage() != null){
                    showMiddleToast(apiResult.getMessage());
                    Log.d(TAG,apiResult.getMessage());
                } else {
                    showMiddleToast("网络开小差了，请检查网络设置!");
                    Log.d(TAG, "" + status);
                }
            }
        });
    }
}
