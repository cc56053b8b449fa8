package com.branoro.msmartsdk.openapi;

import java.util.Map;

/**
 * Replies to data sent to an appliance: keys deviceId, messageId, and on failure errorCode, errorMsg.
 */
public interface MSmartTransportDataListener {
    void onSuccess(Map<String, Object> result);

    void onFailure(Map<String, Object> result);
}
