package com.solrevo.mua.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley image loader for the whole app, with an in-memory cache of decoded bitmaps.
 */
public class ImageLoaderUtils {

    private static ImageLoader imageLoader;

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
            imageLoader = new ImageLoader(queue, new BitmapCache());
        }
        return imageLoader;
    }

    /**
     * Keeps bitmaps up to an eighth of the heap, counted in bytes.
     */
    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
