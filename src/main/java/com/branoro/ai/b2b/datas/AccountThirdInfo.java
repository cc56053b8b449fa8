/*
 * Holds what a third-party login returns (OpenID, access token and nickname) plus a push token, as
 * public fields the constructor fills.
 */
package com.branoro.ai.b2b.datas;

public class AccountThirdInfo {
    /**
     * 三方登录后返回的OpenID
     */
    public String mOpenId;
    /**
     * 三方登录后返回的accessToken
     */
    public String mAccessToken;
    /**
     * 用户昵称
     */
    public String mNickName;
    public String mPushToken;

    public AccountThirdInfo(String openId, String token, String nickName, String pushToken) {
        mOpenId = openId;
        mAccessToken = token;
        mNickName = nickName;
        mPushToken = pushToken;
    }
}
