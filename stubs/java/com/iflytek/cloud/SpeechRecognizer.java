// Stand-in for iFlytek MSC's SpeechRecognizer (cloud dictation / grammar recognition, not served).
// There is no microphone or cloud: the run hands over what the user "says".
//   SpeechRecognizer.setNextText("打开空调")   - the next session hears this text (used once);
//   -Diflytek.nextText=...                     - heard by every session that has no setNextText.
// A session: startListening -> onBeginOfSpeech; it ends on stopListening, or by itself after
// "vad_eos" ms (default 2000) of main-looper time; then onEndOfSpeech and onResult(json, true)
// with the dictation JSON {"sn":1,"ls":true,"ws":[{"bg":0,"cw":[{"sc":0,"w":text}]}]}
// (the shape IFlyIATJsonParser reads), or onError(10118) when the text is empty.
// cancel() drops the session without callbacks. All callbacks run on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static String nextText;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final int initCode;
    private Session session;

    private SpeechRecognizer(int initCode) {
        this.initCode = initCode;
    }

    /** Gives the text the next listening session hears. */
    public static void setNextText(String text) {
        nextText = text;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        final SpeechRecognizer r = new SpeechRecognizer(SpeechUtility.getUtility() == null
                ? ErrorCode.ERROR_COMPONENT_NOT_INSTALLED : ErrorCode.SUCCESS);
        if (listener != null) r.handler.post(() -> listener.onInit(r.initCode));
        return r;
    }

    /** PARAMS with null clears every parameter; a null value clears one. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) params.clear();
        else if (value == null) params.remove(key);
        else params.put(key, value);
        return true;
    }

    public int updateLexicon(final String name, String contents, final LexiconListener listener) {
        if (initCode != ErrorCode.SUCCESS) return initCode;
        params.put("lexicon." + name, contents);
        if (listener != null) handler.post(() -> listener.onLexiconUpdated(name, null));
        return ErrorCode.SUCCESS;
    }

    /** The grammar id is derived from the grammar text, so the same grammar gets the same id. */
    public int buildGrammar(String type, String content, final GrammarListener listener) {
        if (initCode != ErrorCode.SUCCESS) return initCode;
        final String id = type + "_" + Integer.toHexString(String.valueOf(content).hashCode());
        if (listener != null) handler.post(() -> listener.onBuildFinish(id, null));
        return ErrorCode.SUCCESS;
    }

    public int startListening(final RecognizerListener listener) {
        if (initCode != ErrorCode.SUCCESS) return initCode;
        cancel();
        final Session s = new Session(listener);
        session = s;
        handler.post(() -> {
            if (!s.cancelled) listener.onBeginOfSpeech();
        });
        long vadEos = 2000;
        try {
            vadEos = Long.parseLong(params.get(SpeechConstant.VAD_EOS));
        } catch (NumberFormatException e) {
            // not set: SDK default
        }
        handler.postDelayed(s, vadEos);
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        Session s = session;
        if (s != null) {
            handler.removeCallbacks(s);
            handler.post(s);
        }
    }

    public void cancel() {
        if (session != null) {
            session.cancelled = true;
            handler.removeCallbacks(session);
            session = null;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private static String iatJson(String text) {
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs once, when the session's speech ends. */
    private final class Session implements Runnable {
        final RecognizerListener listener;
        boolean cancelled;

        Session(RecognizerListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (cancelled || session != this) return;
            session = null;
            String text = nextText != null ? nextText : System.getProperty("iflytek.nextText", "");
            nextText = null;
            listener.onEndOfSpeech();
            if (text.isEmpty()) {
                listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
            } else {
                listener.onResult(new RecognizerResult(iatJson(text)), true);
            }
        }
    }
}
