/*
 * Sends the album requests (one user's photos, a page of photos, deleting a photo) through one
 * shared object. Each method puts the login token from StarLinkApplication.loginInfo and its own
 * arguments into a map. It appends the query built by the inherited buildSignedQuery to a fixed
 * endpoint and queues a GET GsonRequest on the queue from ImageHelper. The result arrives later
 * through the ResultCallback, never as a return value.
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
import com.lanmevik.aa.logic.model.album.AlbumPage;
import com.lanmevik.aa.utils.ImageHelper;

import java.util.HashMap;

/**
 * 相册接口
 */
public class PhotoApi extends QueryStringBuilder {

    /**
     * Holds the single shared object; it stays null until getInstance is first called.
     */
    private static PhotoApi instance;

    /**
     * Creates the object on the first call and returns that same object on every later call, so
     * all callers share it.
     */
    public static PhotoApi getInstance() {
        if (instance == null) {
            instance = new PhotoApi();
        }
        return instance;
    }

    /**
     * 查看用户相册
     *
     * @param uid      用户id
     */
    public void getPhotosByUid(long uid, int pageId, final ResultCallback<AlbumPage> callback) {
        // The endpoint already ends with '?', so the query string appended below completes the
        // URL.
        String url = "https://api.service.example/photo/listByUid.do?";
        try {
            final HashMap<String, String> queryParams = new HashMap<>();
            // Needs a logged-in user: if loginInfo is null, the NullPointerException is caught
            // below and the callback is never called.
            queryParams.put("token", StarLinkApplication.loginInfo.getToken());
            queryParams.put("uid", String.valueOf(uid));
            queryParams.put("pageId", String.valueOf(pageId));
            url += buildSignedQuery(queryParams);
            // AlbumPage.class is the type the success listener receives; the two listeners below
            // are the only paths back to the caller.
            GsonRequest<AlbumPage> gsonRequest = new GsonRequest<>(Request.Method.GET, url, AlbumPage.class,
                    new Response.Listener<AlbumPage>() {
                        @Override
                        public void onResponse(AlbumPage response) {
                            // On success the callback gets the parsed page, with the page's own
                            // status as the second argument.
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the callback still gets a newly built, non-null AlbumPage, so
                    // callers must use the second argument, here the Volley error message, to tell
                    // failure apart.
                    callback.onResult(new AlbumPage(), error.getMessage());
                }
            }
            );
            // Each attempt first times out after 15000 ms; the retry count and backoff keep
            // Volley's defaults.
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding to the queue only schedules the request, so this method returns before either
            // listener runs.
            ImageHelper.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            // An exception while building the request is only printed, and the callback is not
            // invoked in that case.
            e.printStackTrace();
        }
    }

    /**
     * 查看用户相册
     *
     * @param size     每页记录数
     */
    public void getPhotoList(int size, int pageId, final ResultCallback<AlbumPage> callback) {
        // Same flow as getPhotosByUid, except the query sends a page size instead of a user id.
        String url = "https://api.service.example/photo/list.do?";
        try {
            final HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("token", StarLinkApplication.loginInfo.getToken());
            queryParams.put("size", String.valueOf(size));
            queryParams.put("pageId", String.valueOf(pageId));
            url += buildSignedQuery(queryParams);
            GsonRequest<AlbumPage> gsonRequest = new GsonRequest<>(Request.Method.GET, url, AlbumPage.class,
                    new Response.Listener<AlbumPage>() {
                        @Override
                        public void onResponse(AlbumPage response) {
                            callback.onResult(response, response.getStatus());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onResult(new AlbumPage(), error.getMessage());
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
     * 删除相片
     */
    public void deletePhoto(String photoId , final ResultCallback<ApiResult2> callback) {
        String url = "https://api.service.example/photo/delete.do?";
        try {
            final HashMap<String, String> queryParams = new HashMap<>();
            // String.valueOf turns a null token into the text "null" rather than a null map value;
            // the list methods put the token directly.
            queryParams.put("token", String.valueOf(StarLinkApplication.loginInfo.getToken()));
            queryParams.put("photoId", photoId);
            url += buildSignedQuery(queryParams);
            // Unlike the list calls, this passes an extra false flag to GsonRequest and parses
            // into the generic ApiResult2.
            GsonRequest<ApiResult2> gsonRequest = new GsonRequest<>(Request.Method.GET, url, ApiResult2.class, false,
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
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ImageHelper.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
