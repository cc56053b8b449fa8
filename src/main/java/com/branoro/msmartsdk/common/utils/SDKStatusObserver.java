/*
 * Adapter holding one MSmartStatusNotifyListener and passing each status code and data map to its
 * onNotify; SDKStatusSubject uses getListener to detect duplicates.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.Map;

/**
 * 把 SDK 状态通知转交给一个 MSmartStatusNotifyListener
 */
public class SDKStatusObserver {
    private final MSmartStatusNotifyListener mListener;

    public SDKStatusObserver(MSmartStatusNotifyListener listener) {
        mListener = listener;
    }

    MSmartStatusNotifyListener getListener() {
        return mListener;
    }

    void update(int statusCode, Map<String, Object> data) {
        mListener.onNotify(statusCode, data);
    }
}
