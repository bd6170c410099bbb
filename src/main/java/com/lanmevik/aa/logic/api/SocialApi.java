/*
 * Sends the user, gift, lamp and city requests. Every method here that sends a token takes it as
 * an argument instead of reading login state. Each method fills a query map, appends the inherited
 * buildSignedQuery result to a fixed URL, and queues a POST GsonRequest on the queue from
 * ImageHelper, with the parameters carried in the URL query. Results come back through
 * ResultCallback as the parsed model with its status, or as an empty model with the Volley error
 * message. addLamp and giveGift turn retries off; the others keep Volley's default retry count.
 */
package com.lanmevik.aa.logic.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmevik.aa.framework.base.GsonRequest;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.logic.model.common.CityListResponse;
import com.lanmevik.aa.logic.model.album.GiftListResponse;
import com.lanmevik.aa.logic.model.album.SearchCondition;
import com.lanmevik.aa.logic.model.album.UserListResponse;
import com.lanmevik.aa.logic.model.album.UserProfile;
import com.lanmevik.aa.ui.root.SplanActivity;
import com.lanmevik.aa.utils.ImageHelper;

import java.util.HashMap;

/**
 * 用户、礼物、点灯及城市相关接口
 */
public class SocialApi extends QueryStringBuilder {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static SocialApi instance;

    /**
     * Returns the same object on every call after the first.
     */
    public static SocialApi getInstance() {
        if (instance == null) {
            instance = new SocialApi();
        }
        return instance;
    }

    /**
     * 在线用户列表
     */
    public void listOnlineUsers(String token, int size, int pageId, final ResultCallback<UserListResponse> callback) {
        // The filtered overload below uses the same endpoint; the two differ only in the query
        // they build.
        String url = "https://api.service.example/user/listByOnline.do?";
        try {
            final HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("token", token);
            queryParams.put("size", String.valueOf(size));
            queryParams.put("pageId", String.valueOf(pageId));
            // Reads the static location held by SplanActivity; it must be set first, or the
            // NullPointerException is caught below and the callback never runs.
            queryParams.put("lat", String.valueOf(SplanActivity.mLocation.getLatitude()));
            // Latitude and longitude are sent as the decimal text of their double values.
            queryParams.put("lng", String.valueOf(SplanActivity.mLocation.getLongitude()));
            url += buildSignedQuery(queryParams);
            GsonRequest<UserListResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, url, UserListResponse.class,
                    new Response.Listener<UserListResponse>() {
                        @Override
                        public void onResponse(UserListResponse response) {
                            // The parsed user list is returned with its own status.
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure an empty UserListResponse is passed, so callers must check the
                    // second argument, the error message.
                    callback.onResult(new UserListResponse(), error.getMessage());
                }
            }
            );
            // 15000 ms first timeout per attempt; retries and backoff use Volley's defaults.
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ImageHelper.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在线用户列表（条件搜索）
     */
    public void listOnlineUsers(String token, SearchCondition condition, int size, int pageId, final ResultCallback<UserListResponse> callback) {
        // Same endpoint as the plain overload, but it sends filter values and no location.
        String url = "https://api.service.example/user/listByOnline.do?";
        try {
            // A null condition throws at the first getter; the catch below only prints it and the
            // callback is not called.
            final HashMap<String, String> queryParams = new HashMap<>();
            // An age of 0 means no bound, so the key is left out: for example startAge 18 with
            // endAge 0 sends startAge=18 and no endAge.
            if (condition.getStartAge() != 0) {
                queryParams.put("startAge", String.valueOf(condition.getStartAge()));
            }
            if (condition.getEndAge() != 0) {
                queryParams.put("endAge", String.valueOf(condition.getEndAge()));
            }
            queryParams.put("token", token);
            queryParams.put("size", String.valueOf(size));
            // Sex and city are put in every time, even when null, unlike the ages; what a null
            // value becomes is up to buildSignedQuery.
            queryParams.put("sex", condition.getSex());
            queryParams.put("city", condition.getCity());
            queryParams.put("pageId", String.valueOf(pageId));
            url += buildSignedQuery(queryParams);
            GsonRequest<UserListResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, url, UserListResponse.class,
                    new Response.Listener<UserListResponse>() {
                        @Override
                        public void onResponse(UserListResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failure yields an empty list object plus the error message, the same as the
                    // plain overload.
                    callback.onResult(new UserListResponse(), error.getMessage());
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
     * 查看用户信息
     */
    public void getUserByUid(String token, String uid, final ResultCallback<UserProfile> callback) {
        // uid is taken as a string here and put in unchanged, while getReceivedGifts takes it as a
        // long and converts it.
        String url = "https://api.service.example/user/getByUid.do?";
        try {
            final HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("token", token);
            queryParams.put("uid", uid);
            url += buildSignedQuery(queryParams);
            GsonRequest<UserProfile> gsonRequest = new GsonRequest<>(Request.Method.POST, url, UserProfile.class,
                    new Response.Listener<UserProfile>() {
                        @Override
                        public void onResponse(UserProfile response) {
                            // The parsed profile comes back with its own status.
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Callers get a new, empty UserProfile on failure rather than null.
                    callback.onResult(new UserProfile(), error.getMessage());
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
     * 收到礼物列表
     */
    public void getReceivedGifts(String token, long uid, int size, int pageId, final ResultCallback<GiftListResponse> callback) {
        // Pages through gifts received by the given user; uid, size and pageId are sent as decimal
        // text.
        String url = "https://api.service.example/give/receivedGiftByUid.do?";
        try {
            final HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("token", token);
            queryParams.put("uid", String.valueOf(uid));
            queryParams.put("size", String.valueOf(size));
            queryParams.put("pageId", String.valueOf(pageId));
            url += buildSignedQuery(queryParams);
            GsonRequest<GiftListResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, url, GiftListResponse.class,
                    new Response.Listener<GiftListResponse>() {
                        @Override
                        public void onResponse(GiftListResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An empty gift list is reported on failure, so the list alone does not show
                    // whether the request failed.
                    callback.onResult(new GiftListResponse(), error.getMessage());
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
     * 礼物列表
     */
    public void getGiftList(String token, final ResultCallback<GiftListResponse> callback) {
        // Needs only the token; the reply uses the same GiftListResponse type as the received-gift
        // list.
        String url = "https://api.service.example/gift/list.do?";
        try {
            final HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("token", token);
            url += buildSignedQuery(queryParams);
            GsonRequest<GiftListResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, url, GiftListResponse.class,
                    new Response.Listener<GiftListResponse>() {
                        @Override
                        public void onResponse(GiftListResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onResult(new GiftListResponse(), error.getMessage());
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
     * 点灯
     */
    public void addLamp(String token, String uid, final ResultCallback<ApiResult2> callback) {
        // Sends a lamp request for the given uid using the caller's token.
        String url = "https://api.service.example/lamp/add.do?";
        try {
            final HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("token", token);
            queryParams.put("uid", uid);
            url += buildSignedQuery(queryParams);
            // Parsed into ApiResult2, with the same extra false flag that giveGift and listCities
            // use.
            GsonRequest<ApiResult2> gsonRequest = new GsonRequest<>(Request.Method.POST, url, ApiResult2.class, false,
                    new Response.Listener<ApiResult2>() {
                        @Override
                        public void onResponse(ApiResult2 response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onResult(new ApiResult2(), error.getMessage());
                }
            }
            );
            // A max retry count of 0 makes Volley send the request once and report a timeout after
            // 15000 ms instead of resending, so one call produces at most one lamp request.
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ImageHelper.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 赠送礼物
     */
    public void giveGift(String token, String uid, String giftId, final ResultCallback<ApiResult2> callback) {
        String url = "https://api.service.example/give/giveGift.do?";
        try {
            final HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("token", token);
            queryParams.put("uid", uid);
            // giftId is passed through unchanged alongside the receiver's uid.
            queryParams.put("giftId", giftId);
            url += buildSignedQuery(queryParams);
            GsonRequest<ApiResult2> gsonRequest = new GsonRequest<>(Request.Method.POST, url, ApiResult2.class, false,
                    new Response.Listener<ApiResult2>() {
                        @Override
                        public void onResponse(ApiResult2 response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onResult(new ApiResult2(), error.getMessage());
                }
            }
            );
            // Retries are also off here, so a slow reply is reported as an error instead of
            // causing a second gift request to be sent.
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ImageHelper.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 城市列表
     */
    public void listCities(final ResultCallback<CityListResponse> callback) {
        // No query is added, so the request goes to this URL as written, carrying no token.
        String url = "http://api.service.example/city/listAll.do";
        try {
            GsonRequest<CityListResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, url, CityListResponse.class, false,
                    new Response.Listener<CityListResponse>() {
                        @Override
                        public void onResponse(CityListResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failure reports an empty CityListResponse with the error message.
                    callback.onResult(new CityListResponse(), error.getMessage());
                }
            }
            );
            // Unlike the lamp and gift calls, this keeps Volley's default retry count.
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ImageHelper.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
