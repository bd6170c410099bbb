/*
 * Shows a community post in a WebView and lets the page call native code through a JavaScript
 * bridge named "Android" to set the title, open an image viewer or pay for a recharge pack.
 * Payment runs in steps that share the payMessage field. startPay fills it from the pack the
 * server returns, and PayTask gets it signed over HTTP and passes it to the payment plugin.
 * onIpaynowTransResult then uses its order number to confirm the order and refresh the stored
 * user. The image and payment calls act only while the WebView shows a page on the community URL's
 * host and scheme.
 */
package com.lanmevik.aa.ui.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.log.LogUtils;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.MerchantTools;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.api.RechargeApi;
import com.lanmevik.aa.logic.model.album.AlbumPhoto;
import com.lanmevik.aa.logic.model.recharge.OrderInfo;
import com.lanmevik.aa.logic.model.payment.PackItem;
import com.lanmevik.aa.logic.model.user.User;
import com.lanmevik.aa.ui.mine.PhotoViewPagerActivity;
import com.lanmevik.aa.utils.HttpUtil;
import com.lanmevik.aa.utils.PreferenceUtils;
import com.lanmevik.aa.utils.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SatinWebViwe extends AppCompatActivity implements ReceivePayResult{

    private TextView titleView;
    private LinearLayout backLayout;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set by startPay from the page's JSON and reused as mhtReserved, so the order carries the
     * pack id.
     */
    private int productId;
    private String communityId;

    /**
     * initView appends the post id, the token and "/0" to this base, and isCommunityPage compares
     * pages against the host and scheme of the result.
     */
    private String communityUrl = "https://app.chatsite.example/html/bbs/index.html#/community/";

    /**
     * Order fields shared by startPay, PayTask and onIpaynowTransResult; each new payment
     * overwrites them, so the result callback looks up the latest order number.
     */
    private PreSignMessageUtil payMessage = new PreSignMessageUtil();

    /**
     * Cleared and refilled on each getList call.
     */
    private List<AlbumPhoto> photoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_satin);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
    }

    protected void initView() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        // The intent must carry extras; an empty name falls back to the same default title that
        // SatinListActivity uses.
        if(!StringUtils.isEmpty(getIntent().getExtras().getString("name"))) {
            titleView.setText(getIntent().getExtras().getString("name"));
        } else {
            titleView.setText("内涵段子");
        }
        // The payment plugin is set up with this activity before any bridge call can start a
        // payment.
        IpaynowPlugin mIpaynowPlugin = IpaynowPlugin.getInstance().init(this);
        mIpaynowPlugin.unCkeckEnvironment();
        backLayout = (LinearLayout) findViewById(R.id.layout_return);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        WebViewClient viewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView, so the back handling below
                // can step through them.
                return false;
            }
        };

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back and the system back both walk the WebView history first and
                // leave the screen only when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        final WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again, so a new page load brings
                // it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        };
        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chromeClient);
        // The page reaches JsBridge as the global "Android"; JavaScript must be enabled, as it is
        // above, for the bridge to be callable.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        communityId = getIntent().getExtras().getString("communityId");
        // The URL joins the base, the post id, the login token and a trailing "/0" with slashes,
        // so loginInfo must already hold a session.
        communityUrl = communityUrl+communityId+"/"+StarLinkApplication.loginInfo.getToken()+"/0";
        webView.loadUrl(communityUrl);
        Log.e("url", "community/" + communityId);
    }

    /**
     * 支付结果的回调
     */
    @Override
    public void onIpaynowTransResult(ResponseParams resultParams) {
        // Only "00" starts the server-side check. The other codes build a message, and because
        // "00" leaves sb empty, the final toast shows only for those other codes.
        String respCode = resultParams.respCode;
        String errorCode = resultParams.errorCode;
        String respMsg = resultParams.respMsg;
        StringBuilder sb = new StringBuilder();
        if (respCode.equals("00")) {
            // The order is looked up by payMessage.mhtOrderNo, the number generated in startPay
            // for the payment just made.
            RechargeApi.getInstance().getOrder(payMessage.mhtOrderNo, new QueryStringBuilder.ResultCallback<OrderInfo>() {
                @Override
                public void onResult(final OrderInfo orderInfo, String apiStatus) {
                    LogUtils.e("orderInfo.getPayStatus::::"+orderInfo.getPayStatus());
                    // Only pay status 1 refreshes the user; any other status ends here without a
                    // message and the screen stays open.
                    if (orderInfo.getPayStatus() == 1) {
                        AccountApi.getInstance().getUser(orderInfo.getUid(), new QueryStringBuilder.ResultCallback<User>() {
                            @Override
                            public void onResult(User user, String status) {
                                LogUtils.e("status::::"+status);
                                if ("success".equalsIgnoreCase(status)) {
                                    // The new score and VIP type are written into the in-memory
                                    // login info, and the whole object is saved as JSON under
                                    // "login_user" so later launches see them. The screen closes
                                    // whether the user fetch succeeds or fails.
                                    StarLinkApplication.loginInfo.getUser().setScore(user.getScore());
                                    StarLinkApplication.loginInfo.getUser().setVipType(user.isVipType());
                                    PreferenceUtils.putString("login_user", new Gson().toJson(StarLinkApplication.loginInfo), StarLinkApplication.instance);
                                    finish();
                                } else {
                                    Toast.makeText(SatinWebViwe.this, "支付异常，请联系客服!", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });
                    }
                }
            });
        } else if (respCode.equals("02")) {
            sb.append("交易状态:取消");
        } else if (respCode.equals("01")) {
            sb.append("交易状态:失败")
                    .append("\n").append("错误码:").append(errorCode).append("原因:" + respMsg);
        } else if (respCode.equals("03")) {
            sb.append("交易状态:未知").append("\n").append("原因:" + respMsg);
        } else {
            sb.append("respCode=").append(respCode).append("\n").append("respMsg=").append(respMsg);
        }
        if (sb.length() > 0) Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
    }

    private boolean isCommunityPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(communityUrl);
        // Compares only scheme and host, ignoring case; path, port and query are ignored. A null
        // url, or a base without host or scheme, gives false.
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(page.getScheme());
    }

    private boolean isNetworkAvailable() {
        // Returns false and shows a toast when there is no connected active network, and startPay
        // then starts no task.
        boolean available = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            available = true;
        } else {
            Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
        }
        return available;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent sees when this screen is in front.
        com.analytics.sdk.AnalyticsAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.analytics.sdk.AnalyticsAgent.onPause(this);
    }

    public class PayTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread because it makes the blocking signing request;
            // onPostExecute then hands the result to the plugin on the main thread.
            return requestSignedPayData(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            launchPay(result);
        }

        protected String requestSignedPayData(String... param) {
            // The unsigned message is rebuilt from the payMessage fields and form-encoded as
            // paydata, and the signing server's reply is appended after an "&".
            String payOrderInfo = payMessage.generatePreSignMessage();
            String postData = "paydata=" + MerchantTools.urlEncode(payOrderInfo);
            String url = "http://app.chatsite.example/ipayNow/sign.do";
            String signedPayData = HttpUtil.post(url, postData);//进行签名
            StringBuilder sb = new StringBuilder();
            sb.append(payOrderInfo).append("&").append(signedPayData);
            return sb.toString();
        }

        protected void launchPay(String signedPayData) {
            // Registers this activity as the receiver, so the plugin reports back through
            // onIpaynowTransResult.
            IpaynowPlugin.getInstance().setCallResultReceiver(SatinWebViwe.this).pay(signedPayData);
        }

    }

    public class JsBridge{
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            // WebView calls bridge methods on a background thread, so the view work is posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(title);
                }
            });
        }

        @JavascriptInterface
        public void startPay(final String type, String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Ignored unless the current page is on the community host and scheme.
                    if (!isCommunityPage(webView.getUrl())) {
                        return;
                    }
                    // Only the rechargeId of the page's JSON is used; the name, price and
                    // description come from the pack the server returns.
                    productId = new Gson().fromJson(json, PackItem.class).getRechargeId();
                    RechargeApi.getInstance().getRechargePack(productId, new QueryStringBuilder.ResultCallback<PackItem>() {
                        @Override
                        public void onResult(PackItem item, String apiStatus) {
                            if ("success".equals(apiStatus)) {
                                payMessage.appId ="YOUR_IPAYNOW_APP_ID";
                                payMessage.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                                // The order number is "LL", the 14-digit start time and a number
                                // from 100 to 999: Math.random()*900 truncates to 0..899, and then
                                // 100 is added.
                                int random = (int) (Math.random() * 900) + 100;
                                payMessage.mhtOrderNo = "LL" + payMessage.mhtOrderStartTime + random;
                                payMessage.mhtOrderName = item.getName();
                                payMessage.mhtOrderType = "01";
                                payMessage.mhtCurrencyType = "156";
                                // The amount is the price times 100, rounded to a whole number: a
                                // price of "6.5" gives 650 and "0.1" gives 10.
                                payMessage.mhtOrderAmt = String.valueOf(Math.round(Double.parseDouble(item.getPrice()) * 100));
                                payMessage.mhtOrderDetail = item.getDescription() + "支付";
                                payMessage.mhtOrderTimeOut = "3600";
                                payMessage.notifyUrl = "http://app.chatsite.example/ipayNow/callback.do";
                                payMessage.mhtCharset = "UTF-8";
                                // The pack id travels in the reserved field, and the user id and
                                // nick name identify the payer.
                                payMessage.mhtReserved = String.valueOf(productId);
                                payMessage.consumerId = String.valueOf(StarLinkApplication.loginInfo.getUser().getUid());
                                payMessage.consumerName = StarLinkApplication.loginInfo.getUser().getNick();
                                PayTask payTask = new PayTask();
                                // type "1", "2" or "3" sets the channel code and starts PayTask
                                // when the network is up; any other value starts nothing.
                                switch (type) {
                                    case "1"://支付宝
                                        if (isNetworkAvailable()) {
                                            payMessage.payChannelType = "12";
                                            payTask.execute(payMessage.generatePreSignMessage());
                                        }
                                        break;
                                    case "2"://微信
                                        if (isNetworkAvailable()) {
                                            payMessage.payChannelType = "13";
                                            payTask.execute(payMessage.generatePreSignMessage());
                                        }
                                        break;
                                    case "3"://银联
                                        if (isNetworkAvailable()) {
                                            payMessage.payChannelType = "11";
                                            payTask.execute(payMessage.generatePreSignMessage());
                                        }
                                        break;
                                }
                                if (payTask.isCancelled()) {
                                    if(webView.canGoBack()) { //退出webview返回页面
                                        webView.goBack();
                                    }
                                }
                            }

                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void getList(final int currentIndex,final String[] photoUrls){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isCommunityPage(webView.getUrl())) {
                        return;
                    }
                    // Each URL becomes an AlbumPhoto in the same order, and the viewer opens at
                    // currentIndex using the extra keys that SatinPhotoViewActivity reads. An
                    // empty array still opens the viewer, with no photos.
                    photoList.clear();
                    if(photoUrls.length!=0) {
                        for(int i =0;i<photoUrls.length;i++) {
                            AlbumPhoto photo = new AlbumPhoto();
                            photo.setImgUrl(photoUrls[i]);
                            photoList.add(photo);
                        }
                    }
                    Intent intent = new Intent(SatinWebViwe.this, PhotoViewPagerActivity.class);
                    intent.putExtra("com.nexion.ob",(Serializable)photoList);
                    intent.putExtra("currNo",currentIndex);
                    startActivity(intent);
                }
            });
        }
    }
}
