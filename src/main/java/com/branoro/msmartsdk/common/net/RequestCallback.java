package com.branoro.msmartsdk.common.net;

import com.branoro.msmartsdk.common.exception.MSmartError;

/**
 * Result of an internal SDK request.
 */
public interface RequestCallback<T> {
    void onComplete(T result);

    void onError(MSmartError error);
}
