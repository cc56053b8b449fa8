/*
 * startConfigure takes the device AP, the router's SSID, password and capabilities, and a device
 * id, then reports a Bundle.
 */
package com.branoro.msmartsdk.middleware.device;

import android.os.Bundle;

import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * 添加新设备（配网）
 */
public interface IAddNewDevice {

    void startConfigure(String deviceSSID, String routerSSID, String routerPassword, String capabilities,
                        String deviceId, RequestCallback<Bundle> callBack);

    void reset(RequestCallback<Void> callBack);
}
