/*
 * Reports intermediate and final result maps, failures as RecognitionError, and changes in input
 * level as a float.
 */
package com.branoro.msmartssk.common.listener;

import com.branoro.msmartssk.common.exception.RecognitionError;

import java.util.Map;

/**
 * 语音识别回调
 */
public interface MsmartRecognizerListener {
    void onRecognizerResult(Map<String, Object> result);

    void onComplete(Map<String, Object> result);

    void onError(RecognitionError error);

    void onRmsChanged(float value);
}
