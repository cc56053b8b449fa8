/*
 * Runs CallableTasks on a single-thread or cached pool and returns an AsyncTaskSession for each.
 * The task's call runs on a worker thread; its result goes through the session to a Handler bound
 * to the constructing thread's Looper, or to the main Looper when that thread has none.
 */
package com.branoro.msmartsdk.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在线程池中执行CallableTask，并把结果带回创建本对象的线程（无Looper时为主线程）
 */
public class AsyncTaskHelper {
    private final ExecutorService mExecutor;
    private final Handler mHandler;

    public AsyncTaskHelper(boolean isSingleThread) {
        mExecutor = isSingleThread ? Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool();
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public <P, R> AsyncTaskSession<P, R> submitTask(final CallableTask<P, R> task, AsyncTaskCallback<P, R> callback) {
        final AsyncTaskSession<P, R> session = new AsyncTaskSession<>(task, callback, mHandler);
        // Set before submission so that notifyProgressUpdate called inside call already finds the
        // session.
        task.mSession = session;
        session.mFuture = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                AsyncTaskResult<R> result;
                try {
                    result = task.call();
                } catch (RuntimeException e) {
                    // A task that throws fails through onError, as one that returns a failure does
                    result = task.getFailureTaskResult(-1, e.toString(), null);
                }
                // A null result is delivered as success with a null value.
                session.deliverResult(result);
            }
        });
        return session;
    }
}
