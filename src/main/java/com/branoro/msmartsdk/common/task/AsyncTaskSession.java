/*
 * Links one submitted task to its callback and to the Handler of the submitting thread. Results
 * and progress are posted to that Handler; the atomic mDone flag is claimed by whichever of
 * deliverResult or cancelTask gets there first, so only one of complete, error or cancel runs, and
 * progress stops once it is set. AsyncTaskHelper stores mFuture after submission so cancelTask can
 * interrupt the worker.
 */
package com.branoro.msmartsdk.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 已提交任务的会话：投递结果、进度，或取消任务。结果与取消只回调其一
 */
public class AsyncTaskSession<P, R> {
    private final CallableTask<P, R> mTask;
    private final AsyncTaskCallback<P, R> mCallback;
    private final Handler mHandler;
    private final AtomicBoolean mDone = new AtomicBoolean();
    volatile Future<?> mFuture;

    AsyncTaskSession(CallableTask<P, R> task, AsyncTaskCallback<P, R> callback, Handler handler) {
        mTask = task;
        mCallback = callback;
        mHandler = handler;
    }

    void deliverResult(final AsyncTaskResult<R> result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is claimed on the Handler thread, not the worker, so a cancel made
                // before this post runs still wins even though the task already finished.
                if (mDone.compareAndSet(false, true) && mCallback != null) {
                    if (result == null || result.mErrorCode == 0) {
                        mCallback.onComplete(result == null ? null : result.mResult);
                    } else {
                        mCallback.onError(result.mErrorCode, result.mErrorMsg, result.mExtraData);
                    }
                }
            }
        });
    }

    void deliverProgress(final P progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDone.get() && mCallback != null) {
                    mCallback.onProgressUpdate(progress);
                }
            }
        });
    }

    public void cancelTask() {
        // A second cancel, or one after a result was delivered, does nothing.
        if (!mDone.compareAndSet(false, true)) {
            return;
        }
        mTask.onCancel();
        if (mFuture != null) {
            mFuture.cancel(true);
        }
        if (mCallback == null) {
            return;
        }
        Runnable cancelled = new Runnable() {
            @Override
            public void run() {
                mCallback.onTaskCancelled();
            }
        };
        // 在回调线程中取消时立即回调，保证取消后的新任务不受其影响
        if (Looper.myLooper() == mHandler.getLooper()) {
            cancelled.run();
        } else {
            mHandler.post(cancelled);
        }
    }
}
