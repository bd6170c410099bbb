/*
 * Wraps user account endpoints as Volley requests. Each method but logout fills a HashMap of
 * parameters, appends the output of the inherited buildSignedQuery after '?', and queues a
 * GsonRequest on ImageHelper's queue. The parsed reply reaches the caller's ResultCallback with
 * its status, and a failure reaches it as a freshly built empty response plus the error message.
 * Most methods read the token from StarLinkApplication.loginInfo, so a logged-in session must
 * exist before they are called, while the three paging methods take the token as an argument.
 */
package com.lanmevik.aa.logic.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmevik.aa.framework.base.GsonRequest;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.logic.model.mine.EmotionListResult;
import com.lanmevik.aa.logic.model.mine.LampListResponse;
import com.lanmevik.aa.logic.model.mine.ShareInfo;
import com.lanmevik.aa.logic.model.mine.UserInfoResponse;
import com.lanmevik.aa.logic.model.sysparam.SysParamListResponse;
import com.lanmevik.aa.utils.ImageHelper;

import java.util.HashMap;

public class UserApi extends QueryStringBuilder {

    /**
     * Lazily created singleton; one instance serves all callers since it holds no per-request
     * state.
     */
    private static UserApi instance;

    public static UserApi getInstance() {
        if (instance == null) {
            instance = new UserApi();
        }
        return instance;
    }

    /**
     * Fetches the profile with just the token. String.valueOf turns a null token into the text
     * "null" instead of failing, while a null loginInfo throws and is caught below.
     */
    public void getUserInfo(final ResultCallback<UserInfoResponse> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", String.valueOf(StarLinkApplication.loginInfo.getToken()));
            String url = "https://server.example/user/get.do?" + buildSignedQuery(params);

            GsonRequest<UserInfoResponse> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    UserInfoResponse.class,
                    new Response.Listener<UserInfoResponse>() {
                        @Override
                        public void onResponse(UserInfoResponse response) {
                            // The second argument is the status read from the parsed body, so a
                            // reply whose body reports a failure still arrives here, not in the
                            // error listener.
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The callback gets a new UserInfoResponse from its no-argument
                            // constructor, not server data, together with the Volley error
                            // message, which may be null.
                            UserInfoResponse response = new UserInfoResponse();
                            callback.onResult(response, error.getMessage());
                        }
                    });
            // Volley's DefaultRetryPolicy: 15000 ms initial timeout, one retry and a backoff
            // multiplier of 1.0, so there are at most two attempts of 15000 ms each.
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
     * Requests every system parameter in one call, sending only the token. The reply is parsed
     * into SysParamListResponse and handed on unchanged.
     */
    public void getSysParams(final ResultCallback<SysParamListResponse> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // Token formatting mirrors getUserInfo, so a session with a null token sends the text
            // "null" rather than failing early.
            params.put("token", String.valueOf(StarLinkApplication.loginInfo.getToken()));
            String url = "https://server.example/sysParam/listAll.do?" + buildSignedQuery(params);

            GsonRequest<SysParamListResponse> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    SysParamListResponse.class,
                    false,
                    new Response.Listener<SysParamListResponse>() {
                        @Override
                        public void onResponse(SysParamListResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            SysParamListResponse response = new SysParamListResponse();
                            callback.onResult(response, error.getMessage());
                        }
                    });
            request.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    1,
                    1.0F));
            // add only enqueues the request. The result arrives later through the listeners, so
            // this method returns before any reply exists.
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Updates one profile field named by key. The token and the logged-in uid are added first,
     * then key, so a key of "uid" or "token" overwrites that entry in the HashMap. For example,
     * key "nickname" with value "x" sends token, uid and nickname=x.
     */
    public void updateUserField(String key, String value, final ResultCallback<ApiResult2> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", String.valueOf(StarLinkApplication.loginInfo.getToken()));
            // getUser() must be non-null; otherwise the call throws here and is caught below
            // without reaching the callback.
            params.put("uid", String.valueOf(StarLinkApplication.loginInfo.getUser().getUid()));
            // A null value becomes the text "null" through String.valueOf rather than being
            // dropped.
            params.put(key, String.valueOf(value));
            String url = "https://server.example/user/update.do?" + buildSignedQuery(params);

            GsonRequest<ApiResult2> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    ApiResult2.class,
                    false,
                    new Response.Listener<ApiResult2>() {
                        @Override
                        public void onResponse(ApiResult2 response) {
                            // The response status reaches the caller unchanged; this class does
                            // not interpret it.
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ApiResult2 response = new ApiResult2();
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
     * Pages through lamps with a caller-given token, page size and page id, all turned into
     * strings for the query. The request is a POST, but every parameter still goes in the URL.
     */
    public void getOutLamps(String token, int size, int pageId, final ResultCallback<LampListResponse> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            // The values go out exactly as passed: size 10 and pageId 2 are sent as size=10 and
            // pageId=2, with no offset arithmetic here.
            params.put("size", String.valueOf(size));
            params.put("pageId", String.valueOf(pageId));
            String url = "https://server.example/lamp/listOutLamp.do?" + buildSignedQuery(params);

            GsonRequest<LampListResponse> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    LampListResponse.class,
                    new Response.Listener<LampListResponse>() {
                        @Override
                        public void onResponse(LampListResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LampListResponse response = new LampListResponse();
                            // Both success and error produce a non-null LampListResponse, so the
                            // caller can read the object either way and must use the second
                            // argument to tell them apart.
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
     * Same paging scheme as getOutLamps against a different endpoint. Both parse into
     * LampListResponse, so callers tell the results apart only by which method they called.
     */
    public void getInLamps(String token, int size, int pageId, final ResultCallback<LampListResponse> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("size", String.valueOf(size));
            params.put("pageId", String.valueOf(pageId));
            String url = "https://server.example/lamp/listInLamp.do?" + buildSignedQuery(params);

            GsonRequest<LampListResponse> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    LampListResponse.class,
                    new Response.Listener<LampListResponse>() {
                        @Override
                        public void onResponse(LampListResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LampListResponse response = new LampListResponse();
                            callback.onResult(response, error.getMessage());
                        }
                    });
            request.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    1,
                    1.0F));
            // Nothing is returned, so the caller holds no handle to this request and cannot cancel
            // it through this method.
            ImageHelper.getRequestQueue().add(request);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Visit records also come back as LampListResponse and use the same size and pageId paging, so
     * one list handler can serve all three paging calls.
     */
    public void getVisits(String token, int size, int pageId, final ResultCallback<LampListResponse> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("size", String.valueOf(size));
            params.put("pageId", String.valueOf(pageId));
            String url = "https://server.example/visit/list.do?" + buildSignedQuery(params);

            GsonRequest<LampListResponse> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    LampListResponse.class,
                    new Response.Listener<LampListResponse>() {
                        @Override
                        public void onResponse(LampListResponse response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LampListResponse response = new LampListResponse();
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
     * Fetches the question list, parsed into EmotionListResult, with only the token.
     */
    public void getQuestions(final ResultCallback<EmotionListResult> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", String.valueOf(StarLinkApplication.loginInfo.getToken()));
            // The map holds only the token and the method takes no filter or paging arguments, so
            // every call requests the same list.
            String url = "https://server.example/question/list.do?" + buildSignedQuery(params);

            GsonRequest<EmotionListResult> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    EmotionListResult.class,
                    false,
                    new Response.Listener<EmotionListResult>() {
                        @Override
                        public void onResponse(EmotionListResult response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            EmotionListResult response = new EmotionListResult();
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
     * Question and answer are sent as plain query parameters on a GET, so both end up in the URL's
     * query string along with the token.
     */
    public void addEmotion(String question, String answer, final ResultCallback<ApiResult2> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", String.valueOf(StarLinkApplication.loginInfo.getToken()));
            params.put("question", question);
            // A null question or answer is put into the map as is, unlike the token, which passes
            // through String.valueOf.
            params.put("answer", answer);
            String url = "https://server.example/emotion/add.do?" + buildSignedQuery(params);

            GsonRequest<ApiResult2> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    ApiResult2.class,
                    false,
                    new Response.Listener<ApiResult2>() {
                        @Override
                        public void onResponse(ApiResult2 response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ApiResult2 response = new ApiResult2();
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
     * Takes the same parameters as addEmotion and differs only in the endpoint it calls; both
     * report through ApiResult2.
     */
    public void updateEmotion(String question, String answer, final ResultCallback<ApiResult2> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", String.valueOf(StarLinkApplication.loginInfo.getToken()));
            params.put("question", question);
            params.put("answer", answer);
            String url = "https://server.example/emotion/update.do?" + buildSignedQuery(params);

            GsonRequest<ApiResult2> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    ApiResult2.class,
                    false,
                    new Response.Listener<ApiResult2>() {
                        @Override
                        public void onResponse(ApiResult2 response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ApiResult2 response = new ApiResult2();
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
     * The only call that builds no parameter map and no signed query. It requests a fixed URL with
     * no token or signature, so it does not depend on loginInfo.
     */
    public void logout(final ResultCallback<ApiResult2> callback) {
        try {
            GsonRequest<ApiResult2> request = new GsonRequest<>(
                    Request.Method.GET,
                    "http://server.example/logout.do",
                    ApiResult2.class,
                    false,
                    new Response.Listener<ApiResult2>() {
                        @Override
                        public void onResponse(ApiResult2 response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ApiResult2 response = new ApiResult2();
                            // A failed logout still hands back a non-null ApiResult2, so code that
                            // only checks for null cannot detect the failure.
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
     * Fetches share info with the token; ShareInfo itself carries the status passed to the
     * callback, as the other response classes do.
     */
    public void getShare(final ResultCallback<ShareInfo> callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // Same token handling as the other session-based calls: a missing loginInfo throws
            // inside the try and the callback is not reached.
            params.put("token", String.valueOf(StarLinkApplication.loginInfo.getToken()));
            String url = "https://server.example/share/get.do?" + buildSignedQuery(params);

            GsonRequest<ShareInfo> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    ShareInfo.class,
                    new Response.Listener<ShareInfo>() {
                        @Override
                        public void onResponse(ShareInfo response) {
                            callback.onResult(response, response.getStatus());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ShareInfo response = new ShareInfo();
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
