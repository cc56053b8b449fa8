/*
 * Models the token reply as a list of Token entries, each holding a udpId, a key and a token
 * string; no getters are declared.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * 设备局域网安全通信的令牌（iot/secure/getToken）。SstKeyManager 直接解析应答原文。
 */
public class ApplianceActiveResult implements Serializable {
    private List<Token> tokenlist;

    public static class Token implements Serializable {
        private String udpId;
        private String key;
        private String token;
    }
}
