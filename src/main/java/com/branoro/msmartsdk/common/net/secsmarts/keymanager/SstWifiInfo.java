/*
 * Immutable pair of a router SSID and its password, fixed at construction and only read
 * afterwards.
 */
package com.branoro.msmartsdk.common.net.secsmarts.keymanager;

/**
 * 路由器SSID与密码，用于无token时的密钥协商
 */
public class SstWifiInfo {
    private final String ssid;
    private final String password;

    public SstWifiInfo(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }
}
