/*
 * Callback pair: onComplete receives an untyped result, and onError receives a code and a message.
 */
package com.branoro.msmartssk.common.listener;

public interface MsmartObjectListener {
    void onComplete(Object result);

    void onError(int code, String msg);
}
