/*
 * Tracks whether the active network is a connected Wi-Fi link. On each change it posts a
 * WifiConnectivityChangeEvent on the default EventBus, then calls the registered listeners.
 * startMonitoring must run first, because it stores the application context and registers the
 * connectivity receiver that drives onNetworkChanged. Only transitions are reported, judged
 * against the last known state.
 */
package com.branoro.msmartsdk.common.net.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.common.event.WifiConnectivityChangeEvent;

import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * 监听网络变化，Wi-Fi连上或断开时通知监听者，并发出 WifiConnectivityChangeEvent
 */
public class NetworkMonitor {
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final NetworkMonitor sInstance = new NetworkMonitor();
    /**
     * Copy-on-write lets listeners register while a notification loop is iterating.
     */
    private final CopyOnWriteArrayList<WifiNetworkEventListener> mListeners = new CopyOnWriteArrayList<>();
    private Context mContext;
    /**
     * Stays null until the first broadcast, so the first observed state is always reported.
     */
    private Boolean mWifiConnected;

    public static NetworkMonitor getInstance() {
        return sInstance;
    }

    public void registerWifiNetworkEventListener(WifiNetworkEventListener listener) {
        // A listener that is already registered is ignored, so each listener is notified once per
        // change.
        mListeners.addIfAbsent(listener);
    }

    /**
     * 注册网络变化广播，只注册一次
     */
    public synchronized void startMonitoring(Context context) {
        if (mContext != null) {
            return;
        }
        // Only the application context is kept, so this singleton holds no shorter-lived context.
        mContext = context.getApplicationContext();
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void onNetworkChanged() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Mobile data and having no network both count as disconnected.
        boolean connected = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        // 只在状态变化时通知
        if (mWifiConnected != null && mWifiConnected == connected) {
            return;
        }
        mWifiConnected = connected;
        // the transport managers restart LAN discovery and the data refresh on this event
        EventBus.getDefault().post(new WifiConnectivityChangeEvent(connected));
        // Listeners get the current connection info on both connect and disconnect.
        WifiInfo wifiInfo = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        for (WifiNetworkEventListener listener : mListeners) {
            if (connected) {
                listener.onWifiConnected(wifiInfo);
            } else {
                listener.onWifiDisconnected(wifiInfo);
            }
        }
    }
}
