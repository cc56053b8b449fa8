/*
 * Base for work run by AsyncTaskHelper: call returns an AsyncTaskResult built with the success
 * (code 0) or failure helpers, and progress goes through the session set at submission.
 */
package com.branoro.msmartsdk.common.task;

import android.os.Bundle;

/**
 * 在AsyncTaskHelper的线程池中执行的任务
 *
 * @param <P> 进度类型
 * @param <R> 结果类型
 */
public abstract class CallableTask<P, R> {
    AsyncTaskSession<P, R> mSession;

    public abstract AsyncTaskResult<R> call();

    /**
     * 任务被取消时在取消线程中调用
     */
    protected void onCancel() {
    }

    protected AsyncTaskResult<R> getSuccessTaskResult(R result, Bundle extraData) {
        return new AsyncTaskResult<>(result, 0, null, extraData);
    }

    protected AsyncTaskResult<R> getFailureTaskResult(int errCode, String errMsg, Bundle extraData) {
        return new AsyncTaskResult<>(null, errCode, errMsg, extraData);
    }

    protected void notifyProgressUpdate(P progress) {
        // Before submission there is no session, so progress is dropped.
        if (mSession != null) {
            mSession.deliverProgress(progress);
        }
    }
}
