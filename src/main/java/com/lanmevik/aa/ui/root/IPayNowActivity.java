/*
 * Shows a pack list page from the server in a WebView and turns the page's startPay call into an
 * order paid through the IpaynowPlugin SDK. JsBridge.startPay fetches the pack from RechargeApi,
 * fills the shared payMessage and runs PaySignTask. That task posts the pre-sign string to the
 * server and hands the combined string to the plugin on the UI thread. The plugin reports back in
 * onIpaynowTransResult, which on "00" checks the order and refreshes the saved user. payMessage
 * and payType are activity fields shared by all these steps, so the result is always checked
 * against the most recently built order number.
 */
package com.lanmevik.aa.ui.root;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.log.LogUtils;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.MerchantTools;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.api.RechargeApi;
import com.lanmevik.aa.logic.model.recharge.OrderInfo;
import com.lanmevik.aa.logic.model.payment.PackItem;
import com.lanmevik.aa.logic.model.user.User;
import com.lanmevik.aa.utils.HttpUtil;
import com.lanmevik.aa.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IPayNowActivity extends BasicActivity implements ReceivePayResult {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Holds the order being built: startPay fills it, PaySignTask reads it again on its worker
     * thread, and onIpaynowTransResult reads mhtOrderNo to look the order up, so one instance
     * serves one payment at a time.
     */
    private PreSignMessageUtil payMessage = new PreSignMessageUtil();
    private String payUrl = "";
    /**
     * Pack id parsed from the page's startPay call; it is also copied into mhtReserved.
     */
    private int payType;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_alipay;
    }

    @Override
    protected void initView() {
        // The plugin is set up here, before the page can call startPay, so it is ready by the time
        // PaySignTask calls pay().
        IpaynowPlugin.getInstance().init(this).unCkeckEnvironment();
        setTitle("支付", true);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        WebViewClient webViewClient = new WebViewClient(){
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
                // Returning false lets the WebView load every link itself, so navigation stays
                // inside this screen and its back history.
                return false;
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears with the current value on any lower progress,
                // so each new page load shows it again.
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
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Exposes JsBridge to page scripts under the name Android; JavaScript is enabled above, so
        // the page can call startPay on it.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        // The pay type comes from the launching intent and defaults to 1 when that extra is
        // absent, but the intent must still carry an extras bundle; the session token is added to
        // the query string.
        payUrl = String.format("https://api.datingapp.example/pay/list.do?type=%1$s&token=%2$s", getIntent().getExtras().getInt("com.nexion.paytype", 1), StarLinkApplication.loginInfo.getToken());
        webView.loadUrl(payUrl);
    }


    public class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void startPay(final String payChannel,final String packId) {
            // Bridge calls arrive off the UI thread, so the work is posted to it, where the
            // toasts, the AsyncTask start and the webView calls have to run.
            runOnUiThread(new Runnable() {
                public void run() {
                    android.util.Log.e("--", "startPay1:" + packId + "  " + payChannel);
                    // packId must be an integer string, for example "3" gives 3; anything else
                    // makes parseInt throw NumberFormatException.
                    payType = Integer.parseInt(packId);
                    RechargeApi.getInstance().getRechargePack(payType, new QueryStringBuilder.ResultCallback<PackItem>() {
                        @Override
                        public void onResult(PackItem entity, String status) {
                            // Any status other than "success" ends here with no order built and
                            // nothing shown.
                            if ("success".equals(status)) {
                                payMessage.appId = "YOUR_IPAYNOW_APP_ID";
                                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                                payMessage.mhtOrderStartTime = format.format(new Date());
                                // Math.random() is in [0,1), so times 900 plus 100 truncates to
                                // 100..999; for example 0.5 gives 550. The order number is then
                                // "LL", the 14-digit start time and three digits, 19 characters in
                                // all.
                                int randomNum = (int) (Math.random() * 900 + 100);
                                payMessage.mhtOrderNo = "LL" + payMessage.mhtOrderStartTime + randomNum;
                                payMessage.mhtOrderName = entity.getName();
                                payMessage.mhtOrderType = "01";
                                payMessage.mhtCurrencyType = "156";
                                // The price string is scaled by 100 and rounded to a whole number,
                                // for example "12.5" gives 1250; a non-numeric price throws
                                // NumberFormatException.
                                payMessage.mhtOrderAmt = String.valueOf(Math.round(Double.parseDouble(entity.getPrice()) * 100));
                                payMessage.mhtOrderDetail = entity.getDescription() + "支付";
                                payMessage.mhtOrderTimeOut = "3600";
                                payMessage.notifyUrl = "http://api.datingapp.example/ipayNow/callback.do";
                                payMessage.mhtCharset = "UTF-8";
                                payMessage.mhtReserved = String.valueOf(payType);
                                payMessage.consumerId = String.valueOf(StarLinkApplication.loginInfo.getUser().getUid());
                                payMessage.consumerName = StarLinkApplication.loginInfo.getUser().getNick();
                                PaySignTask signTask = new PaySignTask();
                                // Channels "1", "2" and "3" set payChannelType to "12", "13" and
                                // "11". Any other value, or no connected network, leaves the task
                                // unstarted.
                                switch (payChannel) {
                                    case "1":
                                        if (checkNetwork()) {
                                            payMessage.payChannelType = "12";
                                            // The argument is not read: doInBackground builds the
                                            // pre-sign string from payMessage again.
                                            signTask.execute(payMessage.generatePreSignMessage());
                                        }
                                        break;
                                    case "2":
                                        if (checkNetwork()) {
                                            payMessage.payChannelType = "13";
                                            signTask.execute(payMessage.generatePreSignMessage());
                                        }
                                        break;
                                    case "3":
                                        if (checkNetwork()) {
                                            payMessage.payChannelType = "11";
                                            signTask.execute(payMessage.generatePreSignMessage());
                                        }
                                        break;
                                }
                                if (signTask.isCancelled() && webView.canGoBack()) {
                                    webView.goBack();
                                }
                            }
                        }
                    });
                }
            });
        }

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }


    @JavascriptInterface
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            public void run() {
                setTitle(title, true);
            }
        });
    }


    /**
     * Does the signing round trip off the UI thread, then starts the plugin with the result back
     * on it.
     */
    public class PaySignTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            String preUrl = payMessage.generatePreSignMessage();
            // The request body is paydata= plus the URL-encoded pre-sign string. The server's
            // reply is appended after an "&", so the plugin gets the pre-sign fields followed by
            // the reply in one string.
            return preUrl + "&" + HttpUtil.post("http://api.datingapp.example/ipayNow/sign.do", "paydata=" + MerchantTools.urlEncode(preUrl));
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the UI thread, so the plugin is started from there.
            launchPay(s);
        }

        protected void launchPay(String s) {
            // Registering this activity as receiver makes the plugin deliver its result to
            // onIpaynowTransResult.
            IpaynowPlugin.getInstance().setCallResultReceiver(IPayNowActivity.this).pay(s);
        }
    }


    @Override
    public void onIpaynowTransResult(ResponseParams response) {
        String respCode = response.respCode;
        String errorCode = response.errorCode;
        String respMsg = response.respMsg;
        LogUtils.e("preSign.mhtOrderNo::::" + payMessage.mhtOrderNo);
        LogUtils.e("preSign.mhtOrderStartTime::::" + payMessage.mhtOrderStartTime);
        StringBuilder str = new StringBuilder();
        // "00" leads to a server check instead of a toast. The order is fetched by the number
        // built in startPay, and only payStatus 1 goes on to reload the user; any other status
        // does nothing more.
        if (respCode.equals("00")) {
            RechargeApi.getInstance().getOrder(payMessage.mhtOrderNo, new QueryStringBuilder.ResultCallback<OrderInfo>() {
                @Override
                public void onResult(OrderInfo entity, String status) {
                    LogUtils.e("orderInfo.getPayStatus::::" + entity.getPayStatus());
                    if (entity.getPayStatus() == 1) {
                        // The user is reloaded by the uid stored on the order, not the one in the
                        // session.
                        AccountApi.getInstance().getUser(entity.getUid(), new QueryStringBuilder.ResultCallback<User>() {
                            @Override
                            public void onResult(User entity, String status) {
                                LogUtils.e("status::::" + status);
                                if ("success".equalsIgnoreCase(status)) {
                                    //支付成功更新本地数据
                                    StarLinkApplication.loginInfo.getUser().setScore(entity.getScore());
                                    StarLinkApplication.loginInfo.getUser().setVipType(entity.isVipType());
                                    // The updated session is saved as JSON under "login_user", the
                                    // same key LoginActivity reads to prefill its fields.
                                    PreferenceUtils.putString("login_user", new Gson().toJson(StarLinkApplication.loginInfo), StarLinkApplication.instance);
                                    finish();
                                } else {
                                    // When the user reload does not report success, a toast is
                                    // shown and the screen still closes.
                                    Toast.makeText(IPayNowActivity.this, "支付异常，请联系客服!", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });

                    }
                }
            });
        } else if (respCode.equals("02")) {
            str.append("交易状态:取消");
        } else if (respCode.equals("01")) {
            str.append("交易状态:失败").append("\n").append("错误码:").append(errorCode).append("原因:" + respMsg);
        } else if (respCode.equals("03")) {
            str.append("交易状态:未知").append("\n").append("原因:" + respMsg);
        } else {
            str.append("respCode=").append(respCode).append("\n").append("respMsg=").append(respMsg);
        }
        // Only the non-"00" branches fill str, so a success shows no toast here.
        if (str.length() > 0) showMiddleToast(str.toString());
    }

    /**
     * Returns true only when there is a connected active network. Otherwise it shows a long toast
     * itself, so callers just skip the payment.
     */
    private boolean checkNetwork() {
        ConnectivityManager cnnm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cnnm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
        } else {
            Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the screen only when there is no
        // page left to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
