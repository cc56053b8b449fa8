/*
 * Callback for bytes received by a Channel; returns an int status.
 */
package com.branoro.msmartsdk.common.net.socket;

/**
 * 通道数据接收回调
 */
public interface IReceiver {
    int onReceive(byte[] bytes);
}
