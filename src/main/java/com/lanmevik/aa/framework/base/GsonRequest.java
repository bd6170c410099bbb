/*
 * Sends a Volley request, turns the JSON reply into a BaseModel subclass with Gson, and hands the
 * result to the success listener, or a ParseError to the error listener. Volley calls
 * parseNetworkResponse off the main thread to build the object, and deliverResponse then passes it
 * through deliverData to the listener. With parseJson on, a reply with a non-empty "data" field is
 * read from that field and the outer "status" is copied onto the result; otherwise the whole body
 * is read as the model.
 */
package com.lanmevik.aa.framework.base;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.lanmevik.aa.logic.model.base.BaseModel;
import com.lanmevik.aa.utils.StringUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A request for retrieving a T type object
 * deserialized from a JSON by Google Gson.
 *
 */
public class GsonRequest<T extends BaseModel> extends Request {
    private final Gson gson = new Gson();
    private final Class<T> responseClass;
    private final Response.Listener<T> listener;
    /**
     * Stays true with the five-argument constructor; only the six-argument one can turn off
     * envelope reading.
     */
    private boolean parseJson = true;
    private byte[] body;

    @Override
    protected void deliverResponse(Object response) {
        // The raw Request type passes Object here. The cast holds because parseNetworkResponse
        // only returns Response<T>.
        deliverData((T) response);
    }

    public GsonRequest(int method, String url, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = responseClass;
        this.listener = listener;
    }


    public GsonRequest(int method, String url, Class<T> responseClass, boolean parseJson, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = responseClass;
        this.listener = listener;
        this.parseJson = parseJson;
    }

    /**
     * Sends the form in the body, for values such as a password that must not show in the address.
     */
    public void setBody(String form) {
        body = form.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Without setBody, Volley's default body is used.
        return body != null ? body : super.getBody();
    }

    /**
     * Subclasses can override this to handle the parsed object before the listener, or instead of
     * it.
     */
    protected void deliverData(T data) {
        listener.onResponse(data);
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset named in the response headers; HttpHeaderParser
            // falls back to its default when none is given.
            String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T obj;
            if (parseJson) {
                System.out.println("jsonStr:" + jsonStr);
                JSONObject jsonObject = new JSONObject(jsonStr);
                // optString turns a nested object into its JSON text. For example,
                // {"status":"1","data":{"id":5}} gives dataStr {"id":5} and a result with status
                // "1". A missing data field gives the empty default.
                String dataStr = jsonObject.optString("data", "");
                if (!StringUtils.isEmpty(dataStr)) {
                    obj = gson.fromJson(dataStr, responseClass);
                    obj.setStatus(jsonObject.optString("status"));
                } else {
                    obj = gson.fromJson(jsonStr, responseClass);
                }
            } else {

                obj = gson.fromJson(jsonStr, responseClass);
            }

            // Cache headers come from the response so that Volley can cache the parsed result.
            return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (
                Exception e
                )

        {
            // Any failure, such as invalid JSON, a Gson type mismatch or an unknown charset,
            // becomes a ParseError for the error listener.
            return Response.error(new ParseError(e));
        }

    }
}
