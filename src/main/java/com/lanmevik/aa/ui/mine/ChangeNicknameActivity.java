/*
 * Lets the user change their nickname: the field starts with the current nick, the button rejects
 * an empty entry, and updateNickname sends the value to the server as the "nick" field. On success
 * the new nick is written into the in-memory login info, saved to preferences, pushed into the
 * RongIM user cache and current-user info, and announced on EventBus before the screen closes.
 */
package com.lanmevik.aa.ui.mine;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lanmevik.aa.R;
import com.lanmevik.aa.event.TaggedId;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.api.UserApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.utils.PreferenceUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class ChangeNicknameActivity extends BasicActivity {

    public static String TAG = "_ChangeNicknameActivity";

    private EditText nicknameEdit;

    private Button okButton;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_change_nickname;
    }

    @Override
    protected void initView() {
        setTitle("修改昵称", true);
        nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
        // Reads the nick from StarLinkApplication.loginInfo, so the edit opens with the current
        // name.
        nicknameEdit.setText(StarLinkApplication.loginInfo.getUser().getNick());
        okButton = (Button) findViewById(R.id.ok_btn);
    }

    @Override
    protected void initListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newNickname = nicknameEdit.getText().toString();
                // Only a zero-length entry is rejected; a nickname made of spaces is sent as
                // typed.
                if (TextUtils.isEmpty(newNickname)) {
                    showMiddleToast("昵称不能为空");
                } else {
                    updateNickname(newNickname);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void updateNickname(final String nickname) {
        UserApi.getInstance().updateUserField("nick", nickname, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 response, String status) {
                if ("success".equals(status)) {
                    showMiddleToast("修改成功");
                    // The nick is set on loginInfo first, so the Gson JSON saved under login_user
                    // and both RongIM UserInfo objects carry the new name.
                    StarLinkApplication.loginInfo.getUser().setNick(nickname);
                    PreferenceUtils.putString("login_user", new Gson().toJson(StarLinkApplication.loginInfo), ChangeNicknameActivity.this);
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(StarLinkApplication.loginInfo.getUser().getUid()), StarLinkApplication.loginInfo.getUser().getNick(),
                            Uri.parse(StarLinkApplication.loginInfo.getUser().getHeadPic())));
                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(String.valueOf(StarLinkApplication.loginInfo.getUser().getUid()), StarLinkApplication.loginInfo.getUser().getNick(),
                            Uri.parse(StarLinkApplication.loginInfo.getUser().getHeadPic())));
                    // Posts a TaggedId holding 1 and the new nickname so EventBus subscribers can
                    // react; the activity then closes.
                    de.greenrobot.event.EventBus.getDefault().post(new TaggedId(1, nickname));
                    finish();
                } else {
                    // Only a server message is shown to the user; without one the failure is just
                    // logged and the screen stays open.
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
