package com.android.volley.ext;

import com.android.volley.VolleyError;

/**
 * Receives the body of a finished request as text, or the Volley error.
 */
public interface ResponseListener<T> {

    void onResponse(String response);

    void onErrorResponse(VolleyError error);
}
