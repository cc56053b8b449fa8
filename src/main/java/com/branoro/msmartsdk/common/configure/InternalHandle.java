/*
 * Wraps a submitted request so callers can cancel it, and reports when it is cancelled or finished
 * and can be dropped.
 */
package com.branoro.msmartsdk.common.configure;

/**
 * 已提交请求的句柄，用于取消请求
 */
public class InternalHandle {
    private final InternalRequest mRequest;

    public InternalHandle(InternalRequest request) {
        mRequest = request;
    }

    public void cancel() {
        mRequest.cancel();
    }

    public boolean shouldBeGarbageCollected() {
        return mRequest.isCancelled() || mRequest.isFinished();
    }
}
