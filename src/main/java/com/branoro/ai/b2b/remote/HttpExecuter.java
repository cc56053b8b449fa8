/*
 * Runs one Apache HttpClient request and returns its response, or null when the request is null or
 * any exception is thrown. Each call builds a new DefaultHttpClient with a 15 s connect timeout, a
 * 25 s socket read timeout and redirects turned on. When an exception is caught, a numeric code
 * and the exception message are stored in fields, which callers read through getErrorCode and
 * getReasonPhrase after seeing a null response.
 */
package com.branoro.ai.b2b.remote;

import com.branoro.ai.b2b.common.IResult;
import com.branoro.ai.b2b.utility.HelperLog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpExecuter implements IResult {

	private static final String TAG = "HttpExecuter";
	/**
	 * Both timeouts are in milliseconds: 1000 * 15 = 15000 ms and 1000 * 25 = 25000 ms.
	 */
	public static final long TIMEOUT_HTTP = 1000 * 15;
	public static final long TIMEOUT_WAN = 1000 * 25;
	/**
	 * HttpConnectionParams takes int milliseconds, so the long constants are cast down; 15000 and
	 * 25000 fit easily in an int.
	 */
	private static final int CONNECT_TIMEOUT = (int) TIMEOUT_HTTP;
	private static final int SOCKT_TIMEOUT = (int) TIMEOUT_WAN;
	private int mErrorCode;
	private String mReasonPhrase;

	public HttpResponse execute(HttpUriRequest request) {
		if (request == null) {
			return null;
		}

		HttpResponse httpResponse = null;
		HttpClient httpclient;
		try {
			// get the httpclient

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
													  CONNECT_TIMEOUT);
			// 获取请求超时
			HttpConnectionParams.setSoTimeout(httpParams, SOCKT_TIMEOUT);
			// 设置获取数据流的等待时间（即响应时间）
			HttpClientParams.setRedirecting(httpParams, true);
			// 是否允许重定向
			httpclient = new DefaultHttpClient(httpParams);

			HelperLog.d(TAG, "execute Request :" + request.getURI());
			httpResponse = httpclient.execute(request);

			HelperLog.d(TAG, "execute Response " + httpResponse.getStatusLine());
		} catch (SocketTimeoutException e1) {
			// A timeout on connect and a timeout on read share one code. Both exception types are
			// IOException subclasses, so they must be caught before the IOException clause to
			// reach these branches.
			e1.printStackTrace();
			mErrorCode = 94;
			mReasonPhrase = e1.getMessage();
			HelperLog.w(TAG, "execute ClientProtocolException " + e1);
		} catch (ConnectTimeoutException e1) {
			e1.printStackTrace();
			mErrorCode = 94;
			mReasonPhrase = e1.getMessage();
			HelperLog.w(TAG, "execute ClientProtocolException " + e1);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			mErrorCode = 92;
			mReasonPhrase = e1.getMessage();
			HelperLog.w(TAG, "execute ClientProtocolException " + e1);
		} catch (IOException e) {
			e.printStackTrace();
			mErrorCode = 91;
			mReasonPhrase = e.getMessage();
			HelperLog.w(TAG, "execute IOException " + e);
		} catch (Exception e) {
			e.printStackTrace();
			mErrorCode = 90;
			mReasonPhrase = e.getMessage();
			HelperLog.w(TAG, "execute Exception " + e);
		}

		// A null request returns null here without setting the error code or reason phrase.
		return httpResponse;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getReasonPhrase() {
		return mReasonPhrase;
	}
}
