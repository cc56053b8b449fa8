/*
 * Base for the HTTP request builders: it supplies the common fields every cloud call starts from
 * and turns a filled MSmartParameters into loopj RequestParams. A subclass calls generateCommand
 * for the versioned path, then getBaseParams or getBaseParamsIn, adds its own fields, and finishes
 * with getRequestParams or getRequestParamsForAppToBase.
 */
package com.branoro.msmartsdk.common.net.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MSmartAPI {
    private static String TAG = "MSmartAPI";
    public static final String SRC_VALUE = "0";

    public static final String SRC_THIRD_VALUE = "1";

    public static final String FORMAT_XML = "1";
    public static final String FORMAT_JSON = "2";
    public static final String PUSH_TOKEN_DEFAULT_VALUE = "false";

    public static final String CLIENT_TYPE_PHONE = "1";
    public static final String CLIENT_TYPE_PAD = "4";

    /**
     * Sent as the format field of every request; by default it is FORMAT_JSON, "2".
     */
    protected String mFormat = FORMAT_JSON;

    protected MSmartSDK sdk = MSmartSDK.getInstance();

    /**
     * Read from the SDK once, when the object is built, and used later to look up the stored
     * session id.
     */
    protected Context mContext = sdk.getAppContext();

    private static final String HTTP_SERVER = "https://iot.example/v1";
    private static final String SERVER_VERSION = "v1";

    public MSmartAPI() {
    }

    /**
     * Seeds only format and stamp, for calls that go out without a session.
     */
    public MSmartParameters getBaseParams(String command) {
        MSmartParameters params = new MSmartParameters(command);

        String mStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis()));

        params.put("format", mFormat);
        params.put("stamp", mStamp);

        return params;
    }

    public MSmartParameters getBaseParamsIn(String command) {
        MSmartParameters params = new MSmartParameters(command);

        // A new SimpleDateFormat is made on every call because instances of that class must not be
        // shared between threads. The result is a 14-digit stamp in the device time zone.
        String mStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
        // Read from SharedPreferences on every call, so a session saved later is picked up, with
        // "" when none is stored.
        String sessionId = (String) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_SESSION_ID, "");

        params.put("format", mFormat);
        params.put("stamp", mStamp);
        params.put("src", sdk.getAppSrc());
        params.put("sessionId", sessionId);

        return params;
    }

    public String getUri(String command) {
        return HTTP_SERVER + "/" + command;
    }

    /**
     * Command "x" becomes "/v1/x".
     */
    public String generateCommand(String command) {
        return "/" + SERVER_VERSION + "/" + command;
    }

    public RequestParams getRequestParams(MSmartParameters mParams){
    	Map<String, String> params = mParams.getParams();
    	RequestParams postParams = new RequestParams();
    	int count = params.size();
        if (params != null && count > 0) {

            // Each field is copied into the RequestParams and logged, with sessionId masked as
            // ***.
            Object[] key_arr = params.keySet().toArray();
            for (Object key : key_arr) {
            	postParams.put((String)key, params.get(key));
                // the session id is not written to the log
                LogUtils.i("请求参数::" + key + "=" + ("sessionId".equals(key) ? "***" : params.get(key)));
            }
        }
        return postParams;
    }
    public RequestParams getRequestParamsForAppToBase(MSmartParameters mParams,String encodeUrl){
    	// The map comes from getParamsForAppToBase, which receives encodeUrl.
    	Map<String, String> params = mParams.getParamsForAppToBase(encodeUrl);
    	RequestParams postParams = new RequestParams();
    	int count = params.size();
        if (params != null && count > 0) {

            Object[] key_arr = params.keySet().toArray();
            for (Object key : key_arr) {
            	postParams.put((String)key, params.get(key));
                // the session id is not written to the log
                LogUtils.i("请求参数::" + key + "=" + ("sessionId".equals(key) ? "***" : params.get(key)));
            }
        }
        return postParams;
    }
}
