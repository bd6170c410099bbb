/*
 * Login screen. If the in-memory session already has a token, initData goes straight to
 * MainActivity; otherwise it prefills the fields from the session JSON stored under "login_user".
 * attemptLogin requires both fields to be non-empty before doLogin calls AccountApi. On success
 * the returned session replaces StarLinkApplication.loginInfo, initRongIM runs, the session is
 * saved as JSON and MainActivity opens in place of this screen.
 */
package com.lanmevik.aa.ui.root;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.model.login.LoginSession;
import com.lanmevik.aa.utils.PreferenceUtils;
import com.lanmevik.aa.utils.StringUtils;

public class LoginActivity extends BasicActivity {
    public static String TAG = "_LoginActivity";
    private EditText accountEdt, pwEdt;
    private Button loginBtn;
    private TextView registTv, forgetPwTv;


    @Override
    public int getlayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        accountEdt = (EditText) findViewById(R.id.login_account_edt);
        pwEdt = (EditText) findViewById(R.id.login_paw_edt);
        loginBtn = (Button) findViewById(R.id.login_btn);
        registTv = (TextView) findViewById(R.id.login_regist_tv);
        forgetPwTv = (TextView) findViewById(R.id.login_forget_paw_tv);
    }

    @Override
    protected void initListener() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        registTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(RegisterActivity.class);
            }
        });
        forgetPwTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(ForgetPwStep1Activity.class);
            }
        });
    }

    @Override
    protected void initData() {
        // A non-empty token is treated as a live session without asking the server here.
        if (!StringUtils.isEmpty(StarLinkApplication.loginInfo.getToken())) {
            //已经登陆了
            ((StarLinkApplication) getApplication()).initRongIM();
            jumpToActivity(MainActivity.class);
            finish();
        } else {
            //没有Token
            String loginContent = PreferenceUtils.getString("login_user", "", StarLinkApplication.instance);
            if (!StringUtils.isEmpty(loginContent)) {
                LoginSession entity = new Gson().fromJson(loginContent, LoginSession.class);
                // The account field is prefilled with the saved uid, and the password with the
                // saved password.
                accountEdt.setText(entity.getUser().getUid() + "");
                pwEdt.setText(entity.getUser().getPw());
            }
        }
    }

    private void attemptLogin() {
        // Store values at the time of the login attempt.
        String account = accountEdt.getText().toString();
        String pw = pwEdt.getText().toString();
        // The account is checked before the password, so when both are empty only the account
        // message shows.
        if (TextUtils.isEmpty(account)) {
            showMiddleToast("用户名不能为空");
            return;
        } else if (TextUtils.isEmpty(pw)) {
            showMiddleToast("密码不能为空");
            return;
        }
        doLogin(account, pw);
    }

    /**
     * loginInfo is assigned first, so initRongIM and the save that follow both work on the new
     * session.
     */
    private void onLoginSuccess(LoginSession entity) {
        StarLinkApplication.loginInfo = entity;
        ((StarLinkApplication) getApplication()).initRongIM();
        PreferenceUtils.putString("login_user", new Gson().toJson(StarLinkApplication.loginInfo), StarLinkApplication.instance);
        jumpToActivity(MainActivity.class);
        finish();
    }

    private void doLogin(String account, String pw) {
        // Every branch of the callback below hides the spinner again.
        showProgressBar(true);
        AccountApi.getInstance().login(account, pw, new QueryStringBuilder.ResultCallback<LoginSession>() {
            @Override
            public void onResult(LoginSession entity, String status) {
                if ("success".equals(status)) {
                    onLoginSuccess(entity);
                    Log.d("uid_", String.valueOf(entity.getUser().getUid()));
                    showMiddleToast("登录成功");
                    showProgressBar(false);
                } else if (entity.getMessage() != null) {
                    Log.d(TAG, entity.getMessage());
                    showMiddleToast(entity.getMessage());
                    showProgressBar(false);
                } else {
                    showProgressBar(false);
                    showMiddleToast("网络开小差了，请检查网络设置!");
                    Log.d(TAG, "" + status);
                }
            }
        });
    }
}
