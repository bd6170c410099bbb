// Stand-in for the ipaynow payment SDK's plugin (com.ipaynow.plugin.api.IpaynowPlugin), which no
// registry serves. Nothing is ever paid through it: pay() answers the receiver, on the main thread,
// respCode "01" (failed) with respMsg "未支付" (not paid). Only a test's own call to
// setNextResultForTest may give the next pay() another answer.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private static ResponseParams nextResultForTest;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    /** For tests only: the answer the next pay() gives, once, in place of "not paid". */
    public static void setNextResultForTest(String respCode, String errorCode, String respMsg) {
        ResponseParams result = new ResponseParams();
        result.respCode = respCode;
        result.errorCode = errorCode;
        result.respMsg = respMsg;
        nextResultForTest = result;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public IpaynowLoading getDefaultLoading() {
        return new IpaynowLoading();
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payData) {
        final ReceivePayResult answerTo = receiver;
        ResponseParams result = nextResultForTest;
        nextResultForTest = null;
        if (result == null) {
            result = new ResponseParams();
            result.respCode = "01";
            result.errorCode = "STANDIN";
            result.respMsg = "未支付";
        }
        final ResponseParams answer = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answerTo.onIpaynowTransResult(answer);
            }
        });
    }
}
