/*
 * Holds label prefixes for log output, grouped by the part of the name after LOG_: general request
 * results first, then the Wi-Fi switch state, then the WI, WC, SR, NI and AP groups.
 */
package com.branoro.ai.b2b.common;

public interface IOutputKey {
    String LOG_RETURN = "return:";
    String LOG_REQUEST_ID = "request_id:";
    String LOG_SPEND_TIME = "spend_time:";
    String LOG_FAIL_REASON = "fail_reason:";
    String LOG_RETURN_RESULT = "return_result:";

    String LOG_WIFI_ENABLE = "wifi_enable:";
    String LOG_WIFI_DORMANCY = "wifi_dormancy:";

    String LOG_WI_NID = "id:";
    String LOG_WI_SSID = "ssid:";
    String LOG_WI_BSSID = "bssid:";
    String LOG_WI_HIDDEN = "Hidden SSID:";
    String LOG_WI_RSSI = "rssi:";
    String LOG_WI_LINK_SPEED = "Link speed:";
    String LOG_WI_IP = "ip_address:";
    String LOG_WI_MAC = "address:";
    String LOG_WI_STATE = "wpa_state:";

    /**
     * Values repeat across groups, e.g. LOG_WI_SSID, LOG_WC_SSID and LOG_SR_SSID are all "ssid:",
     * so a prefix alone does not show which group a logged line came from.
     */
    String LOG_WC_NID = "id:";
    String LOG_WC_SSID = "ssid:";
    String LOG_WC_BSSID = "bssid:";
    String LOG_WC_STATUS = "status:";

    String LOG_SR_SSID = "ssid:";
    String LOG_SR_BSSID = "bssid:";
    String LOG_SR_BAND = "frequency:";
    String LOG_SR_SECURITY = "flags";
    String LOG_SR_LEVEL = "signal level";

    String LOG_NI_STATE = "state:";
    String LOG_NI_ROAMING = "roaming:";
    String LOG_NI_REASON = "reason:";
    String LOG_NI_SUBTYPE = "subtype:";
    String LOG_NI_SSID = "extra:";
    String LOG_NI_TYPE = "type:";
    String LOG_NI_AVAILABLE = "isAvailable:";

    String LOG_AP_SSID = "ap_ssid:";
    String LOG_AP_HIDDEN = "ap_hidden:";
    String LOG_AP_SECURITY = "ap_security:";
    String LOG_AP_PASSWORD = "ap_password:";
}
