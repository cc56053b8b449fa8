/*
 * Sends blocking HTTP POSTs through one static SyncHttpClient, which is configured once at class
 * load with a 10 s timeout and 3 retries. The second post overload lets a chain of sequential
 * requests stop after the first error.
 */
package com.branoro.msmartsdk.common.net.http;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

/**
 * @Brief: 同步的网络http请求，与 AsyncClient 使用同一服务器；在调用线程上执行，返回时回调已完成
 */
public class SyncClient {
    /**
     * All calls share this static client, so the settings from the static block apply to every
     * request.
     */
    private static SyncHttpClient mClient = new SyncHttpClient();
    private static final String HTTP_SERVER = "https://iot4.vendor.example/v1";
    private static final int TIMEOUT = 10000; // 超时时间：10s
    private static final int RETRY_NUM = 3;
    private static final String TAG = "SyncClient";

    static {
        mClient.setTimeout(TIMEOUT);
        // The library's default sleep time is used between retry attempts.
        mClient.setMaxRetriesAndTimeout(RETRY_NUM, SyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
    }

    public static void post(String url, RequestParams params, BaseJsonHttpResponseHandler<?> responseHandler) {
        LogUtils.i(TAG, "请求url = " + HTTP_SERVER + "/" + url);
        // The URL is the fixed server base plus "/" plus url, so url is given without a leading
        // slash, e.g. "user/login".
        mClient.post(HTTP_SERVER + "/" + url, params, responseHandler);
    }

    /**
     * 一组依次执行的请求中，前一个请求已出错（previousError 不为空）时不再发送本请求
     */
    public static void post(String url, RequestParams params, BaseJsonHttpResponseHandler<?> responseHandler,
                            MSmartError previousError) {
        if (previousError != null) {
            LogUtils.e(TAG, "skip " + url + " : previous request failed, code = " + previousError.getErrorCode());
            // Returns without calling responseHandler, so a skipped request produces no callback
            // of any kind.
            return;
        }
        post(url, params, responseHandler);
    }
}
