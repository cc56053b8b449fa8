package com.branoro.msmartsdk.openapi.transport;

import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

/**
 * Description:
 * Device communication management interface,Message communication through callbacks
 */
public interface MSmartTransportManager {

    /**
     * Send binary data to the device.
     *
     * @param deviceID The ID of the target device or SIM card.
     * @param command  command to be sent.
     * @param bytes    data to be sent.
     * @param udpOnly  selecting UDP to send.
     * @return visit errorCode to get the send result.
     */
    int sendDataMessage(String deviceID, short command, byte[] bytes, boolean udpOnly);

    /**
     * Send binary data to the device which parent device is eid .
     *
     * @param appId       application ID
     * @param baseBoxSN   The mac of the gateway
     * @param childSN     The ID of the target device or SIM card.
     * @param hexSendData It is the msg of child device
     * @param callback    listener for the task.
     */
    void sendDataMessageAppToBase(String appId, String baseBoxSN, String childSN, String hexSendData, MSmartMapListener callback);

    /**
     * If the data message arrives this interface will be triggered.<p>
     * Multiple data intercepting interfaces can be registered at the same time.
     *
     * @param interceptor server message interceptor object
     * @see MSmartTransportDataListener
     */
    void registerDataResponseListener(MSmartTransportDataListener interceptor);

    /**
     * Unregister the data listener interface.
     */
    void unregisterDataResponseListener(MSmartTransportDataListener interceptor);

    /**
     * Register app and server synchronization changes listen.
     */
    void registerSDKUpdateListener(MSmartStatusNotifyListener listener);



    /**
     * Unregister app and server synchronization changes listen.
     */
    public void unregisterSDKUpdateListener(MSmartStatusNotifyListener listener);

    /**
     * Handle push messages and forward trigger related events.
     *
     * @param messageString Push content
     * @return Indicates whether the specified Push message is consumed
     */
    boolean handlePushMessage(String messageString);

}
