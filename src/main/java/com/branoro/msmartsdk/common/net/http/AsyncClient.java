/*
 * Sends POST requests through one shared asynchronous HTTP client, set up once in a static block
 * with a 10 s timeout and up to 3 retries. Most overloads prefix a relative path with the fixed
 * server base. clientPost takes a full URL as given, and the longest overload builds one from
 * scheme, host, port and version.
 */
package com.branoro.msmartsdk.common.net.http;

import android.content.Context;

import com.branoro.msmartsdk.common.externalLibs.asyncHttp.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.branoro.msmartsdk.common.utils.LogUtils;

import org.apache.http.HttpEntity;

/**
 * @Brief: 网络http请求
 */
public class AsyncClient {
	/**
	 * Shared by every call, so the timeout and retry settings apply to all requests.
	 */
	private static AsyncHttpClient mClient = new AsyncHttpClient();
	private static final String HTTP_SERVER = "https://iot4.vendor.example/v1";
	private static final int TIMEOUT = 10000; // 超时时间：10s
	private static final int RETRY_NUM = 3;
	private static final String TAG = "AsyncClient";

	static {
		mClient.setTimeout(TIMEOUT);
		mClient.setMaxRetriesAndTimeout(RETRY_NUM, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
	}
	
	public static void post(String url,
			AsyncHttpResponseHandler responseHandler) {
		mClient.post(getAbsoluteUrl(url), responseHandler);
	}
	
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		mClient.post(getAbsoluteUrl(url), params, responseHandler);
	}
	
	public static void post(Context context, String url, HttpEntity entity,
			AsyncHttpResponseHandler responseHandler) {
		// Entity bodies go through post2 rather than post.
		mClient.post2(context, getAbsoluteUrl(url), entity, responseHandler);
	}

	public static void clientPost(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		mClient.post(url, params,responseHandler);
	}

	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		mClient.post(context,getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(Context context, boolean https, String server,String port,String version,String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		String scheme=https?"https://":"http://";
		String fullUrl=String.format("%s%s:%s/%s/%s", scheme,server,port,version,url);
		LogUtils.i(TAG, "get token interface,the url = "+fullUrl);
		mClient.post(context, fullUrl,params,responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {

		LogUtils.i(TAG, "请求url = "+HTTP_SERVER+"/"+ relativeUrl);
		// A leading slash in relativeUrl is kept, so "/a" yields a double slash after the base.
		return HTTP_SERVER + "/" + relativeUrl;
	}

}
