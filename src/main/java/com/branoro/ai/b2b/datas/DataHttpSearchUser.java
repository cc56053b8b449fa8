/*
 * A request bean for a user lookup. mLoginAccount is sent in the signed logged-in form, and on
 * success the found user's fields are copied from result into the public fields.
 */
package com.branoro.ai.b2b.datas;

import org.json.JSONObject;

/**
 * Finds a user by phone number or e-mail ("user/account/search").
 */
public class DataHttpSearchUser extends DataHttpIn {

    private static final long serialVersionUID = 6262540474617416617L;
    private static final String COMMOND = "user/account/search";

    public String mLoginAccount;

    public String mUserId;
    public String mNickName;
    public String mMobile;
    public String mEmail;
    public String mSignature;
    public String mHeadUrl;

    public DataHttpSearchUser() {
        super(COMMOND);
    }

    @Override
    public String getEntity() {
        return getEncodeEntity(super.getEntity() + "&loginAccount=" + mLoginAccount);
    }

    @Override
    public int setResponse(String response) {
        try {
            JSONObject root = parseHead(response);
            // On an error reply the result fields keep their earlier values (null on a fresh
            // bean), and 0 is still returned.
            if (mErrorCode == 0) {
                JSONObject result = root.getJSONObject("result");
                // optString gives an empty string for a missing key, so absent fields read as ""
                // rather than null.
                mUserId = result.optString("id");
                mNickName = result.optString("nickname");
                mMobile = result.optString("mobile");
                mEmail = result.optString("email");
                mSignature = result.optString("signature");
                mHeadUrl = result.optString("profilePicUrl");
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
