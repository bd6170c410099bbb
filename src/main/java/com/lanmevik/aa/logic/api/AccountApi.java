/*
 * Builds and queues the account HTTP calls of the app: nickname lookup, signup, login, mobile
 * verification codes, mobile binding, password reset, messaging token fetch, location refresh and
 * user lookup. Each request method fills a string map and turns it into a query string with the
 * inherited buildSignedQuery. That string is then either appended to a fixed URL or set as the
 * request body. A GsonRequest parses the reply into the given result type, and the request goes on
 * the queue from ImageHelper. Results arrive later through ResultCallback.onResult, which gets
 * either the parsed reply and its status or an empty result and the error message.
 */
package com.lanmevik.aa.logic.api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmevik.aa.framework.base.GsonRequest;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.model.common.ApiResult;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.logic.model.login.LoginSession;
import com.lanmevik.aa.logic.model.user.NickResponse;
import com.lanmevik.aa.logic.model.user.User;
import com.lanmevik.aa.utils.ImageHelper;
import com.lanmevik.aa.utils.StringUtils;

import java.util.HashMap;

/**
 * 账号Api
 */
public class AccountApi extends QueryStringBuilder {
    /**
     * Single shared instance, created by the first getInstance call and never reset here; the
     * class keeps no other fields, so every request works only from its arguments and the global
     * login info.
     */
    private static AccountApi instance = null;

    /**
     * The first call constructs the object, and every later call returns that same object.
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /**
     * 获取昵称
     *
     * @param sex
     * @param callback
     */
    public void getNick(int sex, final ResultCallback<NickResponse> callback) {

        // Building the map, the URL and the request and queueing it all sit in one try block. If
        // any step throws, the stack trace is printed and the callback is never called, so the
        // caller gets no reply at all.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("sex", String.valueOf(sex));
            // The sex value is sent as its decimal text, for example 1 becomes "1"; the output of
            // buildSignedQuery follows the literal question mark.
            String url = "http://app.example/user/getNick.do?" + buildSignedQuery(map);


            // Volley calls exactly one of the two listeners below once the request finishes, after
            // any retry.
            GsonRequest<NickResponse> request = new GsonRequest<NickResponse>(Request.Method.GET, url, NickResponse.class, false,
                new Response.Listener<NickResponse>() {
                    @Override
                    public void onResponse(NickResponse response) {
                        // On success the parsed reply is handed back with its own status, so the
                        // caller reads the outcome from that status, not from which listener ran.
                        callback.onResult(response, response.getStatus());
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the callback still gets a non-null result: a newly constructed,
                    // empty NickResponse. The error's message takes the status slot, and a
                    // VolleyError may carry no message, so that argument can be null.
                    NickResponse response = new NickResponse();
                    callback.onResult(response, error.getMessage());
                }
            });
            // Volley DefaultRetryPolicy with a 15000 ms timeout, one retry and backoff multiplier
            // 1.0. On retry Volley adds timeout times multiplier, so the second attempt waits
            // 15000 + 15000 = 30000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
            // Nothing is sent until the request is added to the queue, and the method returns
            // nothing, so the result is reachable only through the callback.
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册
     *
     * @param sex
     * @param sdkVer
     * @param model
     * @param channelIds
     * @param callback
     */
    public void signup(final String username, String sex, String sdkVer, String releaseVer, String model, String channelIds, final ResultCallback<LoginSession> callback) {

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", username);
            map.put("sex", sex);
            map.put("sdkVer", sdkVer);
            map.put("releaseVer", releaseVer);
            map.put("model", model);
            map.put("channelIds", channelIds);
            // Unlike login, signup is a POST whose fields all travel in the URL query, and this
            // constructor call omits the boolean flag that the GET requests pass.
            String url = "http://app.example/signup.do?" + buildSignedQuery(map);

            GsonRequest<LoginSession> request = new GsonRequest<LoginSession>(Request.Method.POST, url, LoginSession.class,
                    new Response.Listener<LoginSession>() {
                        @Override
                        public void onResponse(LoginSession response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LoginSession response = new LoginSession();
                    callback.onResult(response, error.getMessage());
                }
            });

            // Zero retries here: a signup that times out after 15000 ms goes straight to the error
            // listener and is not sent a second time.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 登录
     *
     * @param username
     * @param password
     * @param callback
     */
    public void login(final String username, String password, final ResultCallback<LoginSession> callback) {

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", username);
            map.put("password", password);

            // The login URL gets no query string; the username and password go into the request
            // body, which is set after the request is built.
            String url = "https://app.example/login.do";
            GsonRequest<LoginSession> request = new GsonRequest<LoginSession>(Request.Method.POST, url, LoginSession.class,
                    new Response.Listener<LoginSession>() {
                        @Override
                        public void onResponse(LoginSession response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LoginSession response = new LoginSession();
                    callback.onResult(response, error.getMessage());
                }
            });
            // The body is the same query-string text that other methods append to URLs. It is set
            // before the request is queued, because the queue may start sending at once.
            request.setBody(buildSignedQuery(map));
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送手机验证码（绑定手机时附带token）
     *
     * @param url
     * @param mobile
     * @param callback
     */
    public void sendBindMobileCode(String url, String mobile, final ResultCallback<ApiResult2> callback) {

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // The token is added only when the caller passes exactly this URL, compared by string
            // equality; for any other URL only the mobile is sent. A null url throws here, and the
            // catch swallows it, leaving the callback uncalled.
            if (url.equals("https://app.example/user/sendBindMobileValidCode.do")) {
                map.put("token", String.valueOf(StarLinkApplication.loginInfo.getToken()));
            }
            map.put("mobile", mobile);
            // The caller's URL must not already hold a query string, because a question mark is
            // always appended.
            url += "?" + buildSignedQuery(map);
            GsonRequest<ApiResult2> request = new GsonRequest<ApiResult2>(Request.Method.GET, url, ApiResult2.class, false,
                    new Response.Listener<ApiResult2>() {
                        @Override
                        public void onResponse(ApiResult2 response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ApiResult2 response = new ApiResult2();
                    callback.onResult(response, error.getMessage());
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查忘记密码验证码
     *
     * @param mobile
     * @param callback
     */
    public void checkForgotPassCode(String mobile, String code, final ResultCallback<ApiResult2> callback) {

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mobile", mobile);
            map.put("code", code);
            // The code is checked with a GET, so both the mobile and the code appear in the URL
            // query.
            String url = "http://app.example/user/checkForgotPassValidCode.do?" + buildSignedQuery(map);
            GsonRequest<ApiResult2> request = new GsonRequest<ApiResult2>(Request.Method.GET, url, ApiResult2.class, false,
                    new Response.Listener<ApiResult2>() {
                        @Override
                        public void onResponse(ApiResult2 response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ApiResult2 response = new ApiResult2();
                    callback.onResult(response, error.getMessage());
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定手机
     *
     * @param mobile
     * @param code
     * @param callback
     */
    public void bindMobile(String mobile, String code, final ResultCallback<ApiResult2> callback) {

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // String.valueOf on a null token string yields the text "null", so the parameter is
            // still sent. A null loginInfo throws instead, and the catch swallows it.
            map.put("token", String.valueOf(StarLinkApplication.loginInfo.getToken()));
            map.put("mobile", mobile);
            map.put("code", code);
            String url = "https://app.example/user/bindMobile.do?" + buildSignedQuery(map);
            GsonRequest<ApiResult2> request = new GsonRequest<ApiResult2>(Request.Method.GET, url, ApiResult2.class, false,
                    new Response.Listener<ApiResult2>() {
                        @Override
                        public void onResponse(ApiResult2 response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ApiResult2 response = new ApiResult2();
                    callback.onResult(response, error.getMessage());
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置密码
     *
     * @param newPass
     * @param mobile
     * @param callback
     */
    public void resetPass(String newPass, String mobile, final ResultCallback<ApiResult2> callback) {

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("newPass", newPass);
            map.put("mobile", mobile);
            // Like login, password reset sends its fields in a POST body set below rather than in
            // the URL, but it uses the constructor with the boolean flag.
            String url = "https://app.example/user/resetPass.do";
            GsonRequest<ApiResult2> request = new GsonRequest<ApiResult2>(Request.Method.POST, url, ApiResult2.class, false,
                    new Response.Listener<ApiResult2>() {
                        @Override
                        public void onResponse(ApiResult2 response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ApiResult2 response = new ApiResult2();
                    callback.onResult(response, error.getMessage());
                }
            });
            request.setBody(buildSignedQuery(map));
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取融云Token
     *
     * @param callback
     */
    public void getRongToken(final ResultCallback<ApiResult2> callback) {

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Here the token is put as it is, without String.valueOf, so a null token becomes a
            // null map value and its handling is left to buildSignedQuery.
            map.put("token", StarLinkApplication.loginInfo.getToken());

            String url = "https://app.example/rong/getToken.do?" + buildSignedQuery(map);
            GsonRequest<ApiResult2> request = new GsonRequest<ApiResult2>(Request.Method.GET, url, ApiResult2.class, false,
                    new Response.Listener<ApiResult2>() {
                        @Override
                        public void onResponse(ApiResult2 response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ApiResult2 response = new ApiResult2();
                    callback.onResult(response, error.getMessage());
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新
     *
     * @param country
     * @param province
     * @param city
     * @param callback
     */
    public void refresh(String country, String province, String city, final ResultCallback<ApiResult> callback) {

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Same token handling as bindMobile: a null token becomes the text "null". Country,
            // province and city are passed through unchanged.
            map.put("token", String.valueOf(StarLinkApplication.loginInfo.getToken()));
            map.put("country", country);
            map.put("province", province);
            map.put("city", city);
            String url = "https://app.example/refresh.do?" + buildSignedQuery(map);
            GsonRequest<ApiResult> request = new GsonRequest<ApiResult>(Request.Method.GET, url, ApiResult.class, false,
                    new Response.Listener<ApiResult>() {
                        @Override
                        public void onResponse(ApiResult response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The failure result is an empty ApiResult, while the mobile and token calls
                    // use ApiResult2.
                    ApiResult response = new ApiResult();
                    callback.onResult(response, error.getMessage());
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     *
     * @param uid
     * @param callback
     */
    public void getUser(long uid, final ResultCallback<User> callback) {

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // The token is optional here: when it is empty it is left out, and the request is
            // still sent with only the uid.
            if (!StringUtils.isEmpty(StarLinkApplication.loginInfo.getToken())) {
                map.put("token", StarLinkApplication.loginInfo.getToken());
            }

            map.put("uid", String.valueOf(uid));

            // The literal URL already contains a question mark, so the indexOf in the log call
            // always finds it, and the logged text is the part before the query.
            String url = "https://app.example/user/get.do?" + buildSignedQuery(map);
            // the query carries the session token, so only the path is logged
            Log.e("RequestURL", url.substring(0, url.indexOf('?')));
            // This is the only request here built with the flag set to true; every other call that
            // passes the flag passes false.
            GsonRequest<User> request = new GsonRequest<User>(Request.Method.GET, url, User.class, true,
                    new Response.Listener<User>() {
                        @Override
                        public void onResponse(User response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    User response = new User();
                    callback.onResult(response, error.getMessage());
                }
            });

            // One retry with the timeout doubled, as in the other lookups, so a user fetch can
            // take about 15000 + 30000 = 45000 ms before the error listener fires.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
