/*
 * Receives a new push token forwarded by the JPush receiver.
 */
package com.branoro.ai.b2b.push;

public interface PushTokenCallBack {
    void onSuccess(String token);
}
