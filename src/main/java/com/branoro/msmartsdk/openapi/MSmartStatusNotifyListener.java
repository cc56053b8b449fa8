package com.branoro.msmartsdk.openapi;

import java.util.Map;

/**
 * Status notifications of the SDK (push codes, configure steps, device changes).
 */
public interface MSmartStatusNotifyListener {
    void onNotify(int statusCode, Map<String, Object> statusInfo);
}
