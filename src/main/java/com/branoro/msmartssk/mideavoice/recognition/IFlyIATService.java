/*
 * Wraps an iFlytek cloud SpeechRecognizer as a lazily created singleton behind
 * SpeechRecognizerService. createRecognizer must run before starting: it builds the recognizer,
 * loads the words_dict file into a WordDictionary, applies any stored language and uploads the
 * userwords lexicon. startSpeechRecognizer stops ongoing synthesis, clears the text buffer and
 * starts listening, and recognizerListener appends each partial result until the last one. The
 * full text is then parsed into a Command and routed by domain to a direct music result,
 * ConversationCommandProxy or XFCommandProxy, with failures sent to the MsmartRecognizerListener.
 * The time from end of speech (or a stop request) to the final result is reported as the time
 * cost.
 */
package com.branoro.msmartssk.mideavoice.recognition;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.common.exception.ExCode;
import com.branoro.msmartssk.common.exception.RecognitionError;
import com.branoro.msmartssk.common.listener.MsmartRecognizerListener;
import com.branoro.msmartssk.mideavoice.SpeechRecognizerService;
import com.branoro.msmartssk.mideavoice.ifly.Command;
import com.branoro.msmartssk.mideavoice.proxy.ConversationCommandProxy;
import com.branoro.msmartssk.mideavoice.proxy.XFCommandProxy;
import com.branoro.msmartssk.mideavoice.utility.FucUtil;
import com.branoro.msmartssk.mideavoice.utility.IFlyIATJsonParser;
import com.branoro.msmartssk.mideavoice.utility.WordDictionary;
import com.branoro.msmartssk.openapi.voice.SpeechSythesizerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IFlyIATService extends SpeechRecognizerService {

    private static final String TAG = "IFlyIATService";

    /**
     * Receives results, volume changes and errors; set by setSpeechRecognizerListener and null
     * until then.
     */
    private MsmartRecognizerListener mListener;

    /**
     * Device status list from the latest startSpeechRecognizer call, handed to every
     * XFCommandProxy built for control and query commands; destroy clears it.
     */
    private List<Map<String, Object>> mDeviceStatusList;

    private Context mContext;

    /**
     * Time in ms of the last accepted rate-limited command; starting at 0 makes the interval for
     * the first such command far above 10 seconds, so it always passes.
     */
    private long lastCommandTime = 0;

    private static IFlyIATService instance;

    /**
     * Kept so that a language set before createRecognizer is still applied when the recognizer is
     * built.
     */
    private LanguageEnum language = null;


    private IFlyIATService() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IFlyIATService getInstance() {
        if (instance == null) {
            instance = new IFlyIATService();
        }
        return instance;
    }

    // 语音识别对象
    private SpeechRecognizer mIat;

    /**
     * Built in createRecognizer and passed to analysisIatResult to turn the final text into a
     * Command.
     */
    WordDictionary mDictionary;
    /**
     * Collects parsed text across the onResult calls of one session; startSpeechRecognizer resets
     * it, so createRecognizer must have created it first.
     */
    private StringBuilder mPlainText;

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        // Any nonzero init code becomes ERROR_RECOGNIZER_FAILED for the listener; code 0 is only
        // logged.
        @Override
        public void onInit(int code) {
            LogUtils.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                LogUtils.e(TAG, "初始化失败,错误码：" + code);
                if (mListener != null) {
                    RecognitionError error = new RecognitionError(ExCode.ERROR_RECOGNIZER_FAILED, ExCode.getMessage(ExCode.ERROR_RECOGNIZER_FAILED), null);
                    mListener.onError(error);
                }


            }
        }
    };

    private LexiconListener lexiconListener = new LexiconListener() {

        // The lexicon upload result is only logged, so a failed upload never reaches mListener.
        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
            if (error != null) {
                LogUtils.e(TAG, error.toString());
            } else {
                LogUtils.i(TAG, "上传用户词表成功");
            }
        }
    };

    /**
     * 识别监听器。
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            //语音识别开始时调用
            LogUtils.i(TAG, "onBeginOfSpeech()");
        }

        // Marks the start of the recognition phase; onResult subtracts this from mTimeEnd to get
        // the reported cost.
        @Override
        public void onEndOfSpeech() {
            //停止录音时调用，当音频流传输完毕，SDK内部进入识别过程
            mTimeBegin = System.currentTimeMillis();
            LogUtils.d(TAG, "IFLY onEndOfSpeech(),mTimeBegin=" + mTimeBegin);
        }


        @Override
        public void onError(SpeechError error) {
            //SDK发生错误回调
            LogUtils.e(TAG, error.getPlainDescription(true));
            LogUtils.e(TAG, "onError() code=" + error.getErrorCode() + ",msg=" + error.getErrorDescription());
            RecognitionError recognitionError = null;
            // SDK error 23001 maps to ERROR_RECOGNIZER_FAILED; every other SDK error maps to
            // ERROR_RECOGNITION_FAILED.
            if (error.getErrorCode() == 23001) {
                recognitionError = new RecognitionError(ExCode.ERROR_RECOGNIZER_FAILED, ExCode.getMessage(ExCode.ERROR_RECOGNIZER_FAILED), null);
            } else {
                recognitionError = new RecognitionError(ExCode.ERROR_RECOGNITION_FAILED, ExCode.getMessage(ExCode.ERROR_RECOGNITION_FAILED), null);
            }

            if (mListener != null) {
                mListener.onError(recognitionError);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            // Each partial result is parsed and appended, so by the last call mPlainText holds the
            // whole utterance.
            mPlainText.append(IFlyIATJsonParser.parseIatResult(results.getResultString()));
            LogUtils.i(TAG, "recognizer resultString:" + results.getResultString() + "  \nrawText:" + mPlainText.toString());
            // Updated on every partial result, but only the value from the last one feeds the
            // cost.
            mTimeEnd = System.currentTimeMillis();
            if (isLast) {
                // For example, mTimeBegin at 1000 ms and the last result at 1850 ms give a cost of
                // 850 ms.
                long cost = mTimeEnd - mTimeBegin;
                Command command = IFlyIATJsonParser.analysisIatResult(mDictionary, mPlainText.toString());
                // A null Command or one not marked successful falls through to the
                // ERROR_RECOGNITION_FAILED branch below.
                if (command != null && command.isRecognitionSuccess()) {
                    command.setPlainText(mPlainText.toString());
                    command.setTimeCost(cost);
                    // Music commands skip the proxies and go out as a map; a domain matching none
                    // of the four branches produces no callback at all.
                    if ("music.command".equals(command.getDomain())) {
                        Map<String, Object> ret = new HashMap<>();
                        ret.put("resultJson", command.getResultJson());
                        // The cost is sent as a String while asrScore keeps the type returned by
                        // getScore.
                        ret.put("recognitionTimeCost", String.valueOf(command.getTimeCost()));
                        ret.put("asrScore", command.getScore());
                        ret.put("plainText", command.getPlainText());
                        ret.put("domain", "music.command");
                        ret.put("dataType", "text");
                        if (mListener != null) {
                            mListener.onRecognizerResult(ret);
                        }


                    } else if ("common".equals(command.getDomain())) {//会话
                        ConversationCommandProxy conversationCommandProxy = new ConversationCommandProxy();
                        conversationCommandProxy.handleCommand(command, mListener);
                    } else if ("house.device.control".equals(command.getDomain())) {//设备控制
                        // Casting to byte makes both sides of the comparisons use the same signed
                        // value: appliance 218 (0xDA) becomes -38, equal to (byte) 0xDA.
                        byte category = (byte) command.getAppliance();
                        if (category == (byte) 0xDA) {
                            LogUtils.e(TAG, "目前不支持对波轮洗衣机进行语音控制");
                            RecognitionError error = new RecognitionError(ExCode.ERROR_COMMAND_UNSUPPORT_WASHER, ExCode.getMessage(ExCode.ERROR_COMMAND_UNSUPPORT_WASHER), null);
                            mListener.onError(error);
                        } else {
                            LogUtils.d(TAG, "The appliance:" + command.getAppliance());
                            // Only for category 0xDB are the six listed operator codes throttled;
                            // all other operators and categories skip the time check.
                            if (category == (byte) 0xDB) {
                                int operator = command.getOperator();
                                if (operator == 1001
                                        || operator == 1002
                                        || operator == 1006
                                        || operator == 1007
                                        || operator == 1010
                                        || operator == 1009) {// 限制这些操作的频率
                                    long currentTime = System.currentTimeMillis();
                                    long timeInterval = currentTime - lastCommandTime;
                                    LogUtils.e(TAG, "时间间隔：" + timeInterval);
                                    // Example: last accepted at 100000 ms, new command at 105000
                                    // ms gives 5000 < 10000, so it is rejected and lastCommandTime
                                    // stays 100000.
                                    if (timeInterval < 10 * 1000) {
                                        LogUtils.e(TAG, "操作太频繁 ， 时间间隔：" + timeInterval);
                                        RecognitionError error = new RecognitionError(ExCode.ERROR_OPERATOR_TOO_FAST, ExCode.getMessage(ExCode.ERROR_OPERATOR_TOO_FAST), null);
                                        mListener.onError(error);
                                        return;
                                    }
                                    // Updated only for accepted commands, so rejected attempts do
                                    // not extend the 10-second window.
                                    lastCommandTime = currentTime;
                                }
                            }
                            // A fresh proxy is built per command with the device list captured at
                            // the current start call.
                            XFCommandProxy commandProxy = new XFCommandProxy(mDeviceStatusList);
                            commandProxy.handleCommand(command, mListener);
                        }

                    } else if ("house.device.query".equals(command.getDomain())) {//设备查询
                        XFCommandProxy commandProxy = new XFCommandProxy(mDeviceStatusList);
                        commandProxy.handleQueryCommand(command, mListener);
                    }
                } else {
                    if (mListener != null) {
                        RecognitionError error = new RecognitionError(ExCode.ERROR_RECOGNITION_FAILED, ExCode.getMessage(ExCode.ERROR_RECOGNITION_FAILED), null);
                        mListener.onError(error);
                    }
                }
            }
        }


        // The SDK volume value is passed on unchanged as the RMS level.
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            if (mListener != null) {
                mListener.onRmsChanged(volume);
            }
        }

    };

    /**
     * Set both in onEndOfSpeech and in stopSpeechRecognizer; whichever runs last before the final
     * result is the start of the measured cost.
     */
    private long mTimeBegin;
    private long mTimeEnd;

    @Override
    public void cancelSpeechRecognizer() {
        LogUtils.d(TAG, " IFLY cancelSpeechRecognizer  ");
        // Null check lets cancel run before createRecognizer or after destroy without effect.
        if (mIat != null) {
            mIat.cancel();
        }
    }

    @Override
    public void createRecognizer(Context context) {
        mContext = context;
        mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
        mDictionary = FucUtil.buildDictionary(FucUtil.readFile(mContext, "words_dict", "utf-8"));
        mPlainText = new StringBuilder();
        // Applies a language stored by setLanguage before the recognizer existed.
        if (language != null) {
            if (mIat != null) {
                mIat.setParameter("language", language.getLanguage());
                mIat.setParameter("accent", language.getAccent());
            }
        }
        // The userwords contents are uploaded as lexicon userword after the engine type and
        // encoding are set; the upload outcome arrives in lexiconListener.
        String contents = FucUtil.readFile(context, "userwords", "utf-8");
        mIat.setParameter("engine_type", "cloud");
        mIat.setParameter("text_encoding", "utf-8");
        int ret = mIat.updateLexicon("userword", contents, lexiconListener);
        // A nonzero return is only logged; creation still completes.
        if (ret != 0) {
            LogUtils.e(TAG, "createRecognizer() 上传热词失败,错误码：" + ret);
        }
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG, " IFLY destroy()");
        mIat.cancel();
        mIat.destroy();
        mIat = null;
        mDictionary = null;

        mPlainText = null;
        mDeviceStatusList = null;
    }

    @Override
    public void setLanguage(LanguageEnum language) {
        this.language = language;
        if (mIat != null) {
            mIat.setParameter("language", language.getLanguage());
            mIat.setParameter("accent", language.getAccent());
        }
    }


    @Override
    public void setSpeechParams(Map<String, String> params) {

    }

    @Override
    public void setSpeechRecognizerListener(MsmartRecognizerListener listener) {
        mListener = listener;
    }


    @Override
    public void startSpeechRecognizer(List<Map<String, Object>> list) {
        if (SpeechSythesizerManager.getInstance().isSpeaking()) {
            SpeechSythesizerManager.getInstance().stopSpeaking();
        }
        // Cancels any previous session first so its late results cannot be appended to the buffer
        // being reset.
        mIat.cancel();
        mDeviceStatusList = list;
        LogUtils.i(TAG, " IFLY startSpeechRecognizer 》》  deviceStatusList=" + list);
        mPlainText.setLength(0);
        int ret = mIat.startListening(recognizerListener);
        // A nonzero start code is reported as ERROR_RECOGNITION_FAILED.
        if (ret != 0) {
            LogUtils.e(TAG, "语音听写失败,错误码：" + ret);
            if (mListener != null) {
                RecognitionError error = new RecognitionError(ExCode.ERROR_RECOGNITION_FAILED, ExCode.getMessage(ExCode.ERROR_RECOGNITION_FAILED), null);
                mListener.onError(error);
            }
        }
    }

    @Override
    public void stopSpeechRecognizer() {
        LogUtils.e(TAG, " IFLY stopSpeechRecognizer  ");
        // Starts the cost clock at the stop request; a later onEndOfSpeech overwrites it.
        mTimeBegin = System.currentTimeMillis();
        mIat.stopListening();
    }



}
