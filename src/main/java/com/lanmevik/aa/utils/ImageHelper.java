package com.lanmevik.aa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Owns the app's one Volley RequestQueue (the Api classes add their requests to it) and loads
 * images into views through a Volley ImageLoader with a memory cache.
 */
public class ImageHelper {

    private static RequestQueue requestQueue;

    private static ImageLoader imageLoader;

    /**
     * The request in flight for each view, so a recycled row drops the image it asked for before.
     */
    private static final Map<ImageView, ImageLoader.ImageContainer> requests = new WeakHashMap<>();

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static void loadImage(Context context, String url, ImageView view) {
        load(url, view, 0, 0, false);
    }

    public static void loadImage(String url, ImageView view, int placeholderRes, int errorRes) {
        load(url, view, placeholderRes, errorRes, false);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView view, int placeholderRes, int errorRes) {
        load(url, view, placeholderRes, errorRes, false);
    }

    /**
     * Shows the image made unrecognisable, for photos a non-VIP user may not see.
     */
    public static void loadBlurImage(Context context, String url, ImageView view, int placeholderRes, int errorRes) {
        load(url, view, placeholderRes, errorRes, true);
    }

    private static void load(String url, final ImageView view, final int placeholderRes, final int errorRes, final boolean blur) {
        ImageLoader.ImageContainer previous = requests.remove(view);
        if (previous != null) {
            previous.cancelRequest();
        }
        if (StringUtils.isEmpty(url)) {
            setResource(view, errorRes);
            return;
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int maxWidth = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int maxHeight = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        // Called at once with a null bitmap when the image is not cached yet.
        ImageLoader.ImageContainer container = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap == null) {
                    setResource(view, placeholderRes);
                } else {
                    view.setImageBitmap(blur ? blur(bitmap) : bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setResource(view, errorRes);
            }
        }, maxWidth, maxHeight);
        requests.put(view, container);
    }

    private static void setResource(ImageView view, int resId) {
        if (resId != 0) {
            view.setImageResource(resId);
        } else {
            view.setImageDrawable(null);
        }
    }

    /**
     * Shrinks the image to a few dozen pixels; the view's filtered scaling back up blurs it.
     */
    private static Bitmap blur(Bitmap source) {
        float scale = 24f / Math.max(source.getWidth(), source.getHeight());
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
