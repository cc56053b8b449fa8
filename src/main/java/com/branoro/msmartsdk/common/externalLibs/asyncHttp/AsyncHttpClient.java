/*
 * Extends the library HTTP client with post2, which posts a prebuilt entity with the
 * application/json content type and returns the request handle.
 */
package com.branoro.msmartsdk.common.externalLibs.asyncHttp;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

/**
 * loopj 的 AsyncHttpClient，另有 post2：以 JSON 内容类型发送一个请求体
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    public RequestHandle post2(Context context, String url, HttpEntity entity, ResponseHandlerInterface responseHandler) {
        return post(context, url, entity, "application/json", responseHandler);
    }
}
