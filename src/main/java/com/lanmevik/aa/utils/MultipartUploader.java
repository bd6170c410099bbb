package com.lanmevik.aa.utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MultipartUploader {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts params and files as one multipart form, each file under fileField. files holds File
     * objects or paths. The callback runs on an OkHttp thread, with the body already read there,
     * so callers may read it on the main thread.
     */
    public static void upload(String url, String fileField, MediaType type, Map<String, String> params, List<?> files, final Callback callback) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Object item : files) {
            File file = item instanceof File ? (File) item : new File((String) item);
            builder.addFormDataPart(fileField, file.getName(), RequestBody.create(type, file));
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                callback.onResponse(response.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build());
            }
        });
    }
}
