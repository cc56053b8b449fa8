/*
 * Declares the MSC way of adding a device: configure from an ssid, router credentials,
 * capabilities and a key, answered with a Bundle, plus a reset.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.os.Bundle;

import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * 快连（MSC）方式添加设备
 */
public interface IAddMSCDeviceManager {

    void startConfigure(String ssid, String routerSSID, String routerPassword, String capabilities,
                        String key, RequestCallback<Bundle> callBack);

    void reset(RequestCallback<Void> callBack);
}
