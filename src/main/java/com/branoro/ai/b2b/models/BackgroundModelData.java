/*
 * Holds one shared set of background push values, namely device id, message, login account and
 * push id, reached through the lazily created getInstance. setBackgroundModelData overwrites all
 * four at once. clearBackgroundModelData resets the strings to empty and pushId to 0 rather than
 * to null.
 */
package com.branoro.ai.b2b.models;

import java.io.Serializable;

public class BackgroundModelData implements Serializable {

    public static BackgroundModelData mBackgroundModelData;

    public static BackgroundModelData getInstance() {

        if (mBackgroundModelData == null) {
            mBackgroundModelData = new BackgroundModelData();
        }

        return mBackgroundModelData;
    }

    public String deviceId;
    public String message;
    public String loginAccount;
    public long pushId;

    public void setBackgroundModelData(
            String deviceId, String message, String loginAccount, long pushId) {
        this.deviceId = deviceId;
        this.message = message;
        this.loginAccount = loginAccount;
        this.pushId = pushId;
    }

    public void clearBackgroundModelData() {
        deviceId = "";
        message = "";
        loginAccount = "";
        pushId = 0L;
    }

}
