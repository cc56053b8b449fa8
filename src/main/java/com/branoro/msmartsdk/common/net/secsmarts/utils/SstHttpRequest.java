/*
 * Two static HTTP helpers. sendGet appends the query string, reads the whole response body and
 * throws SstException(101) on any failure. post loads one X.509 certificate into an in-memory key
 * store and sends a POST through a SyncHttpClient, whose https scheme uses an
 * SstSecureSSLSocketFactory built from that store and alias; failures go to the handler instead of
 * being thrown.
 */
package com.branoro.msmartsdk.common.net.secsmarts.utils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.BadPaddingException;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class SstHttpRequest {

	/**
	 * 向指定URL发送GET方法的请求
	 * 
	 * @param url
	 * @param param
	 *            请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
	 * @return
	 */
	public static String sendGet(String url, String param) throws SstException {
		String result = "";
		BufferedReader in = null;
		InputStreamReader isr = null;
		try {
			// Missing arguments return null, while an empty response body returns "", so callers
			// must handle both.
			if (null == url || url.isEmpty() || null == param || param.isEmpty()) {
				LogUtils.e("url == null || url.isEmpty() || param == null || param.isEmpty()");

				return null;
			}

			String urlNameString = url + "?" + param;
			URL realUrl = new URL(urlNameString);
			// 打开和URL之间的连接
			HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
			// Timeouts are in milliseconds: 10 s to connect and 30 s per read.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			// 定义 BufferedReader输入流来读取URL的响应
			isr = new InputStreamReader(connection.getInputStream());
			in = new BufferedReader(isr);
			String line;
			while ((line = in.readLine()) != null) {
				// readLine drops line terminators, so "a\nb" is returned as "ab".
				result += line;
			}
		} catch (Exception e) {
			LogUtils.e("发送GET请求出现异常！" + e);
			// Malformed URLs, timeouts and HTTP errors all end up as the same code, and the cause
			// is only logged.
			throw new SstException(101);
		}
		// 使用finally块来关闭输入流
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (isr != null) {
					isr.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 向指定 URL 发送POST方法的请求
	 * 
	 * @param stream
	 *            CA证书
	 * @param certificateAlias
	 *            证书别名
	 * @param url
	 *            URL地址
	 * @param handler
	 *            response handler
	 * 
	 */
	public static void post(InputStream stream, String certificateAlias, String url, AsyncHttpResponseHandler handler) {
		// Invalid arguments return at once, and the handler receives no callback.
		if (null == stream || null == certificateAlias || certificateAlias.isEmpty() || url == null || url.isEmpty()) {
			LogUtils.e("stream == null || certificateAlias == null || certificateAlias.isEmpty() || url == null || url.isEmpty()");
			return;
		}

		try {
			// Set up key store.
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			Certificate certificate = certificateFactory.generateCertificate(stream);
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null initialises an empty store, which is required before an entry can
			// be added.
			keyStore.load(null, null);
			keyStore.setCertificateEntry(certificateAlias, certificate);

			// Set up scheme registry.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Plain http uses port 80, and https uses port 443 with the factory built from the
			// loaded certificate.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			SSLSocketFactory sslSocketFactory = new SstSecureSSLSocketFactory(keyStore, certificateAlias);
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

			SyncHttpClient httpclient = new SyncHttpClient(schemeRegistry);
			httpclient.setTimeout(10000);
			// SyncHttpClient blocks the calling thread until the request completes.
			httpclient.post(url, handler);
			LogUtils.e(url);

		} catch (BadPaddingException e) {
			Log.i("BadPaddingException", e.getMessage());
			e.printStackTrace();
			if (handler != null) {
				// The handler receives status 0, no headers and no body, with the exception as the
				// cause.
				handler.sendFailureMessage(0, null, null, e);
			}
		} catch (Exception e) {
			Log.e("error", "error=" + e);
			e.printStackTrace();
			if (handler != null) {
				handler.sendFailureMessage(0, null, null, e);
			}
		}
		finally {
			try {
				// Reached on every path past the argument check, so the certificate stream is
				// closed whether the request succeeds or fails.
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
