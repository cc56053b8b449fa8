package com.branoro.msmartsdk.openapi;

/**
 * Callback for an SDK call that gives no data back.
 */
public interface MSmartListener {
    void onComplete();

    void onError(int errorCode, String errorMsg);
}
