/*
 * Gives every screen a common frame: a base layout with a toolbar, portrait orientation, a loading
 * dialog with an 8-second timeout, and lifecycle hooks for the activity stack and analytics.
 * onCreate inflates the subclass layout from getlayoutRes into the base container, pushes the
 * activity onto ActivityStackManager, then calls initView, initListener and initData in that
 * order. showProgressBar and the countdown timer share the dialog field: when the timer finishes
 * it closes that dialog and shows a failure alert. onDestroy cancels the timer and closes the
 * dialog before removing the activity from the stack.
 */
package com.lanmevik.aa.framework.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.sdk.AnalyticsAgent;
import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.widget.loadingdialog.LoadingDialog;
import com.lanmevik.aa.utils.CustomToast;

public abstract class BasicActivity extends AppCompatActivity {
    private RelativeLayout content;
    /**
     * Passing this value as img to setRightBtn hides the right button.
     */
    protected final int NOT_RIGHT_IMG = 0;
    private CountDownTimer countDownTimer;
    protected CustomToast mSingleToast;
    private ProgressDialog mProgressDialog;
    protected Toolbar mToolBar;
    protected View activityView;
    private LoadingDialog dialog;

    {
        // 加载超过 8 秒后关闭加载框并提示失败
        countDownTimer = new CountDownTimer(8000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                dialog.dismissLoading();
                showDialog();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The keyboard stays hidden when the screen opens, and the window resizes when the
        // keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_base);
        content = (RelativeLayout) findViewById(R.id.base_layout);

        // Because attachToRoot is true, inflate returns the container itself, so activityView is
        // the base_layout view that now holds the subclass layout, not the root of the subclass
        // layout.
        activityView = LayoutInflater.from(this).inflate(getlayoutRes(), content, true);
        ActivityStackManager.getInstance().pushActivity(this);
        mSingleToast = new CustomToast(this);
        // The hooks run after the layout and the toast exist, so initView can find views and
        // initListener can use what initView set up.
        initView();
        initListener();
        initData();
    }

    /**
     * Returns the layout resource that onCreate inflates into the base container.
     */
    public abstract int getlayoutRes();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    /**
     * @param title
     * @param hasBack 是否需要返回键
     */
    public void setTitle(String title, boolean hasBack) {

        mToolBar = (Toolbar) findViewById(R.id.title);
        // Shows the toolbar and makes it the support action bar; the default title is turned off
        // so that only the toolbar_title text view shows the title.
        mToolBar.setVisibility(View.VISIBLE);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) mToolBar.findViewById(R.id.toolbar_title)).setText(title);

        mToolBar.findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);

        // Only with hasBack does the toolbar get a back icon, and its click goes through
        // onBackPressed, which also finishes the activity.
        if (hasBack) {
            mToolBar.setNavigationIcon(R.mipmap.all_back);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BasicActivity.this.onBackPressed();
                }
            });
        }

    }

    @Override
    @Nullable
    public <T extends View> T findViewById(@IdRes int id) {

        // Searches the window first and falls back to activityView only when the window lookup
        // returns null.
        T view = super.findViewById(id);
        if (view == null) {
            view = activityView.findViewById(id);
        }
        return view;
    }

    /**
     * @param img      资源文件
     * @param text     文本
     * @param listener 点击事件
     */
    public void setRightBtn(int img, String text, View.OnClickListener listener) {
        TextView tv = (TextView) findViewById(R.id.toolbar_right_text);
        tv.setText(text);
        // With img equal to NOT_RIGHT_IMG the whole text view is hidden, so text never shows
        // without an image.
        if (img != NOT_RIGHT_IMG) {
            Drawable down = getResources().getDrawable(img);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its intrinsic size first.
            down.setBounds(0, 0, down.getIntrinsicWidth(),
                    down.getIntrinsicHeight());
            tv.setCompoundDrawables(down, null, null, null);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
        // A null listener leaves any listener attached by an earlier call in place.
        if (listener != null) {
            tv.setOnClickListener(listener);
        }
    }

    /**
     * @param c
     */
    public void jumpToActivity(Class<? extends Activity> c) {

        // Passes an empty Bundle, so the started activity gets no extras.
        jumpToActivity(c, new Bundle());
    }

    /**
     * @param c
     * @param bundle
     */
    public void jumpToActivity(Class<? extends Activity> c, Bundle bundle) {
        // A null class only shows a long toast, and no activity is started.
        if (c == null) {
            Toast.makeText(this, "jump to activity failed", Toast.LENGTH_LONG)
                    .show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, c);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * @param visibility
     */
    public void showProgressBar(boolean visibility) {
        // Shows the loading dialog with the default message.
        showProgressBar(visibility, "玩命加载中...");
    }


    /**
     * @param visibility
     * @param message    "玩命加载中..."
     */
    public void showProgressBar(boolean visibility, String message) {
        // Each show replaces the LoadingDialog still shown, if any, and restarts the 8-second
        // timer. Passing false needs an earlier true call, since dialog is only assigned here.
        if (visibility) {
            if (dialog != null) {
                dialog.dismissLoading();
            }
            dialog = new LoadingDialog(this, message);
            dialog.showLoading();
            countDownTimer.start();

        } else {
            dialog.dismissLoading();
            countDownTimer.cancel();
        }
    }

    /**
     * Runs when the 8-second timeout ends. Both buttons have null listeners, so either one just
     * dismisses the alert.
     */
    private void showDialog() {
        //实例化Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(BasicActivity.this);
        //给对话框设置提示信息
        builder.setMessage("加载失败，请检测网络!");
        //给对话框设置消极按钮
        builder.setNegativeButton("取消", null);
        //给对话框设置积极按钮
        builder.setPositiveButton("确定", null);
        //显示对话框
        builder.show();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onFinish from running, and from showing an alert, after the
        // activity is destroyed.
        countDownTimer.cancel();
        if (dialog != null) {
            dialog.dismissLoading();
            dialog = null;
        }
        // Removes this activity from the shared stack so that finishAll does not reach it later.
        ActivityStackManager.getInstance().finishActivity(BasicActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume to the analytics agent, paired with the pause report in
        // onPause.
        AnalyticsAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void showMiddleToast(String content) {
        // Uses the CustomToast created in onCreate.
        mSingleToast.show(content);
    }

}
