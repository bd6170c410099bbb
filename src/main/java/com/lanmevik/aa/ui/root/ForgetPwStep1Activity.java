/*
 * First step of the password reset. The phone field is given to the code button together with the
 * send-code URL, so the button can request an SMS code for the entered number. Next checks that
 * both fields are filled and sends the phone and code to checkForgotPassCode. On success the phone
 * goes to step 2 under the key "mobile", and this screen finishes.
 */
package com.lanmevik.aa.ui.root;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.widget.MsmButton.ValidePhoneView;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;

/**
 * 1.填写手机号
 * 2.点击下一步验证验证码是否正确
 * 3.跳转到重置密码页面
 */
public class ForgetPwStep1Activity extends BasicActivity{
    private EditText phoneEdit;
    private EditText codeEdit;
    private ValidePhoneView codeButton;
    private Button nextButton;

    public static String TAG="_ForgetPwStep1Activity";
    String sendCodeUrl = "http://app.service-host.example/user/sendForgotPassValidCode.do";

    /**
     * Set on each Next click. The success callback reads this field and not the method parameter.
     */
    String phone = null;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_forgetpwstep1;
    }

    @Override
    protected void initView() {
        setTitle("忘记密码",true);
        phoneEdit=(EditText)findViewById(R.id.fp_s1_phone_edt);
        codeEdit=(EditText)findViewById(R.id.fp_s1_code_edt);
        codeButton = (ValidePhoneView)findViewById(R.id.fp_s1_getcode_btn);
        nextButton=(Button)findViewById(R.id.fp_s1_next);
    }

    @Override
    protected void initListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();
                // The phone is checked before the code, so each click shows at most one toast and
                // sends no request unless both are filled.
                if (TextUtils.isEmpty(phone))
                    showMiddleToast("电话号码不能为空");
                else if (TextUtils.isEmpty(code))
                    showMiddleToast("验证码不能为空");
                else
                    verifyCode(phone,code);
            }
        });
    }

    @Override
    protected void initData() {
        // The button sends the code request itself, reading the number from phoneEdit.
        codeButton.setUrl(sendCodeUrl);
        codeButton.setEditPhone(phoneEdit);
    }
    private void verifyCode(String phone,String code){
        // Shown before the request; every branch of the callback hides it again.
        showProgressBar(true);
        AccountApi.getInstance().checkForgotPassCode(phone, code, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 apiResult, String status) {
                if ("success".equals(status)) {
                    showProgressBar(false);
                    Bundle bundle = new Bundle();
                    // The key "mobile" is the one ForgetPwStep2Activity reads in its initData.
                    bundle.putString("mobile", ForgetPwStep1Activity.this.phone);
                    jumpToActivity(ForgetPwStep2Activity.class,bundle);
                    // Finishing here means going back from step 2 skips this screen.
                    ForgetPwStep1Activity.this.finish();
                } else if (apiResult.getMessage() != null){
                    showProgressBar(false);
                    showMiddleToast(apiResult.getMessage());
                    Log.d(TAG,apiResult.getMessage());
                } else {
                    showProgressBar(false);
                    showMiddleToast("网络开小差了，请检查网络设置!");
                    Log.d(TAG, "" + status);
                }
            }
        });
    }
}
