/*
 * Adapter holding one MSmartTransportDataListener and forwarding success and failure maps to it;
 * DataSendSubject compares listeners through getListener to avoid duplicates.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.util.Map;

/**
 * 把数据发送结果转交给一个 MSmartTransportDataListener
 */
public class DataSendObserver {
    private final MSmartTransportDataListener mListener;

    public DataSendObserver(MSmartTransportDataListener listener) {
        mListener = listener;
    }

    MSmartTransportDataListener getListener() {
        return mListener;
    }

    void onSuccess(Map<String, Object> data) {
        mListener.onSuccess(data);
    }

    void onFailure(Map<String, Object> data) {
        mListener.onFailure(data);
    }
}
