/*
 * Sends community requests through Volley. Each method puts its parameters in a HashMap, appends
 * buildSignedQuery's result to the endpoint after '?', wraps it in a GsonRequest for the matching
 * response class and adds it to ImageHelper's request queue. Replies reach the caller's
 * ResultCallback with the parsed response and its status. On failure the callback gets a new empty
 * response object and the Volley error message. getInstance hands out one shared instance.
 */
package com.lanmevik.aa.logic.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmevik.aa.framework.base.GsonRequest;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.model.common.ApiResult;
import com.lanmevik.aa.logic.model.community.CategoryListResponse;
import com.lanmevik.aa.logic.model.community.CommunityListResponse;
import com.lanmevik.aa.utils.ImageHelper;

import java.util.HashMap;

public class CommunityApi extends QueryStringBuilder {
    /**
     * Created lazily on the first getInstance call and reused afterwards; the class keeps no other
     * state between calls.
     */
    private static CommunityApi instance;

    public static CommunityApi getInstance() {
        if (instance == null) {
            instance = new CommunityApi();
        }
        return instance;
    }

    /**
     * Takes the token from the application's login info rather than a parameter, so loginInfo must
     * be set before calling. If it is null, the exception is caught below and the callback never
     * runs.
     */
    public void getCategoryList(final ResultCallback<CategoryListResponse> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", StarLinkApplication.loginInfo.getToken());
            String url = "https://server.example/category/list.do?" + buildSignedQuery(params);

            GsonRequest<CategoryListResponse> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    CategoryListResponse.class,
                    false,
                    new Response.Listener<CategoryListResponse>() {
                        @Override
                        public void onResponse(CategoryListResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CategoryListResponse response = new CategoryListResponse();
                            // The message may be null when the Volley error carries none.
                            callback.onResult(response, error.getMessage());
                        }
                    });
            // Volley's policy: a 15000 ms timeout, one retry and a backoff multiplier of 1.0, so
            // the retry also waits 15000 ms, giving at most two attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    1,
                    1.0F));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Uses POST, yet all four parameters go into the signed query string of the URL. size and
     * pageId are sent as decimal text, so 20 and 1 become "20" and "1".
     */
    public void getCommunityList(String token, String categoryId, int size, int pageId,
            final ResultCallback<CommunityListResponse> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("categoryId", categoryId);
            params.put("size", String.valueOf(size));
            params.put("pageId", String.valueOf(pageId));
            String url = "https://server.example/community/list.do?" + buildSignedQuery(params);

            GsonRequest<CommunityListResponse> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    CommunityListResponse.class,
                    new Response.Listener<CommunityListResponse>() {
                        @Override
                        public void onResponse(CommunityListResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CommunityListResponse response = new CommunityListResponse();
                            callback.onResult(response, error.getMessage());
                        }
                    });
            request.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    1,
                    1.0F));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Token and community id both come from the caller. A null value is put into the map as is,
     * and buildSignedQuery decides how it is treated.
     */
    public void addThumbUp(String token, String communityId, final ResultCallback<ApiResult> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("communityId", communityId);
            String url = "https://server.example/community/addThumbUpNum.do?" + buildSignedQuery(params);

            GsonRequest<ApiResult> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    ApiResult.class,
                    false,
                    new Response.Listener<ApiResult>() {
                        @Override
                        public void onResponse(ApiResult response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ApiResult response = new ApiResult();
                            callback.onResult(response, error.getMessage());
                        }
                    });
            request.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    1,
                    1.0F));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

}
