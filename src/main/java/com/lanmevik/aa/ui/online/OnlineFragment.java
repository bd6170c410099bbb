/*
 * Shows a three-column grid of online users from SocialApi, twelve per page, either unfiltered or
 * narrowed by a SearchCondition that arrives through onActivityResult. The pull-to-refresh and
 * load-more listeners and both request callbacks share onlineUsers, pageIndex and hasNextPage:
 * page 1 replaces the list and later pages append to it. The same list answers RongIM user info
 * lookups. After starting the first load, the fragment runs a version check unless the stored
 * update_diolag_tip day equals today's day of month. On API 23 and above it first waits for
 * storage permission. When no newer version is found, it posts a message that may prompt the user
 * to bind a phone number.
 */
package com.lanmevik.aa.ui.online;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicFragment;
import com.lanmevik.aa.framework.base.ConfirmDialog;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.widget.MsmButton.ValidePhoneView;
import com.lanmevik.aa.logic.adapter.OnlineViewAdapter;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.api.SocialApi;
import com.lanmevik.aa.logic.api.VersionApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.logic.model.album.OnlineUser;
import com.lanmevik.aa.logic.model.album.SearchCondition;
import com.lanmevik.aa.logic.model.album.UserListResponse;
import com.lanmevik.aa.logic.model.version.VersionResponse;
import com.lanmevik.aa.utils.DialogUtils;
import com.lanmevik.aa.utils.PreferenceUtils;
import com.lanmevik.aa.utils.UpdateDialog;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 在线查看的fragment
 */

public class OnlineFragment extends BasicFragment implements RongIM.UserInfoProvider {
    public static final String TAG = "_OnlineFragment";
    private OnlineViewAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private RefreshLayout refreshLayout;
    private SearchCondition searchUser;
    /**
     * Passed to the adapter when it is built; the callbacks clear and extend this same instance
     * and then notify the adapter, and the field is never reassigned.
     */
    private List<OnlineUser> onlineUsers = new ArrayList<>();
    /**
     * 1-based page number sent with each request; refresh and a new search reset it to 1, and
     * load-more increments it.
     */
    private int pageIndex = 1;
    /**
     * Taken from the last successful response; while it is false, load-more only ends the footer
     * animation and sends no request.
     */
    private boolean hasNextPage;
    public EditText bind_code_edt, bind_phone_edt;
    private ConfirmDialog bindDialog;
    private String bindCodeUrl = "https://app.example/user/sendBindMobileValidCode.do";
    /**
     * Set in initData and compared with days stored in preferences to decide whether the version
     * check and the bind-phone prompt run again.
     */
    private int dayOfMonth;
    //动态权限
    private int permissionRequestCode = 10001;

    private final int updateWhat = 1;
    private final int bindPhoneWhat = 2;
    /**
     * updateWhat re-runs the version check once storage permission is granted. bindPhoneWhat shows
     * the bind dialog only when the logged-in user's mobile is an empty string and today's day
     * number is not already stored under bindphone_diolag_tip.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case updateWhat:
                    if (dayOfMonth != PreferenceUtils.getInt("update_diolag_tip", 0, getActivity()))
                        checkAppUpdate();
                    break;
                case bindPhoneWhat:
                    if (StarLinkApplication.loginInfo.getUser().getMobile().equals("") && dayOfMonth != PreferenceUtils.getInt("bindphone_diolag_tip", 0, getActivity())) {
                        showBindPhoneDialog();
                    }
                    // Today's number is stored even when no dialog was shown. A user who already
                    // has a mobile, or who dismissed the dialog, is therefore not asked again
                    // until the day of month changes.
                    PreferenceUtils.putInt("bindphone_diolag_tip", dayOfMonth, getActivity());

                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initListener uses the adapter created in initView, and the first load
        // in initData fills that adapter.
        mContentView = inflater.inflate(R.layout.fragment_online, container, false);
        initView();
        initListener();
        initData();
        return mContentView;
    }

    @Override
    protected void initView() {
        emptyView = (LinearLayout) mContentView.findViewById(R.id.default_nolive);
        recyclerView = (RecyclerView) mContentView.findViewById(R.id.recyclerview);
        refreshLayout = (RefreshLayout) mContentView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new PhoenixHeader(getActivity()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()));

        // Three columns, scrolling vertically; items may differ in height.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new OnlineViewAdapter(getActivity(), onlineUsers);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initListener() {
        adapter.setListener(new OnlineViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The uid is sent as a string extra named "uid", so the receiving activity must
                // read it as a String.
                String friendUserId = String.valueOf(onlineUsers.get(position).getUid());
                Intent intent = new Intent(getContext(), OnlinePersionActivity.class);
                intent.putExtra("uid", friendUserId);
                Log.d("uid_", "setOnItemClickLitener:" + friendUserId);
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Starting again at page 1 makes the callback clear the old list before adding the
                // fresh results.
                pageIndex = 1;
                loadOnlineUsers();  //重新加载
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // With no further page there is nothing to request, but the footer animation still
                // has to be stopped.
                if (!hasNextPage) {
                    OnlineFragment.this.refreshLayout.finishLoadmore();
                } else {
                    pageIndex++;
                    loadOnlineUsers();
                }
            }
        });
    }

    @Override
    protected void initData() {

        // The first page is requested before the permission and update checks, and its result
        // arrives later through the callback.
        loadOnlineUsers();
        // Registers this fragment as RongIM's source of user info; the true argument lets RongIM
        // cache what getUserInfo returns.
        RongIM.setUserInfoProvider(this, true);

        dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Without the storage permission the version check is skipped here and reached later
        // through onRequestPermissionsResult and the handler.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            } else {
                if (dayOfMonth != PreferenceUtils.getInt("update_diolag_tip", 0, getActivity()))//检测版本更新
                {
                    checkAppUpdate();
                }
            }
        } else {
            if (dayOfMonth != PreferenceUtils.getInt("update_diolag_tip", 0, getActivity()))//检测版本更新
            {
                checkAppUpdate();
            }
        }
    }

    private void loadOnlineUsers() {
        if (searchUser == null) {
            // Token, page size 12 and the current page; the callback clears the list only for page
            // 1.
            SocialApi.getInstance().listOnlineUsers(StarLinkApplication.loginInfo.getToken(), 12, pageIndex, new QueryStringBuilder.ResultCallback<UserListResponse>() {


                @Override
                public void onResult(UserListResponse response, String errno) {
                    if ("success".equals(errno)) {
                        if (response != null) {
                            if (pageIndex == 1) {
                                onlineUsers.clear();
                            }
                            onlineUsers.addAll(response.getList());
                            hasNextPage = response.isNextPage();
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // The failed page is asked for again by the next load-more.
                        if (pageIndex > 1) pageIndex--;
                        if (response.getMessage() != null) {
                            Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "getOnlineUserList:" + response.getMessage());
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "getOnlineUserList:" + errno);
                        }
                    }
                    // Both finish calls run after every response, success or not, so whichever
                    // animation started the request stops.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // Same handling as the unfiltered branch, but the request also carries searchUser.
            SocialApi.getInstance().listOnlineUsers(StarLinkApplication.loginInfo.getToken(), searchUser, 12, pageIndex, new QueryStringBuilder.ResultCallback<UserListResponse>() {

                @Override
                public void onResult(UserListResponse response, String errno) {
                    if ("success".equals(errno)) {
                        if (response != null) {
                            if (pageIndex == 1) {
                                onlineUsers.clear();
                            }
                            onlineUsers.addAll(response.getList());
                            hasNextPage = response.isNextPage();
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // The failed page is asked for again by the next load-more.
                        if (pageIndex > 1) pageIndex--;
                        if (response.getMessage() != null) {
                            Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "searchOnlineUserList:" + response.getMessage());
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "searchOnlineUserList:" + errno);
                        }
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        UserInfo userInfo = null;
        // Linear search over the pages loaded so far; it returns null when the id is not among
        // them, for example before the first page arrives. A non-numeric userId makes Long.valueOf
        // throw NumberFormatException.
        for (OnlineUser user : onlineUsers) {
            if (user.getUid() == Long.valueOf(userId)) {
                Log.d(TAG, "getUserInfo:" + user.getUid());
                userInfo = new UserInfo(String.valueOf(user.getUid()), user.getNick(), Uri.parse(user.getHeadPic()));
                break;
            }
        }

        return userInfo;
    }

    private void showBindPhoneDialog() {
        // A new view is inflated on each call, and the EditText fields are replaced, so
        // checkBindCode reads from the most recent dialog.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_bindphone, null);
        bind_phone_edt = (EditText) dialogView.findViewById(R.id.bind_phone_edt);
        bind_code_edt = (EditText) dialogView.findViewById(R.id.bind_code_edt);
        ValidePhoneView bindCodeBtn = (ValidePhoneView) dialogView.findViewById(R.id.bind_getcode_btn);
        // The code button gets the send-code URL and the phone field from which it takes the
        // number.
        bindCodeBtn.setUrl(bindCodeUrl);
        bindCodeBtn.setEditPhone(bind_phone_edt);
        DialogUtils.showViewDialog(getActivity(), dialogView, "确定", new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                String validCode = bind_code_edt.getText().toString();
                String phone = bind_phone_edt.getText().toString();
                // An empty phone or code shows a toast and leaves the dialog open; the code is
                // sent only when both are filled.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(validCode)) {
                    Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    checkBindCode(phone, validCode);
                    // Kept so that the success branch in checkBindCode can close this dialog.
                    bindDialog = dialog;
                }
            }
        }, "取消", new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });

    }

    public void checkBindCode(final String phone, String code) {
        AccountApi.getInstance().bindMobile(phone, code, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 result, String errno) {
                if ("success".equals(errno)) {
                    Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                    // Updating the in-memory login info means the bindPhoneWhat check now sees a
                    // non-empty mobile and will not show the prompt again.
                    StarLinkApplication.loginInfo.getUser().setMobile(bind_phone_edt.getText().toString());
                    bindDialog.dismiss();
                } else {
                    if (result.getMessage() != null) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG, "checkBindValidCode:" + errno);
                    }

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Any RESULT_OK result is treated as a search. Its "userSearch" extra becomes the
                // filter, and the list restarts from page 1.
                searchUser = (SearchCondition) data.getSerializableExtra("userSearch");
                pageIndex = 1;
                loadOnlineUsers();
        }
    }

    //检测版本更新
    private void checkAppUpdate() {
        VersionApi.getInstance().getVersion(new QueryStringBuilder.ResultCallback<VersionResponse>() {
            @Override
            public void onResult(VersionResponse versionResponse, String errno) {
                // Only a successful version response leads anywhere; on failure neither the update
                // dialog nor the bind prompt follows.
                if ("success".equals(errno)) {
                    //获取当前版本信息，判断是否需要更新
                    //验证版本是否需要更新（与服务器上版本进行对比）
                    Log.d(TAG, "getUpData:" + parseVersionCode(versionResponse.getVersion()) + "---" + parseVersionCode(getVersionName()));
                    // Each dot-separated part is read as a number and the parts are compared in
                    // order, so "1.2.10" is newer than "1.2.9" and "0.11" older than "1.0". A newer
                    // server version opens the update dialog. Otherwise the bind-phone prompt is
                    // queued, so it only ever follows a version check.
                    if (parseVersionCode(versionResponse.getVersion()) > parseVersionCode(getVersionName())) {
                        //显示更新提示框
                        new UpdateDialog(getActivity(), versionResponse.getUrl(), versionResponse.getUpdateMessage(), handler, dayOfMonth).showUpdateDialog();
                    } else {
                        //提示绑定手机
                        handler.sendEmptyMessage(bindPhoneWhat);
                    }
                }
            }
        });
    }

    //获取当前版本号
    public String getVersionName() {
        // Stays null when the package lookup throws NameNotFoundException.
        String versionName = null;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getActivity().getPackageManager();
            // 获取当前应用的包信息
            PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    //把版本号按段读成一个数：前四段各占三位，如 "1.2.10" 读作 1002010000
    private long parseVersionCode(String version) {
        String[] parts = version.split("\\.");
        long code = 0;
        // For example, "2.0" gives 2000000000, which is larger than 1002010000 for "1.2.10", so a
        // server version of 2.0 would open the update dialog.
        for (int i = 0; i < 4; i++) {
            code = code * 1000 + (i < parts.length ? Integer.valueOf(parts[i]) : 0);
        }
        return code;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results mean the request was interrupted (e.g. the screen was recreated meanwhile).
        if (requestCode != permissionRequestCode || grantResults.length == 0) {
            return;
        }
        // Only one permission is requested, so index 0 is its result; a grant posts updateWhat so
        // the version check runs through the handler.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)//用户通过申请后作出的处理
        {
            handler.sendEmptyMessage(updateWhat);
        } else //权限被拒绝后的处理
        {
            // After a denial the version check does not run until the fragment is created again.
            Toast.makeText(getActivity(), "权限被拒绝，如果想程序正常运行请手动开启权限！", Toast.LENGTH_SHORT).show();
        }
    }
}
