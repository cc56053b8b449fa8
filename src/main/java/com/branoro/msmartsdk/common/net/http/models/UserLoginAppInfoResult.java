/*
 * Holds the account login reply: user id and session id, the access token as received, contact
 * fields and a version string.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * 账号登录的结果；accessToken 以应用密钥加密，解密后为数据密钥
 */
public class UserLoginAppInfoResult implements Serializable {
    private long userId;
    private String sessionId;
    /**
     * The token is kept exactly as received, and nothing in this class decrypts it.
     */
    private String accessToken;
    private String nickname;
    private String email;
    private String mobile;
    /** the lowest app version the cloud still serves (ModelAccountManager.softwareCheck) */
    private String versionCode;

    public long getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returned as the raw string; comparing it with the running app's version is left to the
     * caller.
     */
    public String getVersionCode() {
        return versionCode;
    }
}
