/*
 * Turns a RequestObject into a Volley request whose result is the response body as text, handed to
 * a ResponseListener. The public constructor runs split on the method and full URL, and the
 * private one gives Volley the URL half and keeps the query half as bytes. Volley then reads
 * getBody when sending, calls parseNetworkResponse to decode the reply, and reaches the listener
 * through deliverResponse or the wrapped error listener.
 */
package com.android.volley.ext;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A Volley request built from a RequestObject. GET sends the full URL; POST sends the part before
 * "?" as the URL and the encoded query as a form body. The body is handed on as text.
 */
public class GsonObjectRequest<T> extends Request<String> {

    private final ResponseListener<T> mListener;
    private final byte[] mBody;

    public GsonObjectRequest(RequestObject object, final ResponseListener<T> listener) {
        // split must run inside this() because the URL handed to the superclass constructor
        // depends on its result.
        this(object, split(object.getMethod(), object.getFullUrl()), listener);
    }

    private GsonObjectRequest(RequestObject object, String[] urlAndBody, final ResponseListener<T> listener) {
        // A null listener is allowed; errors are then dropped.
        super(object.getMethod(), urlAndBody[0], new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        });
        mListener = listener;
        mBody = urlAndBody[1] == null ? null : urlAndBody[1].getBytes();
        // Replies to these requests are not stored in Volley's cache.
        setShouldCache(false);
    }

    private static String[] split(int method, String fullUrl) {
        int q = fullUrl.indexOf('?');
        if (method != Method.POST || q < 0) {
            return new String[]{fullUrl, null};
        }
        return new String[]{fullUrl.substring(0, q), fullUrl.substring(q + 1)};
    }

    @Override
    public byte[] getBody() {
        return mBody;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // The charset comes from the Content-Type header, or UTF-8 when none is named; an
            // unsupported name falls back to the platform default below.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
