/*
 * Turns a raw HTTP response into either a typed result or an SDK error. The library calls the
 * byte-level onSuccess or onFailure. These decode the body as UTF-8, parse it with Gson into the
 * type given at construction, and forward to the two abstract callbacks. A subclass therefore sees
 * only a parsed result or an MSmartError.
 */
package com.branoro.msmartsdk.common.externalLibs.asyncHttp;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;

/**
 * 解析云端的应答 {"errorCode":..,"msg":..,"result":..}：errorCode 为 0 时把 result 按给定类型交给 onSuccess，
 * 否则以 errorCode 和 msg 调用 onFailure。HTTP 错误码原样交出；无应答时为 1004（网络错误）、1005（连接超时）或
 * 1006（响应超时）；应答不是合法 JSON 时为 1011。
 */
public abstract class BaseJsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {
    private static final String TAG = "BaseJsonHttpResponseHandler";
    /**
     * Must be a BaseResult of T; fromJson is generic on its target, so a different type is not
     * caught at this point.
     */
    private final Type mType;

    /**
     * @param type 应答的类型，例如 new TypeToken&lt;BaseResult&lt;UserLoginResult&gt;&gt;(){}.getType()
     */
    public BaseJsonHttpResponseHandler(Type type) {
        mType = type;
    }

    public abstract void onSuccess(String rawJsonResponse, BaseResult<T> response);

    public abstract void onFailure(MSmartError error);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String json = toString(responseBody);
        LogUtils.i(TAG, "response = " + json);
        BaseResult<T> result;
        try {
            // Gson returns null for an empty body, which the null check below treats like a parse
            // failure.
            result = new Gson().fromJson(json, mType);
        } catch (JsonParseException e) {
            LogUtils.e(TAG, "parse response failed : " + e.getMessage());
            result = null;
        }
        if (result == null) {
            onFailure(new MSmartError(1011, "数据解析错误."));
        } else if (result.isSucceed()) {
            onSuccess(json, result);
        } else {
            onFailure(new MSmartError(result.getErrorCode(), result.getMsg()));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LogUtils.e(TAG, "request failed : statusCode = " + statusCode + " error = " + error);
        // Any positive status, such as 404, becomes the error code, with the body text appended to
        // the message; a status of zero or less falls through to the exception checks.
        if (statusCode > 0) {
            onFailure(new MSmartError(statusCode, "HTTP " + statusCode + " " + toString(responseBody)));
        } else if (error instanceof ConnectTimeoutException) {
            onFailure(new MSmartError(1005, "请求超时."));
        } else if (error instanceof SocketTimeoutException) {
            onFailure(new MSmartError(1006, "服务器响应超时."));
        } else {
            onFailure(new MSmartError(1004, "网络错误."));
        }
    }

    /**
     * Null gives an empty string; the platform-charset fallback applies only if UTF-8 were
     * unsupported.
     */
    private static String toString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }
}
