/*
 * Sending returns an int at once, while appliance replies arrive later through the registered
 * MSmartTransportDataListener.
 */
package com.branoro.msmartsdk.middleware.transport;

import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

/**
 * 设备链路管理（用户版与家庭版共用）
 */
public interface ITransportManager {

    void setDataResponseListener(MSmartTransportDataListener dataResponseListener);

    int sendDataMessage(String deviceId, short messageId, byte[] data, boolean isViaWan);

    void release();
}
