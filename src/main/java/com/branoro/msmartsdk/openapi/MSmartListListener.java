package com.branoro.msmartsdk.openapi;

import java.util.List;
import java.util.Map;

/**
 * Callback for an SDK call that gives a list of result maps back.
 */
public interface MSmartListListener {
    void onComplete(List<Map<String, Object>> result);

    void onError(int errorCode, String errorMsg);
}
