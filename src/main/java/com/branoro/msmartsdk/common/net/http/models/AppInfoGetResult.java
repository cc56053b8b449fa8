/*
 * Holds the latest-version record of one app or plugin, with read-only getters. Every value stays
 * a string, including versionCode and packageSize, so callers parse any numbers themselves.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * 应用（或插件）的最新版本信息
 */
public class AppInfoGetResult implements Serializable {
    private String appType;
    private String versionCode;
    private String url;
    private String des;
    private String packageSize;
    private String updateTime;

    public String getAppType() {
        return appType;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }

    public String getDes() {
        return des;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
