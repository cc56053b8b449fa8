/*
 * Holds one Volley RequestQueue for the process, created on first use, and adds requests to it.
 */
package com.android.volley.ext;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the application.
 */
public class RequestManager {

    private static RequestManager sInstance;
    private final RequestQueue mQueue;

    private RequestManager(Context context) {
        // The application context keeps the long-lived queue from holding on to an activity.
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestManager(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mQueue;
    }

    public <T> Request<T> request(Request<T> request) {
        // Returns the same request it was given, as RequestQueue.add does.
        return mQueue.add(request);
    }
}
