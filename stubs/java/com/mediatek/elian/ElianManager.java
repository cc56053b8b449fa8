// Stand-in for MediaTek's Elian smart-connection library (com.mediatek.elian.ElianManager), which
// sends the Wi-Fi name and password to an unconfigured device over the air (native, not served).
// No radio here: it takes the SSID/BSSID of the current Wi-Fi and the password, and records
// whether the broadcast is running.
package com.mediatek.elian;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class ElianManager {
    private static final String TAG = "ElianManager";
    private final Context context;
    private String ssid;
    private String bssid;
    private String password = "";
    private boolean running;

    public ElianManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void initWifiInfo() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        ssid = info == null ? null : info.getSSID().replace("\"", "");
        bssid = info == null ? null : info.getBSSID();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void startElian() {
        running = true;
        Log.i(TAG, "start ssid=" + ssid + " bssid=" + bssid + " password length=" + password.length());
    }

    public void stopElian() {
        if (running) Log.i(TAG, "stop ssid=" + ssid);
        running = false;
    }
}
