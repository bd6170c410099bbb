/*
 * Takes the pack chosen on the previous screen, lets the user pick one of two pay channels, and
 * runs the payment through IpaynowPlugin. initData reads the pack from the intent extras and
 * prepares the plugin, so it must run before playBtn. playBtn fills the shared preSign order
 * fields. SignTask then posts the pre-sign message to the sign URL off the main thread and hands
 * the message plus the returned signature to the plugin. The plugin reports back through
 * onIpaynowTransResult: on code 00 it looks the order up by preSign.mhtOrderNo, refreshes the
 * user's score and VIP flag, saves the session and finishes, while the other codes end in a toast.
 */
package com.lanmevik.aa.ui.root;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.log.LogUtils;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.MerchantTools;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.lanmevik.aa.R;
import com.lanmevik.aa.event.user.ScoreUpdateEvent;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.api.RechargeApi;
import com.lanmevik.aa.logic.model.user.User;
import com.lanmevik.aa.logic.model.recharge.OrderInfo;
import com.lanmevik.aa.utils.HttpUtil;
import com.lanmevik.aa.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPayActivity extends BasicActivity implements ReceivePayResult {
    private TextView splay_name;
    private TextView splay_price;

    private LinearLayout splay_wx_layout;
    private LinearLayout splay_alipay_layout;

    private ImageView splay_wx_img;
    private ImageView splay_aplay_img;

    private Button splay_play;

    private String name;
    private String price;
    private String description;
    private int sendprice;
    private int rechargeId;

    /**
     * 13 is the default and the value the splay_wx_layout click sets; 12 is what the
     * splay_alipay_layout click sets. playBtn copies it into payChannelType.
     */
    private int payType = 13;


    private IpaynowPlugin mIpaynowplugin;

    private IpaynowLoading mLoadingDialog;

    private final static String GETORDERMESSAGE_URL = "http://app.shop-host.example/ipayNow/sign.do";

    /**
     * One order builder reused for every tap. playBtn overwrites its fields, SignTask reads them,
     * and the result callback reads mhtOrderNo from it. A later tap therefore replaces the order
     * number the callback will look up.
     */
    private PreSignMessageUtil preSign = new PreSignMessageUtil();
    private static final String appID = "YOUR_IPAYNOW_APP_ID";


    @Override
    public int getlayoutRes() {
        return R.layout.activity_selectpay;
    }

    @Override
    protected void initView() {
        setTitle("支付",true);

        splay_name = (TextView) findViewById(R.id.splay_name);
        splay_price = (TextView) findViewById(R.id.splay_price);

        splay_wx_layout = (LinearLayout) findViewById(R.id.splay_wx_layout);
        splay_alipay_layout = (LinearLayout) findViewById(R.id.splay_alipay_layout);

        splay_wx_img = (ImageView) findViewById(R.id.splay_wx_img);
        splay_aplay_img = (ImageView) findViewById(R.id.splay_aplay_img);

        splay_play = (Button) findViewById(R.id.splay_play);
    }

    @Override
    protected void initListener() {
        splay_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBtn();
            }
        });

        splay_wx_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each channel click restyles both rows so only one shows as selected, then
                // records payType.
                splay_wx_layout.setBackgroundResource(R.drawable.payment_btn_bg);
                splay_alipay_layout.setBackgroundResource(0);
                splay_wx_img.setBackgroundResource(R.mipmap.ic_select);
                splay_aplay_img.setBackgroundResource(R.mipmap.ic_unselect);
                payType = 13;
            }
        });

        splay_alipay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splay_alipay_layout.setBackgroundResource(R.drawable.payment_btn_bg);
                splay_wx_layout.setBackgroundResource(0);
                splay_aplay_img.setBackgroundResource(R.mipmap.ic_select);
                splay_wx_img.setBackgroundResource(R.mipmap.ic_unselect);
                payType = 12;
            }
        });

    }

    @Override
    protected void initData() {
        // These keys match the ones PayMentActivity puts in the Bundle. Price stays a string, both
        // for display and for the parse in playBtn.
        Bundle bundle = getIntent().getExtras();
        name = bundle.getString("name");
        price = bundle.getString("price");
        description = bundle.getString("description");
        sendprice = bundle.getInt("sendprice");
        rechargeId = bundle.getInt("rechargeId");
        splay_name.setText(name);
        splay_price.setText(price + "元");
        mIpaynowplugin = IpaynowPlugin.getInstance().init(this);
        mIpaynowplugin.unCkeckEnvironment();
        mLoadingDialog = mIpaynowplugin.getDefaultLoading();
    }

    private void playBtn() {
        // The amount is in cents: a price of "12.50" gives 12.5 * 100 = 1250. Rounding to the
        // nearest cent keeps a product such as 1249.9999… from being cut down to 1249. A
        // non-numeric price throws NumberFormatException here.
        String paymoney = String.valueOf(Math.round(Double.parseDouble(price) * 100));

        preSign.appId = appID;
        preSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA).format(new Date());
        // rand falls in 100..999 and so always has three digits. The order number is LL, then 14
        // time digits, then 3 random digits, 19 characters in all.
        int rand = (int) (Math.random() * 900) + 100;
        preSign.mhtOrderNo = "LL" + preSign.mhtOrderStartTime + rand;
        preSign.mhtOrderName = name;
        preSign.mhtOrderType = "01";
        preSign.mhtCurrencyType = "156";
        preSign.mhtOrderAmt = paymoney;
        preSign.mhtOrderDetail = description + "支付";
        preSign.mhtOrderTimeOut = "3600";
        preSign.notifyUrl = "http://app.shop-host.example/ipayNow/callback.do";// 商户后台接收异步通知的地址
        preSign.mhtCharset = "UTF-8";
        preSign.mhtReserved = String.valueOf(rechargeId);//向后台传递充值套餐ID

        // loginInfo must already be set, as RegisterActivity does after signup; if it is not, this
        // line throws.
        preSign.consumerId = String.valueOf(StarLinkApplication.loginInfo.getUser().getUid());
        preSign.consumerName = StarLinkApplication.loginInfo.getUser().getNick();

        SignTask signTask = new SignTask();//预签名是一个网络操作所以需要在异步任务里进行
       // With no connection nothing is sent, and the toast from checkNetInfo is the only feedback.
       if (checkNetInfo()) {
            // The channel is set after the network check and just before the message is built, so
            // the last channel tapped is the one used.
            preSign.payChannelType = String.valueOf(payType);
            signTask.execute(new String[]{preSign.generatePreSignMessage()});
            if (signTask.isCancelled()) {
                onBackPressed();
            }
        }
    }

    /**
     * 检测网络连接状态
     */

    private boolean checkNetInfo() {
        // getActiveNetworkInfo returns null when no network is active, and the null check below
        // treats that as offline.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        } else {
            Toast.makeText(SelectPayActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG)
                    .show();
            return false;
        }
    }

    /**
     * 异步任务到签名服务器获取交易签名
     */
    public class SignTask extends AsyncTask {

        /**
         * Runs on the worker thread. It builds the pre-sign message from preSign's current fields
         * and posts it, URL-encoded, as the paydata form field. When the JSON status is success,
         * it replaces sign with the response's data field. The returned string is the pre-sign
         * message, an ampersand, then sign.
         */
        protected String requestSign(String... messages) {

            // 获取预签名订单
            String preSignMsg = preSign.generatePreSignMessage();

            // 向商户服务器请求签名
            String sign = HttpUtil.post(GETORDERMESSAGE_URL,
                    "paydata=" + MerchantTools.urlEncode(preSignMsg));
            try {
                JSONObject jsonObject = new JSONObject(sign);
                if ("success".equals(jsonObject.getString("status"))) {
                    sign = jsonObject.getString("data");
                } else {
                    // 后台线程不能直接显示 Toast
                    SelectPayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SelectPayActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return preSignMsg + "&" + sign;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread with the string from requestSign and starts the plugin from
            // there.
            startPay((String) o);
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return requestSign((String[]) params);
        }
        protected void startPay(String sign) {
            // Registers this activity as the result receiver before calling pay, so the SDK
            // reports to onIpaynowTransResult.
            mIpaynowplugin.setCustomLoading(mLoadingDialog)
                    .setCallResultReceiver(SelectPayActivity.this).pay(sign);
        }
    }

    /**
     * 支付结果的回调函数，必须实现
     */

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String respMsg = responseParams.respMsg;

        // Stays empty on the 00 path, so no toast is shown there; the server calls and finish
        // handle that outcome.
        StringBuilder sb = new StringBuilder();

        if (respCode.equals("00")) {
            // Looks the order up by the number built in playBtn. Only payStatus 1 leads on to the
            // user refresh; any other value leaves the screen open with no message.
            RechargeApi.getInstance().getOrder(preSign.mhtOrderNo, new QueryStringBuilder.ResultCallback<OrderInfo>() {
                @Override
                public void onResult(OrderInfo orderInfo, String status) {
                    if (orderInfo.getPayStatus()==1){
                        // Fetches the user named by the order and copies only score and VIP type
                        // into the session. It then saves the session under login_user in the same
                        // Gson form RegisterActivity uses, and posts ScoreUpdateEvent for its
                        // listeners.
                        AccountApi.getInstance().getUser(orderInfo.getUid(), new QueryStringBuilder.ResultCallback<User>() {
                            @Override
                            public void onResult(User user, String s) {
                                LogUtils.e("status::::" + s);
                                if ("success".equalsIgnoreCase(s)) {
                                    StarLinkApplication.loginInfo.getUser().setScore(user.getScore());
                                    StarLinkApplication.loginInfo.getUser().setVipType(user.isVipType());
                                    PreferenceUtils.putString("login_user", new Gson().toJson(StarLinkApplication.loginInfo), StarLinkApplication.instance);
                                    EventBus.getDefault().post(new ScoreUpdateEvent());
                                    finish();
                                } else {
                                    Toast.makeText(SelectPayActivity.this, "支付异常，请联系客服!", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });
                    }
                }
            });

        } else if (respCode.equals("02")) {
            // Codes 02, 01 and 03 each build a status line, and 01 adds the error code and reason.
            // Any other code shows the raw respCode and respMsg.
            sb.append("交易状态:取消");
        } else if (respCode.equals("01")) {
            sb.append("交易状态:失败").append("\n").append("错误码:")
                    .append(errorCode).append("原因:" + respMsg);
        } else if (respCode.equals("03")) {
            sb.append("交易状态:未知").append("\n").append("原因:" + respMsg);
        } else {
            sb.append("respCode=").append(respCode).append("\n")
                    .append("respMsg=").append(respMsg);
        }
        if (sb.length() > 0) showMiddleToast(sb.toString());
    }
}
