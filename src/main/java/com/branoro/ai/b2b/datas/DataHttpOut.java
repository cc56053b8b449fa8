package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.BuildConfig;
import com.branoro.ai.b2b.data.DataHttp;
import com.branoro.ai.b2b.utility.SHA256Encoder;
import com.branoro.msmartsdk.common.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A cloud request that needs no login. The bean posts a signed form to
 * BuildConfig.DOMAIN:PORT/v1/&lt;command&gt; and reads the reply envelope
 * {"errorCode":..,"msg":..,"result":..}.
 */
public abstract class DataHttpOut extends DataHttp {

    private static final long serialVersionUID = 4031764519843650613L;

    private static final String SERVER_VERSION = "v1";
    private static final String SERVER = (BuildConfig.PUBLIC_SERVER ? "https://" : "http://")
            + BuildConfig.DOMAIN + ":" + BuildConfig.PORT + "/" + SERVER_VERSION + "/";
    /** Key of the request signature; not in the code. */
    private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    /** format=2: the reply comes as JSON. */
    private static final String FORMAT_JSON = "2";

    protected final String mCommand;
    /** -1 until a reply or a failure sets it; 0 is success. */
    public int mErrorCode = -1;
    public String mErrorMsg;
    protected String mFormat = FORMAT_JSON;
    protected String mStamp;
    private String mSign;

    public DataHttpOut(String command) {
        super(HTTP_METHOD_POST);
        mCommand = command;
        mStamp = newStamp();
    }

    /** yyyyMMddHHmmss, local time. */
    protected static String newStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    @Override
    public String getUri() {
        return SERVER + mCommand;
    }

    /**
     * The base form fields; subclasses append theirs and pass the whole to getEncodeEntity.
     */
    @Override
    public String getEntity() {
        mStamp = newStamp();
        return "format=" + mFormat + "&stamp=" + mStamp;
    }

    /**
     * Appends sign = SHA-256 of "/v1/&lt;command&gt;" + entity + key.
     */
    public String getEncodeEntity(String entity) {
        mSign = SHA256Encoder.encode("/" + SERVER_VERSION + "/" + mCommand + entity + SIGN_KEY);
        return entity + "&sign=" + mSign;
    }

    /** The sign of the last getEncodeEntity. */
    public String getSign() {
        return mSign;
    }

    /** A password as the cloud takes it: AES of its SHA-256, as the SDK sends it. */
    public String encodeAES128Ex(String data) {
        return Util.encodeAES128Ex(data);
    }

    @Override
    public void setError(int code, String msg) {
        mErrorCode = code;
        mErrorMsg = msg;
    }

    /**
     * Reads errorCode (and msg when it is not 0) from the reply and returns the reply object.
     */
    protected JSONObject parseHead(String response) throws JSONException {
        JSONObject root = new JSONObject(response);
        mErrorCode = Integer.parseInt(root.getString("errorCode"));
        if (mErrorCode != 0) {
            mErrorMsg = root.optString("msg");
        }
        return root;
    }
}
