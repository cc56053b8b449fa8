/*
 * Holds the update-check reply as a list of Container entries, one per app type, each carrying its
 * latest version fields as strings.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * 应用更新检查：每种类型的最新版本
 */
public class AppUpdateCheckResult implements Serializable {
    private List<Container> list;

    /**
     * Returns the parsed list itself, which is null when the reply has no list.
     */
    public List<Container> getList() {
        return list;
    }

    /**
     * One version record. Besides the AppInfoGetResult fields it has configPurge and imposed,
     * which are kept as raw strings and not interpreted here.
     */
    public static class Container implements Serializable {
        private String appType;
        private String versionCode;
        private String url;
        private String des;
        private String packageSize;
        private String updateTime;
        private String configPurge;
        private String imposed;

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

        public String getConfigPurge() {
            return configPurge;
        }

        public String getImposed() {
            return imposed;
        }
    }
}
