/*
 * Shows the service agreement page from a fixed URL in a WebView. The progress bar is shown when
 * loading starts and hidden in onPageFinished. JavaScript, DOM storage, database and file access
 * are enabled, and the cache is bypassed, so each opening fetches the page again.
 */
package com.lanmevik.aa.ui.root;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;

public class AgreementActivity extends BasicActivity {

    private WebView webView;
    private String url="http://app.service-host.example/html/service.html";

    @Override
    public int getlayoutRes() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView() {
        setTitle("用户协议",true);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        webView=(WebView)findViewById(R.id.agreement_webView);
        //设置缓存
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes the WebView load from the network without using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (webView != null) {
            // The client is set before loadUrl so that the finish callback for this load reaches
            // showProgressBar(false).
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    showProgressBar(false);
                }
            });
            webView.loadUrl(url);
            // loadUrl returns before the page loads, so the bar shown here stays up until
            // onPageFinished.
            showProgressBar(true);
        }
    }
}
