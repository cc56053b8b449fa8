/*
 * No-op hooks to override; AsyncTaskSession invokes at most one of onComplete, onError or
 * onTaskCancelled per task.
 */
package com.branoro.msmartsdk.common.task;

import android.os.Bundle;

/**
 * 异步任务回调，在提交任务的线程（无Looper时为主线程）中调用
 */
public abstract class AsyncTaskCallback<P, R> {
    protected void onComplete(R result) {
    }

    protected void onTaskCancelled() {
    }

    protected void onError(int errCode, String errMsg, Bundle extraData) {
    }

    protected void onProgressUpdate(P progress) {
    }
}
