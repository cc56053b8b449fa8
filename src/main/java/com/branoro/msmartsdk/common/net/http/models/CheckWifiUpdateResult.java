/*
 * Holds the latest Wi-Fi module firmware version, its download url and its description from the
 * reply.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wi-Fi 模块固件的最新版本
 */
public class CheckWifiUpdateResult implements Serializable {
    /**
     * The JSON key is wifiUpdateInfo, but Gson stores it in wifiVersion.
     */
    @SerializedName("wifiUpdateInfo")
    private String wifiVersion;
    private String url;
    private String des;

    public String getWifiVersion() {
        return wifiVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getDes() {
        return des;
    }
}
