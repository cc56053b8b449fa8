/*
 * Builds the request that changes the account's mobile number and reads its reply. Callers set
 * mPassword, mMobileNumber and mVerifyCode before getEntity runs. setResponse stores the error
 * code and message and, when present, a resetId.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.HttpErrorCodeUtil;
import com.branoro.ai.b2b.utility.MideaApplication;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DataHttpUserBindMobile extends DataHttpIn {

    private static final long serialVersionUID = -4579445690723214106L;
    private static final String COMMOND = "user/mobile/modify";
    private static final String PASSWORD = "password";
    private static final String MOBILE = "newMobile";
    private static final String VERIFYCODE = "verifyCode";
    private static final String SRC = "src";

    public String mPassword;
    public String mMobileNumber;
    /** 验证码 */
    public String mVerifyCode;
    /**重置Id*/
    public String mResetId;

    private String mSrc = "23";

    public static final String TAG = "DataHttpUserBindMobile";


    public DataHttpUserBindMobile() {
        super(COMMOND);
    }

    @Override
    public String getEntity() {
        String mEntity = super.getEntity();
        // The values are appended without URL encoding, in the order password, newMobile,
        // verifyCode. The password is passed through encodeAES128Ex first. A null field is written
        // as the text "null".
        mEntity = mEntity
                + "&" + PASSWORD + "=" + encodeAES128Ex(mPassword)
                + "&" + MOBILE + "=" + mMobileNumber
                + "&" + VERIFYCODE + "=" + mVerifyCode;

        HelperLog.i(TAG, "签名前entity：" + mEntity);

        // Encoding and signing come after all fields are appended, so the signature covers them.
        mEntity = getEncodeEntity(mEntity);
        HelperLog.i(TAG, "签名后entity：" + mEntity);

        return mEntity;
    }

    @Override
    public int setResponse(String response) {
        HelperLog.i(TAG,"setResponse:" + response);
        try {
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            mErrorCode = Integer.valueOf(person.getString("errorCode"));
            if (mErrorCode != 0) {
                // A known code maps to a localised app string. Any other code uses the server's
                // "msg" text.
                Integer eMsgId = HttpErrorCodeUtil.getInstance().getErrorMsg(mErrorCode);
                if (eMsgId != null) {
                    mErrorMsg = MideaApplication.getApplication().getString(eMsgId);
                } else {
                    mErrorMsg = person.getString("msg");
                }
            }
            // resetId is read whenever "result" exists, whatever the errorCode. If "result" lacks
            // resetId, the exception ends parsing.
            if (person.has("result")) {
                mResetId = person.getJSONObject("result").getString("resetId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always 0, even when parsing threw. Only mErrorCode and mErrorMsg show the outcome.
        return 0;
    }
}
