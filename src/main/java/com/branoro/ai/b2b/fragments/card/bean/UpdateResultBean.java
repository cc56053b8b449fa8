/*
 * Describes one app version entry: its type, version code and name, download url, description,
 * size, upload time and flags, plus download progress and loading state. The four constructors set
 * the type and version code with at most one more field (url, deviceId or isNotDownload). The
 * other fields are filled through setters. Most accessors return the field as stored, but
 * getPackageSize and getUploadTime reformat their raw strings and fall back to the raw value when
 * that fails.
 */
package com.branoro.ai.b2b.fragments.card.bean;

import java.io.Serializable;

public class UpdateResultBean implements Serializable{
    public boolean isForceUpdate = false;

    public String versionCode;
    public String appType;
    public String versionName;
    public String url;
    public String des;
    public String packageSize;
    public String uploadTime;
    public String imposed;
    public String configPurge;
    public String appEnterprise;
    public String appModel;
    public String cardName;
    public boolean isNotDownload;
    public String fileName;
    public int progress;
    public boolean isLoading;
    public String deviceId;

    public UpdateResultBean(String appType, String versionCode) {
        this.versionCode = versionCode;
        this.appType = appType;
    }

    /**
     * Stores appType, url and the String versionCode.
     */
    public UpdateResultBean(String appType, String url, int intversionCode, String versionCode) {
        this.versionCode = versionCode;
        this.appType = appType;
        this.url = url;
    }

    public UpdateResultBean(String appType, String versionCode, String deviceId) {
        this.versionCode = versionCode;
        this.appType = appType;
        this.deviceId = deviceId;
    }

    public UpdateResultBean(String appType, String versionCode, boolean isNotDownload) {
        this.versionCode = versionCode;
        this.appType = appType;
        this.isNotDownload = isNotDownload;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * Reads packageSize as a count in K and divides by 1000 up to two times. For example, 800
     * gives 800.0K, 2048 gives 2.0M and 1500000 gives 1.5G. Exactly 1000 stays 1000.0K because the
     * test is strictly greater than.
     */
    public String getPackageSize() {
        String size = packageSize;
        try {
            float sizeFloat = Float.parseFloat(size);
            String ss = "K";
            if (sizeFloat > 1000) {
                sizeFloat /= 1000;
                ss = "M";
            }
            if (sizeFloat > 1000) {
                sizeFloat /= 1000;
                ss = "G";
            }
            // Formats with one decimal in the default locale, so the separator may be a comma.
            size = String.format("%.1f" + ss, sizeFloat);
        } catch (Throwable throwable) {
            // not a number: keep the raw value
        }
        // A non-numeric string throws NumberFormatException and null throws NullPointerException;
        // both are caught here, and the raw value, possibly null, is returned.
        return size;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    /**
     * Drops everything from the last colon onward, so 12:30:45 becomes 12:30.
     */
    public String getUploadTime() {
        String t = uploadTime;
        try {
            // With no colon, lastIndexOf gives -1 and substring throws, as a null value also does;
            // the catch then lets the raw string or null be returned.
            t = t.substring(0, t.lastIndexOf(':'));
        } catch (Throwable throwable) {
            // no ':' or null: keep the raw value
        }
        return t;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getImposed() {
        return imposed;
    }

    public void setImposed(String imposed) {
        this.imposed = imposed;
    }

    public String getConfigPurge() {
        return configPurge;
    }

    public void setConfigPurge(String configPurge) {
        this.configPurge = configPurge;
    }

    public String getAppEnterprise() {
        return appEnterprise;
    }

    public void setAppEnterprise(String appEnterprise) {
        this.appEnterprise = appEnterprise;
    }

    public String getAppModel() {
        return appModel;
    }

    public void setAppModel(String appModel) {
        this.appModel = appModel;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public boolean isNotDownload() {
        return isNotDownload;
    }

    public void setIsNotDownload(boolean isNotDownload) {
        this.isNotDownload = isNotDownload;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No range is enforced; any int is stored.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

}
