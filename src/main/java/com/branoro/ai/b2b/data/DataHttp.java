/*
 * Base for HTTP request objects sent through the Volley extension's RequestManager. A subclass
 * supplies the endpoint, parses the response body and records errors. getFullUrl turns the
 * form-encoded entity into a GET query string. The first request overload runs setResponse or
 * setError and then reports plain success or failure to a listener. The second overload hands the
 * raw listener straight to the request.
 */
package com.branoro.ai.b2b.data;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.ext.GsonObjectRequest;
import com.android.volley.ext.RequestManager;
import com.android.volley.ext.RequestObject;
import com.android.volley.ext.ResponseListener;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.utility.HelperLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Http请求的数据类
 * 所有Http请求的数据类都要继承这个类
 */
public abstract class DataHttp extends Data implements RequestObject {

	/** 数据长整型值 */
	private static final long serialVersionUID = -8004225900835152654L;
	/** debug用标签值 */
	private static final String TAG = "DataHttp";
	/** 请求异常错误号 */
	private static final int SERVER_ERROR = 9998;
	
	/** Http请求方式定义 设置请求方式为服务器默认方式 */
	public static final int HTTP_METHOD_DEFAULT = -1;
	/** Http请求方式定义 设置请求方式为GET */
	public static final int HTTP_METHOD_GET = 0;
	/** Http请求方式定义 设置请求方式为POST */
	public static final int HTTP_METHOD_POST = 1;
	/** content type 默认值 */
	public static final String CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";
	/** JSON方式的content type */
	public static final String CONTENT_TYPE_JSON = "application/x-www-form-urlencoded; charset=utf-8;json";
	/** 多文件上传content type */
	public static final String CONTENT_TYPE_MULTI = "multipart/form-data";

	/** 压缩方式 */
	private static final String ENCODE_GZIP = "gzip";
	
	/** Http请求回应码 */
	public int mStatusCode;
	/** Http请求回应短语 */
	public String mReasonPhrase;
	/** Http请求方式：GET/POST */
	public int mMethod;
	/** Http请求的Content Type */
	public String mContentType = CONTENT_TYPE;
	/** Http请求的压缩类型 */
	public String mEncodeType = ENCODE_GZIP;

	/**
	 * mStatusCode starts at -1 to mean no response has been recorded yet.
	 */
	public DataHttp(int method) {
		super();
		this.mStatusCode = -1;
		this.mMethod = method;
	}
	
	/**
	 * Only the method is copied; status resets to -1, and content type and encoding take their
	 * field defaults. A null argument leaves mMethod at 0, which is GET.
	 */
	public DataHttp(DataHttp http) {
		super();
		this.mStatusCode = -1;
		if (http != null) {
			this.mMethod = http.mMethod;
		}
	}

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		// super.toString() resolves to Object's class-name-and-hash text, because neither Data nor
		// its parents override it.
		stringBuffer.append("DataHttp<")
				.append("mMethod:").append(mMethod)
				.append(",mStatusCode:").append(mStatusCode)
				.append(",mReasonPhrase:").append(mReasonPhrase)
				.append(super.toString())
				.append(">");
		return stringBuffer.toString();
	}

	/**
	 * 得到http请求的方式，GET/POST 或者 默认
	 * @return 请求方式的枚举值
	 */
	@Override
	public int getMethod() {
		return mMethod;
	}
	
	/**
	 * 设置http请求的方式，GET/POST 或者 默认
	 * @param method 设置请求方式，就是上述的请求方式枚举
	 * @return	返回请求数据的当前对象（不需要另外new），以支持链式调用
	 */
	public DataHttp setMethod(int method) {
		this.mMethod = method;
		return this;
	}

	/**
	 * 得到HTTP请求成功的返回码
	 * 成功，整个http网络正常，服务器返回正常
	 * @return 成功或失败回应码
	 */
	@Override
	public final int getSuccessCode() {
		// Final and fixed at 0, which matches setResponse's convention that 0 means success.
		return 0;
	}

	/**
	 * 得到完整的http请求的 URL地址
	 */
	@Override
	public String getFullUrl() {
		StringBuffer stringBuffer = new StringBuffer();
		// Rebuilds the entity pair by pair and URL-encodes only the values. For example, "name=a
		// b&x=" becomes "name=a+b". The pair "x=" splits to one part and is dropped, and so would
		// any value containing a second "=".
		String[] param = getEntity().split("&");
		try {
			//对URL的参数部分需做UTF-8的url encode处理
			if (param != null && param.length > 0) {
				for (String string : param) {
					String[] subString = string.split("=");
					if (subString != null && 2 == subString.length) {
						stringBuffer.append(subString[0] + "=" + URLEncoder.encode(subString[1], "utf-8") + "&");
					}
				}
				// Removes the trailing "&". An entity with no usable pairs leaves the buffer
				// empty, and the URL ends in a bare "?".
				if (stringBuffer.length() > 0) {
					stringBuffer.deleteCharAt(stringBuffer.length()-1);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HelperLog.i(TAG, "请求url："+getUri() + "?" + stringBuffer.toString());
		return getUri() + "?" + stringBuffer.toString();
	}
	
	/**
	 * 获得http请求的资源定位
	 * @return 	请求的资源定位的字符串文本
	 */	
	public abstract String getUri();
	
	/**
	 * 设置http请求返回的错误码和错误信息
	 * @param code 错误码
	 * @param msg 错误信息
	 */
	public abstract void setError(int code, String msg);
	/**
	 * 用http请求的回包的文本来生成这个数据类的数据
	 * @param response 回包字符串
	 * @return 返回结果错误码 0：正常，其他错误
	 */
	public abstract int setResponse(String response);

	/**
	 * The response body is first parsed into this object, and only then does the listener hear
	 * onSuccess (result 0) or onError. A null listener still lets parsing and error recording
	 * happen.
	 */
	public final <T> void request(final Context context, final HttpResopnseListener listener) {
		GsonObjectRequest<T> request = new GsonObjectRequest<T>(this,
				new ResponseListener<T>() {
					@Override
					public void onResponse(String response) {
						int resultCode = setResponse(response);
						if (listener != null) {
							if (resultCode == 0) {
								listener.onSuccess();
							} else{
								listener.onError();
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						HelperLog.e(TAG, "volleyerror : " + error);
						String errorMsg;
						// Chooses the user-facing text by error type. Every failure, including no
						// connection and timeout, is recorded under code 9998.
						if (error instanceof NoConnectionError) {
							errorMsg = context.getString(R.string.net_return_exception);
						} else if (error instanceof TimeoutError) {
							errorMsg = context.getString(R.string.net_timeout);
						} else {
							errorMsg = context.getString(R.string.error_code_9998);
						}
						setError(SERVER_ERROR, errorMsg);
						if (listener != null) {
							listener.onError();
						}
					}
				});
		// The request is queued, so the callbacks above run later, not inside this call.
		RequestManager.getInstance(context).request(request);
	}

	@Override
	public <T> void request(Context context, ResponseListener<T> listener) {
		// In this overload the caller's listener gets the raw callbacks, and setResponse and
		// setError are not called here.
		GsonObjectRequest<T> request = new GsonObjectRequest<T>(this, listener);
		RequestManager.getInstance(context).request(request);
	}

	public interface HttpResopnseListener{
		void onSuccess();

		void onError();
	}
	
}
