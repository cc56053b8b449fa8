/*
 * Carries the three pieces of one HTTP call, url, params and response handler, from the caller to
 * ModelHttpManager's post or get.
 */
package com.branoro.ai.b2b.models;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class ModelHttpBean {
    public String url;
    public RequestParams params;
    public ResponseHandlerInterface handler;

    public ModelHttpBean(String url, RequestParams params, ResponseHandlerInterface handler)
    {
        this.url = url;
        this.params = params;
        this.handler = handler;
    }
}
