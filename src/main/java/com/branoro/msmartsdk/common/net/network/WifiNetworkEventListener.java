/*
 * Callbacks that receive the WifiInfo when Wi-Fi connects or disconnects.
 */
package com.branoro.msmartsdk.common.net.network;

import android.net.wifi.WifiInfo;

/**
 * Wi-Fi连接变化监听
 */
public interface WifiNetworkEventListener {
    void onWifiConnected(WifiInfo wifiInfo);

    void onWifiDisconnected(WifiInfo wifiInfo);
}
