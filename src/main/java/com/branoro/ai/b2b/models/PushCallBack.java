/*
 * Callback contract for push, login and home events carrying model code and device details.
 */
package com.branoro.ai.b2b.models;

import android.os.Bundle;

public interface PushCallBack {
    void push(String modelCode,Bundle deviceId,String deviceName);

    void userLogin(String urlHost,String serverId);

    void home(String modelCode, String deviceId, String deviceName);
}
