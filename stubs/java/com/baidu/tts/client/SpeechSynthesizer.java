// Stand-in for Baidu TTS's SpeechSynthesizer (not served). No network, no audio: auth checks only
// that app id and keys were given; after initTts each speak(text) reports, on the main looper,
// onSynthesizeStart, onSynthesizeFinish, onSpeechStart, onSpeechProgressChanged(len),
// onSpeechFinish for utterance ids "0", "1", ...; stop/release drop what is pending.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.aop.tts.TtsError;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private TtsMode mode;
    private int nextUtterance;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    /**
     * The context is dropped here, while the Baidu SDK keeps it for loading its engine.
     */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    /**
     * Parameters are stored but never read, so volume, speed, pitch, speaker and model files
     * change nothing here, unlike the Baidu SDK, which applies them.
     */
    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * Only checks that app id, API key and secret key are non-empty, ignoring mode. The Baidu SDK
     * checks them against its service or license.
     */
    public AuthInfo auth(TtsMode mode) {
        if (isEmpty(appId) || isEmpty(apiKey) || isEmpty(secretKey)) {
            return new AuthInfo(new TtsError("appId, apiKey or secretKey not set"));
        }
        return new AuthInfo(null);
    }

    public int initTts(TtsMode mode) {
        this.mode = mode;
        return 0;
    }

    /** Returns -1 before initTts, as nothing can speak yet. */
    public int speak(final String text) {
        if (mode == null) return -1;
        final String id = String.valueOf(nextUtterance++);
        final SpeechSynthesizerListener l = listener;
        if (l != null) handler.post(() -> {
            int len = text == null ? 0 : text.length();
            l.onSynthesizeStart(id);
            l.onSynthesizeFinish(id);
            l.onSpeechStart(id);
            l.onSpeechProgressChanged(id, len);
            l.onSpeechFinish(id);
        });
        return 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public int release() {
        stop();
        mode = null;
        return 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
