/*
 * Adapts Volley's image loader. The cache bridge strips Volley's size-and-scale prefix from each
 * key, so the caller's ImageCache is asked by plain address, with one entry per address whatever
 * size is requested.
 */
package com.chinaway.framework.swordfish.network.http.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;

/**
 * Replacement for the swordfish framework's image loader: thin glue over Volley's ImageLoader, which
 * fetches, decodes and delivers the images. Our ImageCache is asked with the image's address.
 */
public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends com.android.volley.toolbox.ImageLoader.ImageListener {
    }

    private final com.android.volley.toolbox.ImageLoader loader;

    public ImageLoader(RequestQueue queue, final ImageCache cache) {
        loader = new com.android.volley.toolbox.ImageLoader(queue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String key) {
                return cache.getBitmap(urlOf(key));
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                cache.putBitmap(urlOf(key), bitmap);
            }
        });
    }

    /** Volley's cache key is "#W<width>#H<height>#S<scale type>" followed by the address. */
    private static String urlOf(String key) {
        return key.replaceFirst("^#W\\d+#H\\d+#S\\d+", "");
    }

    public static ImageListener getImageListener(ImageView view, int defaultResId, int errorResId) {
        final com.android.volley.toolbox.ImageLoader.ImageListener listener =
                com.android.volley.toolbox.ImageLoader.getImageListener(view, defaultResId, errorResId);
        return new ImageListener() {
            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                listener.onResponse(response, isImmediate);
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                listener.onErrorResponse(error);
            }
        };
    }

    public void get(String url, ImageListener listener) {
        loader.get(url, listener);
    }

    public void get(String url, ImageListener listener, int maxWidth, int maxHeight) {
        loader.get(url, listener, maxWidth, maxHeight);
    }
}
