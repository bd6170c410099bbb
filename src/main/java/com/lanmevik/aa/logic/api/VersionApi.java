/*
 * Fetches the version record through a shared object. getVersion sends a GET with no query
 * parameters and gives the callback either the parsed VersionResponse with its status, or an empty
 * VersionResponse with the Volley error message.
 */
package com.lanmevik.aa.logic.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmevik.aa.framework.base.GsonRequest;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.logic.model.version.VersionResponse;
import com.lanmevik.aa.utils.ImageHelper;

public class VersionApi extends QueryStringBuilder {

    private static VersionApi instance;
    /**
     * Instance field used as is; no query string is ever appended to it.
     */
    String url = "http://api.service.example/version/get.do";

    /**
     * Creates the object on the first call and returns that same one afterwards.
     */
    public static VersionApi getInstance() {
        if (instance == null) {
            instance = new VersionApi();
        }
        return instance;
    }

    /**
     * Queues the request and returns at once; the callback runs later, when Volley delivers a
     * reply or an error.
     */
    public void getVersion(final ResultCallback<VersionResponse> callback) {
        try {
            GsonRequest<VersionResponse> gsonRequest = new GsonRequest<>(Request.Method.GET, url, VersionResponse.class,
                    new Response.Listener<VersionResponse>() {
                        @Override
                        public void onResponse(VersionResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onResult(new VersionResponse(), error.getMessage());
                }
            }
            );
            // 15000 ms first timeout, with Volley's default retry count and backoff.
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ImageHelper.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            // A failure while building the request is only printed, and the callback is not
            // called.
            e.printStackTrace();
        }
    }
}
