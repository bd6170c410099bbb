/*
 * Main tabbed screen. Four fragments (online, message, community, mine) sit in a FragmentSwitcher
 * driven by the TabBar, and onCurrentTabChanged sets the toolbar title and right button for each
 * tab. On start it registers for network-state callbacks and EventBus, and if SplanActivity has a
 * location it refreshes the session with it, going back to LoginActivity when the server reports
 * the login as invalid. Back needs two presses within two seconds to close every activity.
 * IntHolder events drive the unread badge on the second tab. Activity results go to the first or
 * fourth fragment by request code, and onDestroy undoes both registrations.
 */
package com.lanmevik.aa.ui.root;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lanmevik.aa.R;
import com.lanmevik.aa.event.IntHolder;
import com.lanmevik.aa.event.TaggedId;
import com.lanmevik.aa.framework.base.ActivityStackManager;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.MessageReceiver;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.widget.BadgeView;
import com.lanmevik.aa.framework.widget.TabBar;
import com.lanmevik.aa.framework.widget.fragmentswitch.FragmentStateArrayPagerAdapter;
import com.lanmevik.aa.framework.widget.fragmentswitch.FragmentSwitcher;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.model.common.ApiResult;
import com.lanmevik.aa.ui.community.CommunityFragment;
import com.lanmevik.aa.ui.message.MessageFragment;
import com.lanmevik.aa.ui.mine.MineFragment;
import com.lanmevik.aa.ui.online.FilterPersionActivity;
import com.lanmevik.aa.ui.online.OnlineFragment;
import com.lanmevik.aa.utils.DensityUtil;
import com.lanmevik.aa.utils.LogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BasicActivity implements MessageReceiver.NetStateListener, TabBar.TabChangeListener {
    public static final String TAG = "MainActivity";
    private FragmentStateArrayPagerAdapter<Fragment> pagerAdapter;
    private TabBar tabBar;
    /**
     * Passed with empty text and no listener to clear the right button before a tab sets its own.
     */
    protected final int NOT_RIGHT_IMG = 0;  //不显示图片
    /**
     * True during the two-second window after the first back press; exitHandler sets it back to
     * false.
     */
    private boolean exiting = false;
    private String country;
    private String province;
    private String city;
    private BadgeView badgeView;
    /**
     * Message code for the delayed message that clears exiting.
     */
    private final int MSG_RESET_EXIT = 0;
    private FragmentSwitcher fragmentSwitcher;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        //注册网络监听
        MessageReceiver.listeners.add(this);
        // The fragments are added before the tab bar is set to its first tab below, so the
        // switcher has pages to show.
        initFragments();
        setTitle(getResources().getStringArray(R.array.tab_titles)[0], false);
        setRightBtn(NOT_RIGHT_IMG, "", null);
        setRightBtn(R.mipmap.online_search, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //筛选人
                Intent intent = new Intent(MainActivity.this, FilterPersionActivity.class);
                startActivityForResult(intent, 20001);
            }
        });
        tabBar = (TabBar) findViewById(R.id.tabbar);
        tabBar.setOnCurrentTabChangedListener(this);
        tabBar.setCurrentTab(0);
        // The badge attaches to the tab bar's second child, the message tab. If that child is
        // missing no badge is made, and onEventMainThread then ignores counts.
        View messageTab = tabBar.getChildAt(1);
        if (messageTab != null) {
            badgeView = new BadgeView(this);
            badgeView.setTargetView(messageTab);
            badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            badgeView.setBadgeMargin(0, 0, DensityUtil.dpToPx(this, 10.0F), DensityUtil.dpToPx(this, 10.0F));
            badgeView.setHideOnNull(true);
        }
        // Events arrive in onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Without a location from SplanActivity the session refresh is skipped entirely.
        if (SplanActivity.mLocation != null) {
            country = SplanActivity.mLocation.getCountry();
            province = SplanActivity.mLocation.getProvince();
            city = SplanActivity.mLocation.getCity();
            checkLogin(country, province, city);
        }
    }

    private void checkLogin(String country, String province, String city) {
        AccountApi.getInstance().refresh(country, province, city, new QueryStringBuilder.ResultCallback<ApiResult>() {
            @Override
            public void onResult(ApiResult entity, String status) {
                if ("success".equals(status)) {
                    // isData() false on a successful call means the server rejected the session.
                    // Clearing the token makes LoginActivity.initData show the form instead of
                    // coming straight back here.
                    if (entity.isData()) {
                        // 检测是否登陆成功
                    } else {
                        showMiddleToast("登录已失效");
                        StarLinkApplication.loginInfo.setToken("");
                        jumpToActivity(LoginActivity.class);
                        finish();
                    }
                } else if (entity.getMessage() != null) {
                    showProgressBar(false);
                    showMiddleToast(entity.getMessage());
                    Log.d(TAG, entity.getMessage());
                } else {
                    Log.d(TAG, "" + status);
                }
            }
        });
    }

    private void initFragments() {
        fragmentSwitcher = (FragmentSwitcher) findViewById(R.id.fragment_switcher);
        pagerAdapter = new FragmentStateArrayPagerAdapter(getSupportFragmentManager());
        fragmentSwitcher.setAdapter(pagerAdapter);
        // This order fixes the tab indexes used elsewhere: 0 online, 1 message, 2 community, 3
        // mine. They match the tab_titles indexes and the routing in onActivityResult.
        List<Fragment> fragments = new ArrayList();
        fragments.add(createFragment(OnlineFragment.class.getName()));    //在线
        fragments.add(createFragment(MessageFragment.class.getName()));    //消息
        fragments.add(createFragment(CommunityFragment.class.getName()));    //社区
        fragments.add(createFragment(MineFragment.class.getName()));    //我
        pagerAdapter.addAll(fragments);
    }

    private Fragment createFragment(String clsName) {
        // Creates the fragment from its class name with no arguments.
        return Fragment.instantiate(this, clsName);
    }

    @Override
    public void onCurrentTabChanged(int which) {
        switch (which) {
            case 0:    //首页
                setTitle(getResources().getStringArray(R.array.tab_titles)[0], false);
                mToolBar.setVisibility(View.VISIBLE);
                //设置右边按钮的文字类型
                setRightBtn(NOT_RIGHT_IMG, "", null);
                setRightBtn(R.mipmap.online_search, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //筛选人
                        Intent intent = new Intent(MainActivity.this, FilterPersionActivity.class);
                        startActivityForResult(intent, 20001);
                    }
                });
                break;
            case 1:
                setTitle(getResources().getStringArray(R.array.tab_titles)[1], false);
                mToolBar.setVisibility(View.VISIBLE);
                setRightBtn(NOT_RIGHT_IMG, "", null);
                break;
            case 2:
                setTitle(getResources().getStringArray(R.array.tab_titles)[2], false);
                mToolBar.setVisibility(View.VISIBLE);
                //设置右边按钮的文字类型
                setRightBtn(NOT_RIGHT_IMG, "", null);
                break;
            case 3:
                setTitle(getResources().getStringArray(R.array.tab_titles)[3], false);
                mToolBar.setVisibility(View.GONE);
                setRightBtn(NOT_RIGHT_IMG, "", null);
                // Opening the mine tab posts a TaggedId event built from 2 and "refash" to any
                // EventBus subscriber of that type.
                EventBus.getDefault().post(new TaggedId(2, "refash"));
                break;
            default:
                break;
        }
        // Runs for every index, including the default case, so the switcher follows the tab even
        // when the toolbar is left untouched.
        fragmentSwitcher.setCurrentItem(which);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown------>");
        // super is not called for back, so the default back handling does not run and only AppExit
        // decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppExit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 退出程序
     */
    public void AppExit() {
        // The first press arms exiting and schedules a reset in 2000 ms. A second press before
        // that message arrives closes every activity in the stack manager. For example, presses at
        // 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show the toast again.
        if (exiting == false) {
            exiting = true;
            showMiddleToast("再按一次退出程序");
            exitHandler.sendEmptyMessageDelayed(MSG_RESET_EXIT, 2000L);
        } else {
            ActivityStackManager.getInstance().finishAll();
        }
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so the reset
     * runs on the UI thread.
     */
    Handler exitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_EXIT:
                    exiting = false;
                    break;
            }
        }

    };

    @Override
    public void netState(MessageReceiver.NetworkType networkType) {
        // NET_NO shows a warning, the five connected kinds share one toast, and any other value is
        // only logged.
        switch (networkType) {
            case NET_NO:
                Toast.makeText(MainActivity.this, "无法连接,请检查网络!", Toast.LENGTH_SHORT).show();
                break;
            case NET_UNKNOWN:
            case NET_2G:
            case NET_3G:
            case NET_4G:
            case NET_WIFI:
                Toast.makeText(MainActivity.this, "连接到网络", Toast.LENGTH_SHORT).show();
                break;
            default:
                LogHelper.getInstance().log(TAG, "未知网络");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2000, 3000 and 666 go to the mine fragment at index 3. Code 20001, from the filter
        // button, goes to the online fragment at index 0. Any other code stops after super.
        if (requestCode == 2000 || requestCode == 3000 || requestCode == 666) {
            //我
            pagerAdapter.getItem(3).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 20001) { //筛选用户
            pagerAdapter.getItem(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onEventMainThread(IntHolder holder) {
        Log.e("---", "onEventMainThread:" + holder.value);
        if (badgeView != null) {
            // Counts above 99 show as "99+", 1 to 99 show as the number, and zero or less hides
            // the badge; for example, 150 shows "99+".
            if (holder.value > 0) {
                if (holder.value > 99)
                    badgeView.setText(String.valueOf(99) + "+");
                else
                    badgeView.setText(String.valueOf(holder.value));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setText(String.valueOf(holder.value));
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both removals pair with the registrations in initView, so the static listener list and
        // EventBus stop holding this activity.
        MessageReceiver.listeners.remove(this);
        EventBus.getDefault().unregister(this);
    }
}
