/*
 * Turns a Wi-Fi scan's capabilities text into one of five security kinds by substring tests.
 */
package com.branoro.msmartsdk.common.utils;

/**
 * Wi-Fi 加密方式。配网时把序号发给设备：0 无加密，1 WEP，2 WPA-PSK，3 WPA2-PSK，4 WPA/WPA2 企业级。
 */
public enum WifiSecurityType {
    NONE, WEP, WPA_PSK, WPA2_PSK, EAP;

    /**
     * @param capabilities ScanResult.capabilities，例如 "[WPA2-PSK-CCMP][ESS]"
     */
    public static WifiSecurityType getScanResultSecurity(String capabilities) {
        if (capabilities == null) {
            return NONE;
        }
        // EAP is tested first because entries such as "[WPA2-EAP-CCMP]" also contain WPA2; WPA2
        // precedes WPA since "WPA2" contains "WPA".
        if (capabilities.contains("EAP")) {
            return EAP;
        }
        if (capabilities.contains("WPA2")) {
            return WPA2_PSK;
        }
        if (capabilities.contains("WPA")) {
            return WPA_PSK;
        }
        if (capabilities.contains("WEP")) {
            return WEP;
        }
        return NONE;
    }
}
