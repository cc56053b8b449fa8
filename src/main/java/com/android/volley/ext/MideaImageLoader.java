/*
 * Keeps one Volley ImageLoader on RequestManager's shared queue with a memory cache, and loads
 * URLs into image views through it.
 */
package com.android.volley.ext;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Loads pictures (head images) into image views through the shared Volley queue, with a small
 * memory cache.
 */
public class MideaImageLoader {

    private static MideaImageLoader sInstance;
    private final ImageLoader mImageLoader;

    private MideaImageLoader(Context context) {
        // LruCache counts entries here, so at most 20 bitmaps are kept and the least recently used
        // is dropped first.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
        mImageLoader = new ImageLoader(RequestManager.getInstance(context).getRequestQueue(),
                new ImageLoader.ImageCache() {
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

    /**
     * Created on the first call; later calls ignore their context.
     */
    public static synchronized MideaImageLoader getInstanse(Context context) {
        if (sInstance == null) {
            sInstance = new MideaImageLoader(context);
        }
        return sInstance;
    }

    public void setImageSrc(ImageView imageView, String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Resource ids of 0 set no placeholder or error image, so the view keeps what it shows
        // until the bitmap arrives.
        mImageLoader.get(url, ImageLoader.getImageListener(imageView, 0, 0));
    }
}
