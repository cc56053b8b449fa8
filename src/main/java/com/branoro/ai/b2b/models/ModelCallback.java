/*
 * Notified at start, on error with a code and message, and on finish with a typed ModelData
 * payload.
 */
package com.branoro.ai.b2b.models;

public interface ModelCallback<T> {

    void onStart();

    void onError(int errorCode, String error);

    void onFinish(ModelData<T> result);

}
