/*
 * Base for cancellable background work. run() calls the subclass's runRequest() and turns any
 * thrown error into a failure Bundle carrying error code 4031. Cancellation is a one-way flag
 * shared with the wait helpers. Subclasses block in waitForNextMove or call whetherCancelRequest,
 * which throw CancellationException to unwind runRequest without reporting a failure.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 可取消的请求，由InternalClient提交到线程池执行：开始 → runRequest → 结束；取消时通知取消，
 * 取消后不再回调成功或失败
 */
public abstract class InternalRequest implements Runnable {
    protected final String TAG = getClass().getSimpleName();
    private final InternalHandleInterface mHandle;
    /**
     * compareAndSet in cancel() makes sure the cancel report is sent once, even when several
     * threads cancel.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Monitor that waitForNextMove sleeps on and cancel() notifies, so a cancel wakes a waiting
     * request at once.
     */
    private final Object mLock = new Object();
    private volatile boolean mFinished;

    public InternalRequest(InternalHandleInterface internalHandle) {
        mHandle = internalHandle;
    }

    protected abstract void runRequest() throws Throwable;

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        mHandle.sendStartMessage();
        try {
            runRequest();
        } catch (CancellationException e) {
            LogUtils.d(TAG, "request cancelled");
        } catch (Throwable e) {
            LogUtils.e(TAG, "request exception : " + e);
            // The handlers read the error from the bundle, so an empty one would fail there.
            Bundle bundle = new Bundle();
            bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4031));
            callOnFailed(bundle);
        }
        mFinished = true;
        if (!isCancelled()) {
            mHandle.sendFinishMessage();
        }
    }

    protected void callOnSuccess(Bundle bundle) {
        if (!isCancelled()) {
            mHandle.sendSuccessMessage(bundle);
        }
    }

    protected void callOnFailed(Bundle bundle) {
        if (!isCancelled()) {
            mHandle.sendFailureMessage(bundle);
        }
    }

    /**
     * 等待flag变为true，最多timeout毫秒；请求被取消时抛出CancellationException结束请求
     */
    protected void waitForNextMove(AtomicBoolean flag, int timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        synchronized (mLock) {
            long remain;
            // The flag is not notified through mLock, so each wait is capped at 10 ms before the
            // flag is checked again. For example, a timeout of 25 waits about 10, 10 and then 5
            // ms. Running out of time returns normally, so callers must check the flag themselves.
            while (!flag.get() && !isCancelled() && (remain = end - System.currentTimeMillis()) > 0) {
                mLock.wait(Math.min(remain, 10));
            }
        }
        whetherCancelRequest();
    }

    protected void whetherCancelRequest() {
        if (isCancelled()) {
            throw new CancellationException(TAG + " cancelled");
        }
    }

    public boolean isCancelled() {
        return mCancelled.get();
    }

    boolean isFinished() {
        return mFinished;
    }

    public void cancel() {
        if (mCancelled.compareAndSet(false, true)) {
            synchronized (mLock) {
                mLock.notifyAll();
            }
            mHandle.sendCancelMessage();
        }
    }
}
