/*
 * Callbacks through which a request reports start, success or failure with a result Bundle, finish
 * and cancellation.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

/**
 * 请求结果的回传接口，由InternalRequest在执行线程中调用
 */
public interface InternalHandleInterface {
    void sendSuccessMessage(Bundle bundle);

    void sendFailureMessage(Bundle bundle);

    void sendStartMessage();

    void sendFinishMessage();

    void sendCancelMessage();
}
