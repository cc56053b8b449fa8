/*
 * Moves request outcomes onto the main thread. Worker code calls the send methods, each of which
 * wraps its payload in a Message for a handler on the main looper. handleMessage then sends it by
 * code to onSuccess, onFailure, onStart, onFinish or onCancel. Success and failure carry one
 * Bundle inside a one-element array. Any throwable from those callbacks goes to onUserException,
 * which by default rethrows it as a RuntimeException on the main thread.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * Simple abstract class overridden by default to receive messages from asynchronous
 * requests/responses.
 * Override methods to do fun things when the request finishes (either
 * successfully or unsuccessfully).
 * <p>This interface uses techniques similar to android.os.AsyncTask
 */
public abstract class InternalAsyncHandle implements InternalHandleInterface {
    private static final String TAG = "InternalAsyncHandle";
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;
    protected static final int CANCEL_MESSAGE = 6;

    private Handler mHandler;

    public InternalAsyncHandle() {
        // Bound to the main looper whatever thread builds the object, so every callback runs on
        // the main thread.
        mHandler = new ResponderHandler(this, Looper.getMainLooper());
    }

    /**
     * 返回成功时通知调用，主线程上下文
     *
     * @param bundle bundle，这里放返回值
     */
    abstract public void onSuccess(Bundle bundle);

    /**
     * 返回失败时通知调用，主线程上下文
     *
     * @param bundle bundle，这里放返回值
     */
    abstract public void onFailure(Bundle bundle);

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onCancel() {
        LogUtils.d(TAG, "Request got cancelled");
    }

    public void onUserException(Throwable error) {
        LogUtils.e("User-space exception detected: " + error.toString());
        // Because this rethrows, an exception in onSuccess or another callback is not swallowed.
        // It surfaces on the main thread wrapped in a RuntimeException.
        throw new RuntimeException(error);
    }

    @Override
    final public void sendSuccessMessage(Bundle bundle) {
        // The Bundle goes in a one-element array; handleMessage reads it back as response[0].
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{bundle}));
    }

    @Override
    final public void sendFailureMessage(Bundle bundle) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{bundle}));
    }

    @Override
    final public void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    @Override
    final public void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    @Override
    final public void sendCancelMessage() {
        sendMessage(obtainMessage(CANCEL_MESSAGE, null));
    }

    protected void handleMessage(Message message) {
        try {
            Object[] response;
            switch (message.what) {
                case SUCCESS_MESSAGE:
                    response = (Object[]) message.obj;
                    // A message built without the array, for example
                    // obtainMessage(SUCCESS_MESSAGE, null), is logged and onSuccess is not called.
                    if (response != null && response.length >= 1) {
                        this.onSuccess((Bundle) response[0]);
                    } else {
                        LogUtils.e("SUCCESS_MESSAGE didn't got enough params");
                    }
                    break;
                case FAILURE_MESSAGE:
                    response = (Object[]) message.obj;
                    if (response != null && response.length >= 1) {
                        this.onFailure((Bundle) response[0]);
                    } else {
                        LogUtils.e("FAILURE_MESSAGE didn't got enough params");
                    }
                    break;
                case START_MESSAGE:
                    this.onStart();
                    break;
                case FINISH_MESSAGE:
                    this.onFinish();
                    break;
                case CANCEL_MESSAGE:
                    this.onCancel();
                    break;
                default:
                    break;
            }
        } catch (Throwable error) {
            this.onUserException(error);
        }
    }

    protected void sendMessage(Message msg) {
        // If the sending thread's interrupt flag is set, the message is dropped without notice.
        // For example, a success sent from an interrupted worker never reaches onSuccess.
        if (Thread.currentThread().isInterrupted())
            return;
        // mHandler is set in the constructor, so this check guards only against it being unset by
        // the time a message is sent.
        asserts(mHandler != null, "handler should not be null!");
        mHandler.sendMessage(msg);
    }

    private void asserts(boolean expression, String failedMessage) {
        if (!expression)
            throw new AssertionError(failedMessage);
    }

    protected Message obtainMessage(int responseMessageId, Object responseMessageData) {
        // Message.obtain takes a message from the platform pool and sets mHandler as its target,
        // with the id in what and the data in obj.
        return Message.obtain(mHandler, responseMessageId, responseMessageData);
    }

    /**
     * A static nested class keeps no hidden outer reference; it reaches its handle only through
     * mResponder.
     */
    private static class ResponderHandler extends Handler {
        private final InternalAsyncHandle mResponder;

        ResponderHandler(InternalAsyncHandle responder, Looper looper) {
            super(looper);
            this.mResponder = responder;
        }

        @Override
        public void handleMessage(Message msg) {
            mResponder.handleMessage(msg);
        }
    }
}
