/*
 * Issues the recharge requests: fetching one recharge pack, fetching an order, listing recharge
 * packs, and calling user/getMobile, whose reply is parsed as a CityListResponse. Each call builds
 * a query map and appends the inherited buildSignedQuery result to a fixed URL (getMobile sends no
 * query). It then queues a GET GsonRequest on the queue from ImageHelper and reports through
 * ResultCallback. getRechargePack and getOrder read the token from StarLinkApplication.loginInfo,
 * while getRechargeList and getMobile send none. Failures are logged with LogUtils, then reported
 * with an empty model and the error message.
 */
package com.lanmevik.aa.logic.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ipaynow.plugin.log.LogUtils;
import com.lanmevik.aa.framework.base.GsonRequest;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.model.common.CityListResponse;
import com.lanmevik.aa.logic.model.recharge.OrderInfo;
import com.lanmevik.aa.logic.model.payment.PackItem;
import com.lanmevik.aa.logic.model.payment.PaymentPackListResult;
import com.lanmevik.aa.utils.ImageHelper;

import java.util.HashMap;

/**
 * 充值接口
 */
public class RechargeApi extends QueryStringBuilder {

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static RechargeApi instance;

    /**
     * The first call creates the object; every later call returns that same one.
     */
    public static RechargeApi getInstance() {
        if (instance == null) {
            instance = new RechargeApi();
        }
        return instance;
    }

    /**
     * 充值方案
     */
    public void getRechargePack(int rechargeId ,final ResultCallback<PackItem>callback){
            String url = "https://api.service.example/recharge/get.do?";
            try {
                final HashMap<String, String> queryParams = new HashMap<>();
                // Requires a logged-in user: a null loginInfo throws inside the try, the exception
                // is only printed, and the callback never runs.
                queryParams.put("token", StarLinkApplication.loginInfo.getToken());
                // The id is sent as its decimal text; for example 7 becomes "7".
                queryParams.put("rechargeId",String.valueOf(rechargeId));
                url += buildSignedQuery(queryParams);
                // Passes true as the extra GsonRequest flag, as getOrder does; getRechargeList and
                // getMobile pass false.
                GsonRequest<PackItem> gsonRequest = new GsonRequest<>(Request.Method.GET, url, PackItem.class, true,
                        new Response.Listener<PackItem>() {
                            @Override
                            public void onResponse(PackItem response) {
                                // The parsed pack is handed back together with its own status
                                // value.
                                callback.onResult(response, response.getStatus());
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs the error message behind a fixed prefix before reporting the
                        // failure.
                        LogUtils.e( ":::::::::::::::::"+error.getMessage());
                        // Callers receive a non-null, empty PackItem on failure and must look at
                        // the second argument to see the error.
                        callback.onResult(new PackItem(), error.getMessage());
                    }
                }
                );
                // 15000 ms first timeout per attempt, with Volley's default retry count and
                // backoff.
                gsonRequest.setRetryPolicy(
                        new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                ImageHelper.getRequestQueue().add(gsonRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * 查询订单
     */
    public void getOrder(String orderId,final ResultCallback<OrderInfo> callback){
        // Looks up one order; orderId goes into the query unchanged, and a null id is put into the
        // map as null.
        String url = "https://api.service.example/order/get.do?";
        try {
            final HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("token", StarLinkApplication.loginInfo.getToken());
            queryParams.put("orderId", orderId);
            url += buildSignedQuery(queryParams);
            GsonRequest<OrderInfo> gsonRequest = new GsonRequest<>(Request.Method.GET, url,OrderInfo.class,true,
                    new Response.Listener<OrderInfo>() {
                        @Override
                        public void onResponse(OrderInfo response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.e(error.getMessage());
                    // As with the pack lookup, failure yields an empty OrderInfo, so the object
                    // alone does not show that the request failed.
                    callback.onResult(new OrderInfo(), error.getMessage());
                }
            }
            );
            // Same timeout and default retries as the other calls in this class.
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ImageHelper.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the recharge pack list without reading loginInfo, so it does not depend on login
     * state; the only query entry is type with the fixed value "1".
     */
    public void getRechargeList(final ResultCallback<PaymentPackListResult> callback) {
        String url = "http://api.service.example/recharge/list.do?";
        try {
            final HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("type","1");
            url += buildSignedQuery(queryParams);
            GsonRequest<PaymentPackListResult> gsonRequest = new GsonRequest<>(Request.Method.GET, url, PaymentPackListResult.class, false,
                    new Response.Listener<PaymentPackListResult>() {
                        @Override
                        public void onResponse(PaymentPackListResult response) {
                            // The list result is passed through with its status, without any
                            // filtering here.
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.e(error.getMessage());
                    // An empty PaymentPackListResult is reported on failure together with the
                    // logged message.
                    callback.onResult(new PaymentPackListResult(), error.getMessage());
                }
            }
            );
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ImageHelper.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求 user/getMobile 接口
     */
    public void getMobile(final ResultCallback<CityListResponse> callback) {
        // This URL has no trailing '?' and no query is appended, so the request goes out exactly
        // as written, without a token.
        String url = "http://api.service.example/user/getMobile.do";
        try {
            // The reply is parsed as CityListResponse even though the endpoint is user/getMobile;
            // the listener passes it through unchanged.
            GsonRequest<CityListResponse> gsonRequest = new GsonRequest<>(Request.Method.GET, url, CityListResponse.class, false,
                    new Response.Listener<CityListResponse>() {
                        @Override
                        public void onResponse(CityListResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.e(error.getMessage());
                    // Failure reports an empty CityListResponse after logging the message.
                    callback.onResult(new CityListResponse(), error.getMessage());
                }
            }
            );
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ImageHelper.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            // Exceptions while building the request are only printed, and the callback is skipped.
            e.printStackTrace();
        }
    }
}
