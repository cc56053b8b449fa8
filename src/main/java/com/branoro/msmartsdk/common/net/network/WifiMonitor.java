/*
 * Contract for querying and toggling Wi-Fi, scanning access points and reading the current
 * connection; SecurityType names three security kinds.
 */
package com.branoro.msmartsdk.common.net.network;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

/**
 * Wi-Fi状态接口，供WifiMonitorAdapter使用
 */
public interface WifiMonitor {
    boolean isWifiEnabled();

    boolean enableWifi();

    boolean disableWifi();

    boolean isWifiConnected();

    void startScanWifiAccessPoint();

    List<ScanResult> getScanResultList();

    WifiInfo getConnectWifiInfo();

    enum SecurityType {
        NONE, WEP, WPA
    }
}
