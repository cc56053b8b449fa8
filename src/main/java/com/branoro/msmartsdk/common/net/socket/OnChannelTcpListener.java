/*
 * Notified when a TCP channel connects or disconnects, given sn, ip and port.
 */
package com.branoro.msmartsdk.common.net.socket;

/**
 * TCP通道连接状态回调
 */
public interface OnChannelTcpListener {
    void onConnected(String sn, String ip, int port);

    void onDisconnected(String sn, String ip, int port);
}
