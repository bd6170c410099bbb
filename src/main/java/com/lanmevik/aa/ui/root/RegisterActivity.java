/*
 * Creates a new account from a nickname and a chosen gender, then moves into the app as that user.
 * At start, and on each tap of nextButton, it asks AccountApi for a suggested nickname for the
 * current genderCode and puts it in the edit box. The two gender labels work as a toggle: each tap
 * restyles both labels and sets gender and genderCode together. The register button gathers device
 * details and calls signup. A successful session is kept in StarLinkApplication.loginInfo and in
 * preferences before MainActivity opens.
 */
package com.lanmevik.aa.ui.root;

import android.os.Build;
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
import com.lanmevik.aa.logic.model.user.NickResponse;
import com.lanmevik.aa.utils.DeviceUtil;
import com.lanmevik.aa.utils.PreferenceUtils;

public class RegisterActivity extends BasicActivity {
    public static String TAG = "_RegisterActivity";

    private EditText usernameEdit;

    private Button nextButton;

    private TextView boyText;
    private TextView girlText;

    private TextView agreementText;

    private Button registButton;

    /**
     * Sent to signup as text. The two gender listeners keep it in step with genderCode, and both
     * defaults match the boy label's starting state.
     */
    private String gender = "男";
    //0-->女生,1-->男
    private int genderCode = 1;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        usernameEdit = (EditText) findViewById(R.id.regist_username_edt);
        nextButton = (Button) findViewById(R.id.regist_nextname_btn);
        boyText = (TextView) findViewById(R.id.regist_boy_tv);
        girlText = (TextView) findViewById(R.id.regist_girl_tv);
        agreementText = (TextView) findViewById(R.id.Agreement_textView);
        registButton = (Button) findViewById(R.id.regist_btn);
    }

    @Override
    protected void initListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the gender tapped last, so each new suggestion follows the toggle.
                loadNickname(genderCode);
            }
        });

        boyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each label click swaps both icons and both colors, so after any tap exactly one
                // label shows as selected.
                boyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.regist_boy), null, null);
                girlText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.regist_girl_n), null, null);
                boyText.setTextColor(getResources().getColor(R.color.login_regist_tv_boy_color));
                girlText.setTextColor(getResources().getColor(R.color.base_text_color));
                gender = "男";
                genderCode = 1;
            }
        });


        girlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.regist_boy_n), null, null);
                girlText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.regist_girl), null, null);
                boyText.setTextColor(getResources().getColor(R.color.base_text_color));
                girlText.setTextColor(getResources().getColor(R.color.login_regist_tv_girl_color));
                gender = "女";
                genderCode = 0;
            }
        });

        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = usernameEdit.getText().toString();
                // Device facts are read on every tap, before the nickname check, and go out with
                // the signup request.
                String sysvsn = String.valueOf(Build.VERSION.SDK_INT);
                String devicecode = DeviceUtil.getDeviceId(RegisterActivity.this);
                String devicenm = Build.MODEL;
                String mac = DeviceUtil.getMacAddress(RegisterActivity.this);
                // Only an empty box is rejected, so a nickname made only of spaces still reaches
                // the server.
                if (TextUtils.isEmpty(nickname)) {
                    showMiddleToast("昵称不能为空");
                } else {
                    register(nickname, gender, sysvsn, devicecode, devicenm, mac);
                }
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(AgreementActivity.class);
            }
        });

    }

    @Override
    protected void initData() {
        // Fills the nickname box once at start with a suggestion for the default genderCode of 1.
        loadNickname(genderCode);
    }


    /**
     * The parameter shadows the field of the same name. Both callers pass the field, so the
     * request always uses the current gender.
     */
    private void loadNickname(int genderCode) {
        AccountApi.getInstance().getNick(genderCode, new QueryStringBuilder.ResultCallback<NickResponse>() {
            @Override
            public void onResult(NickResponse nickResponse, String status) {
                // The status is matched case-sensitively here. On failure the server's message is
                // shown if present, and the generic network toast is used only when that message
                // is null.
                if ("success".equals(status)) {
                    usernameEdit.setText(nickResponse.getData());
                } else if (nickResponse.getMessage() != null) {
                    Log.d(TAG, nickResponse.getMessage());
                    showMiddleToast(nickResponse.getMessage());
                } else {
                    showMiddleToast("加载昵称失败，请检测网络!");
                    Log.d(TAG, status + "");
                }
            }
        });
    }

    private void register(String nickname, String gender, String sysvsn, String devicecode, String devicenm, String mac) {
        // Every branch of the callback below hides the progress bar again.
        showProgressBar(true);
        AccountApi.getInstance().signup(nickname, gender, sysvsn, devicecode, devicenm, mac, new QueryStringBuilder.ResultCallback<LoginSession>() {
            @Override
            public void onResult(LoginSession sessions, String status) {
                if ("success".equals(status)) {
                    // The session is stored in memory and also as JSON under login_user.
                    // SelectPayActivity rewrites the same key after a paid order updates the
                    // score.
                    StarLinkApplication.loginInfo = sessions;
                    PreferenceUtils.putString("login_user", new Gson().toJson(sessions), RegisterActivity.this);
                    // -1 is written to this tip key, and to update_diolag_tip below, on each
                    // successful signup.
                    PreferenceUtils.putInt("bindphone_diolag_tip", -1, RegisterActivity.this);

                    ((StarLinkApplication) getApplication()).initRongIM();
                    Log.d("account_", String.valueOf(sessions.getUser().getUid()));
                    showMiddleToast("注册成功");

                    showProgressBar(false);


                    PreferenceUtils.putInt("update_diolag_tip", -1, RegisterActivity.this);
                    // finish removes this screen, so pressing back from MainActivity does not
                    // return to registration.
                    jumpToActivity(MainActivity.class);
                    finish();
                } else if (sessions.getMessage() != null) {
                    Log.d(TAG, sessions.getMessage());
                    showMiddleToast(sessions.getMessage());

                    showProgressBar(false);
                } else {
                    showProgressBar(false);
                    showMiddleToast("网络开小差了，请检查网络设置!");
                    Log.d(TAG, status + "");
                }
            }
        });
    }


}
