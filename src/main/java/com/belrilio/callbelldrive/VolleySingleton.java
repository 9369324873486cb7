/*
 * Holds one shared Volley request queue and an ImageLoader that caches bitmaps in memory by URL.
 * The single instance is created on the first call to instance and returned on every later call.
 * Callers add requests through it, and cancelAll drops every pending request.
 */
package com.belrilio.callbelldrive;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    //region 객체정의

    private RequestQueue rqQueue;
    private ImageLoader ilLoader;
    private static VolleySingleton _instance;

    //endregion


    //region 기본함수

    private VolleySingleton(Context pContext) {
        rqQueue = Volley.newRequestQueue(pContext);

        ilLoader = new ImageLoader(rqQueue, new ImageLoader.ImageCache() {
            // With the default entry size, this LruCache keeps at most 100 bitmaps, removing the
            // least recently used one first.
            private final LruCache<String, Bitmap> lcCache = new LruCache<>(100);

            @Override
            public void putBitmap(String pUrl, Bitmap pBitmap) {
                lcCache.put(pUrl, pBitmap);
            }
            @Override
            public Bitmap getBitmap(String pUrl) {
                return lcCache.get(pUrl);
            }
        });
    }

    /**
     * The creation is lazy and not synchronized. Only the first caller's Context builds the queue,
     * and later Context arguments are ignored.
     */
    public static VolleySingleton instance(Context pContext) {
        if(_instance == null) {
            _instance = new VolleySingleton(pContext);
        }
        return _instance;
    }

    //endregion


    //region 사용자정의

    public void cancelAll() {
        rqQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // The filter accepts every request, so every pending request in the queue is
                // cancelled.
                return true;
            }
        });
    }

    public RequestQueue getQueue() {
        return rqQueue;
    }

    public ImageLoader getImageLoader() {
        return ilLoader;
    }

    public <T> void addQueue(Request<T> req) {
        rqQueue.add(req);
    }

    //endregion

}
