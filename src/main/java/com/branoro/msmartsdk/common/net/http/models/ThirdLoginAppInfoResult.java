/*
 * Holds a third-party login reply: a long userId plus email, nickname, access token and session id
 * strings. userId has no initializer, so it reads 0 when the reply omits it.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * 第三方账号登录的结果
 */
public class ThirdLoginAppInfoResult implements Serializable {
    private long userId;
    private String email;
    private String nickName;
    private String accessToken;
    private String sessionId;

    public long getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSessionId() {
        return sessionId;
    }
}
