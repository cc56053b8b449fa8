/*
 * Holder of a task's value, error code, message and extra Bundle; its fields are package-visible
 * and read by AsyncTaskSession.
 */
package com.branoro.msmartsdk.common.task;

import android.os.Bundle;

/**
 * 异步任务结果，错误码0为成功
 */
public class AsyncTaskResult<R> {
    R mResult;
    int mErrorCode;
    String mErrorMsg;
    Bundle mExtraData;

    public AsyncTaskResult() {
    }

    AsyncTaskResult(R result, int errorCode, String errorMsg, Bundle extraData) {
        mResult = result;
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
        mExtraData = extraData;
    }
}
