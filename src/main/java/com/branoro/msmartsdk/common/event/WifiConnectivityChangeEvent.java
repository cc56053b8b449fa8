/*
 * Event carrying whether Wi-Fi is now connected, fixed at construction.
 */
package com.branoro.msmartsdk.common.event;

/**
 * Wi-Fi 连接状态变化
 */
public class WifiConnectivityChangeEvent {
    private boolean mConnected;

    public WifiConnectivityChangeEvent(boolean connected) {
        mConnected = connected;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
