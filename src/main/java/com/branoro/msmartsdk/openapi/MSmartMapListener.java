package com.branoro.msmartsdk.openapi;

import java.util.Map;

/**
 * Callback for an SDK call that gives one result map back.
 */
public interface MSmartMapListener {
    void onComplete(Map<String, Object> result);

    void onError(int errorCode, String errorMsg);
}
