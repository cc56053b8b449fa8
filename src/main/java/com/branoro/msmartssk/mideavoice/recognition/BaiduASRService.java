/*
 * Wraps the Android SpeechRecognizer as a shared SpeechRecognizerService. createRecognizer must
 * run first: it builds the recognizer and attaches mRecognizerListener. startSpeechRecognizer then
 * stores the caller's device status list, cancels any running session and starts listening with
 * the extras from bindParams. The callbacks time the gap from end of speech to result. They parse
 * the origin_result JSON together with the stored device list and pass a result map, errors and
 * volume levels to the MsmartRecognizerListener. The device list is cleared after each final
 * result.
 */
package com.branoro.msmartssk.mideavoice.recognition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.common.exception.ExCode;
import com.branoro.msmartssk.common.exception.RecognitionError;
import com.branoro.msmartssk.common.listener.MsmartRecognizerListener;
import com.branoro.msmartssk.mideavoice.SpeechRecognizerService;
import com.branoro.msmartssk.mideavoice.proxy.Command;
import com.branoro.msmartssk.mideavoice.utility.BaiduJsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaiduASRService extends SpeechRecognizerService {
    private static final String TAG = "BaiduASRService";
    /**
     * Event type that onEvent matches in order to log the bundle's "reason" extra; other event
     * types are ignored.
     */
    private static final int EVENT_ERROR = 11;
    /**
     * mTimeBegin is stamped in onEndOfSpeech and mTimeEnd in onResults, so their difference is the
     * time spent waiting for the final result after the user stopped talking.
     */
    private long mTimeBegin, mTimeEnd;
    private Context mContext;
    /**
     * Set only here, so results are always parsed as JSON; any other value would leave the command
     * null in onResults.
     */
    private String mResultType = "json";
    private MsmartRecognizerListener mListener;
    private static BaiduASRService instance;

    /**
     * Set by startSpeechRecognizer and read by onResults for the parser, then reset to null once a
     * result has been handled.
     */
    public List<Map<String, Object>> mDeviceStatusList;

    /**
     * Lazily creates the single instance on first call; every later call returns the same object,
     * so the listener, recognizer and device list are shared by all callers.
     */
    public static BaiduASRService getInstance() {
        if (instance == null) {
            instance = new BaiduASRService();
        }
        return instance;
    }

    private SpeechRecognizer speechRecognizer;

    /**
     * Receives all recognizer callbacks once createRecognizer has registered it; every outcome
     * reaches the app through mListener only.
     */
    private RecognitionListener mRecognizerListener = new RecognitionListener() {

        @Override
        public void onBeginningOfSpeech() {
            LogUtils.d(TAG, "baidu onBeginningOfSpeech ");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
            mTimeBegin = System.currentTimeMillis();
            LogUtils.d(TAG, "baidu onEndOfSpeech mTimeBegin=" + mTimeBegin);
        }

        @Override
        public void onError(int error) {
            StringBuilder sb = new StringBuilder();
            // The switch only builds a readable label for the log; an unmatched code leaves the
            // label empty, so the log shows just ":" and the number.
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    sb.append("音频问题");
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    sb.append("没有语音输入");
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    sb.append("其它客户端错误");
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    sb.append("权限不足");
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    sb.append("网络问题");
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    sb.append("没有匹配的识别结果");
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    sb.append("连接超时");
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    sb.append("引擎忙");
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    sb.append("服务端错误");
                    break;
            }
            LogUtils.e(TAG, "识别失败：" + sb.append(":" + error).toString());
            // Whatever the platform error code, the listener always gets the same generic
            // ERROR_RECOGNITION_FAILED.
            if (mListener != null) {
                mListener.onError(new RecognitionError(ExCode.ERROR_RECOGNITION_FAILED, ExCode.getMessage(ExCode.ERROR_RECOGNITION_FAILED), null));
            }

        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            // some event appears.
            switch (eventType) {
                case EVENT_ERROR:
                    // Appending "" turns a missing "reason" into the text "null" instead of
                    // throwing.
                    String reason = params.get("reason") + "";
                    LogUtils.d(TAG, "EVENT_ERROR, " + reason);
                    break;
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            ArrayList<String> nbest = partialResults.getStringArrayList("results_recognition");
            if (nbest.size() > 0) {
                LogUtils.d(TAG, "~临时识别结果：" + Arrays.toString(nbest.toArray(new String[0])));
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            LogUtils.d(TAG, "baidu onReadyForSpeech ");
        }

        @Override
        public void onResults(Bundle results) {
            mTimeEnd = System.currentTimeMillis();
            // Example: speech ends at 1000 ms and results arrive at 1350 ms, so 350 is logged and
            // passed on as the string "350".
            long timeInterval = mTimeEnd - mTimeBegin;
            LogUtils.e(TAG, "语音识别耗时 ： " + timeInterval);
            ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            LogUtils.e(TAG, "识别成功   您说的是：" + Arrays.toString(nbest.toArray(new String[nbest.size()])));

            String jsonErr = results.getString("origin_result");
            try {
                // Pretty-printing with an indent of 4 also validates the payload: text that is not
                // JSON throws here and falls into the catch branch.
                LogUtils.e(TAG, "origin_result=\n" + new JSONObject(jsonErr).toString(4));

                Command command = null;
                if (mResultType.equals("json")) {
                    // The parser combines the raw JSON with the device list saved when recognition
                    // started.
                    command = BaiduJsonParser.parseGrammarResult(jsonErr, mDeviceStatusList);
                }
                if (mListener != null) {
                    // The listener receives the parsed raw text, the untouched JSON and the
                    // elapsed time as a string.
                    Map<String, Object> map = new HashMap<>();
                    map.put("raw_text",command.getRawText());
                    map.put("resultJson",jsonErr);
                    map.put("timeInterval",String.valueOf(timeInterval));
                    mListener.onRecognizerResult(map);
                }

            } catch (Exception e) {
                // Any exception while parsing or building the result map is logged and reported as
                // ERROR_RECOGNITION_FAILED.
                LogUtils.e(TAG, "origin_result=[warning: bad json]\n" + jsonErr);
                if (mListener != null) {
                    mListener.onError(new RecognitionError(ExCode.ERROR_RECOGNITION_FAILED, ExCode.getMessage(ExCode.ERROR_RECOGNITION_FAILED), null));
                }
            }
            // Cleared whether parsing succeeded or failed, so each result uses only the list
            // passed to the most recent start.
            mDeviceStatusList = null;
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (mListener != null) {
                // Sound levels are forwarded unchanged to drive the caller's volume display.
                mListener.onRmsChanged(rmsdB);
            }
        }

    };

    /**
     * Adds engine-specific extras to the intent that startSpeechRecognizer hands to
     * startListening.
     */
    public void bindParams(Intent intent) {
        intent.putExtra("nlu", "enable");
        intent.putExtra("decoder-server.url", "http://audiotest.baidu.com:8187/echo.fcgi");
        intent.putExtra("prop", 10057);
    }


    @Override
    public void cancelSpeechRecognizer() {
        LogUtils.d(TAG, "cancelSpeechRecognizer");
        // The cancel error is only reported when a recognizer exists; without one the call does
        // nothing.
        if (null != speechRecognizer) {
            speechRecognizer.cancel();
            if (null != mListener) {
                RecognitionError rerror = new RecognitionError(ExCode.RECOGNITION_CANCEL,
                        ExCode.getMessage(ExCode.RECOGNITION_CANCEL), null);
                mListener.onError(rerror);
            }
        }
    }

    @Override
    public void createRecognizer(Context context) {
        LogUtils.d(TAG, "createRecognizer");
        mContext = context;
        // Must run before startSpeechRecognizer; otherwise start reports ERROR_RECOGNIZER_FAILED.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        speechRecognizer.setRecognitionListener(mRecognizerListener);
    }


    @Override
    public void destroy() {
        LogUtils.d(TAG, "destroy");
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }

    }

    /**
     * Language and speech parameters are accepted for the shared interface but have no effect on
     * this engine.
     */
    @Override
    public void setLanguage(LanguageEnum language) {

    }

    @Override
    public void setSpeechParams(Map<String, String> params) {
    }

    @Override
    public void setSpeechRecognizerListener(MsmartRecognizerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void startSpeechRecognizer(List<Map<String, Object>> deviceStatusList) {
        LogUtils.d(TAG, "startSpeechRecognizer");
        if (null != speechRecognizer) {
            // Any session still running is cancelled first so two sessions never overlap.
            speechRecognizer.cancel();
        }
        // The list is stored before the recognizer check, so even a failed start replaces the
        // previous list.
        this.mDeviceStatusList = deviceStatusList;
        Intent intent = new Intent();
        bindParams(intent);
        if (null == speechRecognizer) {
            if (null != mListener) {
                RecognitionError rerror = new RecognitionError(ExCode.ERROR_RECOGNIZER_FAILED,
                        ExCode.getMessage(ExCode.ERROR_RECOGNIZER_FAILED), null);
                mListener.onError(rerror);
            }
        } else {
            speechRecognizer.startListening(intent);
        }

    }

    @Override
    public void stopSpeechRecognizer() {
        LogUtils.d(TAG, "stopSpeechRecognizer");
        // Stops audio capture only; the result still arrives later through onResults.
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }

    }

}
