package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.middleware.plugin.MSmartB2bDataListener;

/**
 * Udp 管理接口
 */
public interface IUdpManager {
    /**
     * 启动UDP广播
     *
     * @param port port
     * @param word word
     */
    void startUdpBroadCast(int port, int word);

    /**
     * 停止启动UDP广播
     *
     * @param dataListener 回调
     */
    void stopUdpBroadCast(MSmartB2bDataListener dataListener);

    /**
     * 发送UDP数据
     *
     * @param deviceIP   device ip
     * @param hex        data
     * @param word       word
     * @param timeoutMil timeout
     */
    void send(String deviceIP, String hex, int word, int timeoutMil);
}
