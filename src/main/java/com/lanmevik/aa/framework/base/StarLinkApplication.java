/*
 * Sets up process-wide state at app start: image loading, a connectivity flag and receiver, the
 * saved login session, sharing and analytics. instance, isNetConnected and loginInfo are static
 * fields, and MessageReceiver updates isNetConnected on each connectivity broadcast. initRongIM
 * and connectRongIM are separate steps. initRongIM runs only in the main or push process: it
 * initializes the messaging client and fetches a token. connectRongIM stores that token and
 * connects, and on success it sets the current user from loginInfo.
 */
package com.lanmevik.aa.framework.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.analytics.sdk.AnalyticsAgent;
import com.google.gson.Gson;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.logic.model.login.LoginSession;
import com.lanmevik.aa.logic.model.message.ConnectionListener;
import com.lanmevik.aa.utils.ImageHelper;
import com.lanmevik.aa.utils.PreferenceUtils;
import com.lanmevik.aa.utils.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class StarLinkApplication extends Application {


    public static StarLinkApplication instance;
    public static boolean isNetConnected;

    /**
     * Starts as an empty session; onCreate replaces it when a saved login exists.
     */
    public static LoginSession loginInfo = new LoginSession();


    public static String TAG = "STARLINK";

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        ImageHelper.init(StarLinkApplication.this);


        // This first value counts only a fully connected network, while later updates from
        // MessageReceiver also count a network that is still connecting.
        isNetConnected = isNetworkConnected(this);
        // Registered with the application, and never unregistered here, so connectivity changes
        // reach it while the process runs.
        registerReceiver(new MessageReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The saved session is stored as JSON under login_user. An empty result means there is no
        // saved login and keeps the empty session.
        String raw_user = PreferenceUtils.getString("login_user", "", this);
        // 初始化用户登录信息（是否已经在登录状态中）
        if (!StringUtils.isEmpty(raw_user)) {
            Gson gson = new Gson();
            loginInfo = gson.fromJson(raw_user, LoginSession.class);
        }

        //shareSdk
        ShareSDK.initSDK(this);

        //统计服务初始化：
        AnalyticsAgent.setDebugMode(true);//测试模式
    }


    /**
    * @des 检查当前网络是否可用
    * @param context  :上下文对象
     * @return
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            // A network that exists but is not yet connected counts as offline.
            return mNetworkInfo.isConnected();
        }
        return false;
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Returns the name of the running process whose pid matches this one, or null when none
        // matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * 连接融云服务器
     * 初始化 RongIM
     */
    public void initRongIM() {
        // Initialization runs only in the app's main process, whose name equals the package name,
        // or in the io.rong.push process, so other processes skip messaging setup.
        if (getApplicationInfo().packageName.equals(getCurrentProcessName(getApplicationContext())) || "io.rong.push".equals(getCurrentProcessName(getApplicationContext()))) {
            RongIM.init(this);
            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                RongIM.getInstance().getRongIMClient();
                RongIMClientWrapper.setConnectionStatusListener(new ConnectionListener());
            }
            //获取 token 后连接融云服务器
            AccountApi.getInstance().getRongToken(new QueryStringBuilder.ResultCallback<ApiResult2>() {
                @Override
                public void onResult(ApiResult2 result, String err) {
                    // The connection token is taken from the result's data.
                    connectRongIM(result.getData());
                }
            });

        }
    }

    public void connectRongIM(final String token) {
        Log.e(TAG, "-----Message token-----");
        // The token is saved before connecting, so it stays stored even if the connection fails.
        PreferenceUtils.putString("DEMO_TOKEN", token, this);

        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String userId) {
                Log.e(TAG, "-----onSuccess-----" + userId);

                // Builds a user from the saved uid, nickname and head picture URI and sets it as
                // the current user; attaching user info makes that user travel with sent messages.
                if (loginInfo != null) {

                    UserInfo myInfo = new UserInfo(String.valueOf(loginInfo.getUser().getUid()), loginInfo.getUser().getNick(), Uri.parse(loginInfo.getUser().getHeadPic()));

                    /**
                     * 设置当前用户信息，
                     * userInfo 需要传入用户 id，姓名，头像Uri，让 RongIM 知道自己的用户信息。
                     */
                    RongIM.getInstance().setCurrentUserInfo(myInfo);
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "-----onError-----" + errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                Log.e("token_", "-----onTokenIncorrect-----");

            }
        });
    }
}
