/*
 * startConfigure takes the device's SSID and reports a Bundle; reset answers through a Void
 * callback.
 */
package com.branoro.msmartsdk.middleware.device;

import android.os.Bundle;

import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * 添加已配置到路由器的设备
 */
public interface IAddConfiguredDevice {

    void startConfigure(String ssid, RequestCallback<Bundle> callBack);

    void reset(RequestCallback<Void> callBack);
}
