package com.android.volley.ext;

import android.content.Context;

/**
 * What a request bean tells the request layer: the Volley method (-1 default, 0 GET, 1 POST),
 * the full URL with its query, the form entity and the code that means success.
 */
public interface RequestObject {

    int getMethod();

    int getSuccessCode();

    String getFullUrl();

    String getEntity();

    <T> void request(Context context, ResponseListener<T> listener);
}
