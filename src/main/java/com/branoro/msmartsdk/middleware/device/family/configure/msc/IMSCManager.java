/*
 * Declares starting multicast sends that carry the router SSID, password and encryption key,
 * stopping them, and a reset that reports through a callback.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * 发送MSC组播数据包
 */
public interface IMSCManager {

    void startSendMulticast(String routerSSID, String routerPassword, String encryptKey,
                            RequestCallback<Void> callBack);

    void stopSendMulticast();

    void reset(RequestCallback<Void> callBack);
}
