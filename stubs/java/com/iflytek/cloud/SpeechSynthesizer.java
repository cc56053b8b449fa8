// Stand-in for iFlytek MSC's SpeechSynthesizer (cloud/local TTS, not served). No audio: each
// startSpeaking reports, on the main looper after the call returns, onSpeakBegin, full buffer and
// speak progress, then onCompleted(null). stopSpeaking drops the utterance without callbacks;
// pause/resume hold and release its completion.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final int initCode;
    private Utterance current;

    private SpeechSynthesizer(int initCode) {
        this.initCode = initCode;
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        final SpeechSynthesizer s = new SpeechSynthesizer(SpeechUtility.getUtility() == null
                ? ErrorCode.ERROR_COMPONENT_NOT_INSTALLED : ErrorCode.SUCCESS);
        if (listener != null) s.handler.post(() -> listener.onInit(s.initCode));
        return s;
    }

    /** PARAMS with null clears every parameter; a null value clears one. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) params.clear();
        else if (value == null) params.remove(key);
        else params.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (initCode != ErrorCode.SUCCESS) return initCode;
        stopSpeaking();
        final Utterance u = new Utterance(listener);
        current = u;
        final int len = text == null ? 0 : text.length();
        handler.post(() -> {
            if (current != u) return;
            listener.onSpeakBegin();
            listener.onBufferProgress(100, 0, len, null);
            listener.onSpeakProgress(100, 0, len);
        });
        handler.post(u);
        return ErrorCode.SUCCESS;
    }

    public boolean isSpeaking() {
        return current != null;
    }

    public void stopSpeaking() {
        if (current != null) handler.removeCallbacks(current);
        current = null;
    }

    public void pauseSpeaking() {
        final Utterance u = current;
        if (u == null || u.paused) return;
        u.paused = true;
        handler.removeCallbacks(u);
        handler.post(() -> u.listener.onSpeakPaused());
    }

    public void resumeSpeaking() {
        final Utterance u = current;
        if (u == null || !u.paused) return;
        u.paused = false;
        handler.post(() -> u.listener.onSpeakResumed());
        handler.post(u);
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    /** Runs when the utterance has been spoken to its end. */
    private final class Utterance implements Runnable {
        final SynthesizerListener listener;
        boolean paused;

        Utterance(SynthesizerListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (current != this || paused) return;
            current = null;
            listener.onCompleted(null);
        }
    }
}
