/*
 * Reports synthesis failures as SynthesisError, the start of speech with a map, and completion
 * with no data.
 */
package com.branoro.msmartssk.common.listener;

import com.branoro.msmartssk.common.exception.SynthesisError;

import java.util.Map;

/**
 * 语音合成回调
 */
public interface MsmartSynthesisListener {
    void onError(SynthesisError error);

    void onBeginSpeech(Map<String, Object> map);

    void onComplete();
}
