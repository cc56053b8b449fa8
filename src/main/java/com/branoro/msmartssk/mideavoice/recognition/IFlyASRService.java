/*
 * Wraps the com.iflytek.cloud SpeechRecognizer as a shared SpeechRecognizerService that turns
 * spoken commands into device, music, conversation or query actions. createRecognizer creates the
 * engine and builds a grammar, a cloud ABNF or a local BNF depending on mEngineType. For the cloud
 * engine, grammarListener saves the returned grammar id in SharedPreferences.
 * startSpeechRecognizer applies the language and calls setParam, which needs that saved id. It
 * starts listening only when a device status list is supplied. onResult parses the JSON with the
 * local or cloud parser into a Command. It then routes the Command by domain to the listener
 * directly, to ConversationCommandProxy or to XFCommandProxy. Some operators on one appliance type
 * are throttled to one every 10 seconds through lastCommandTime.
 */
package com.branoro.msmartssk.mideavoice.recognition;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.util.ResourceUtil;
import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.common.exception.ExCode;
import com.branoro.msmartssk.common.exception.RecognitionError;
import com.branoro.msmartssk.common.listener.MsmartRecognizerListener;
import com.branoro.msmartssk.common.util.Util;
import com.branoro.msmartssk.mideavoice.SpeechRecognizerService;
import com.branoro.msmartssk.mideavoice.ifly.Command;
import com.branoro.msmartssk.mideavoice.proxy.ConversationCommandProxy;
import com.branoro.msmartssk.mideavoice.proxy.XFCommandProxy;
import com.branoro.msmartssk.mideavoice.utility.FucUtil;
import com.branoro.msmartssk.mideavoice.utility.IFlyJsonParser;
import com.branoro.msmartssk.mideavoice.utility.IFlyOnlineJsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讯飞语音识别服务
 */

public class IFlyASRService extends SpeechRecognizerService {
    private static final String TAG = "IFlyASRService";
    // 语音识别
    private SpeechRecognizer mAsr;
    /**
     * Grammar text read from assets in createRecognizer: the local BNF or the cloud ABNF,
     * depending on the engine type.
     */
    private String mLocalGrammar = null;
    private String mCloudGrammar = null;

    // 结果类型
    private String mResultType = "json";
    // 识别耗时计时
    private long mTimeBegin, mTimeEnd;
    // 设备状态列表
    public List<Map<String, Object>> mDeviceStatusList;
    // 语种
    private LanguageEnum language = null;


    private SharedPreferences mSharedPreferences;
    private Toast mToast;
    private Context mContext;

    /**
     * Directory where the local engine builds its grammar; both createRecognizer and setParam
     * point the engine at it.
     */
    private String grmPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/test";

    private MsmartRecognizerListener mListener;
    /**
     * SharedPreferences key under which a successful cloud grammar build stores its id; setParam
     * refuses to start without it.
     */
    private final String KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id";
    private final String GRAMMAR_TYPE_ABNF = "abnf";
    private final String GRAMMAR_TYPE_BNF = "bnf";
    /**
     * Chooses the local or cloud path in createRecognizer, setParam and onResult; it starts as the
     * cloud engine and nothing here reassigns it.
     */
    private String mEngineType = SpeechConstant.TYPE_CLOUD;

    private static IFlyASRService instance;

    /**
     * Lazily creates the single instance; all callers share its engine, listener and throttle
     * state.
     */
    public static IFlyASRService getInstance() {
        if (instance == null) {
            instance = new IFlyASRService();
        }
        return instance;
    }

    @Override
    public void setSpeechParams(Map<String, String> params) {
        // Only "vad_eos" is read, and only if Util.match accepts it as an optional minus sign
        // followed by digits; otherwise mVadEos keeps its earlier value.
        Object vadEos = params.get("vad_eos");
        if (vadEos != null && Util.match("-?\\d+", vadEos.toString())) {
            int val = Integer.valueOf(vadEos.toString());
            // Clamped to the range 0 to 10000: "15000" becomes 10000 and "-5" becomes 0. The value
            // reaches the engine as VAD_EOS only in setParam's local branch.
            if (val < 0) {
                val = 0;
            } else if (val > 10000) {
                val = 10000;
            }
            mVadEos = val;
        }
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            LogUtils.d(TAG, "SpeechRecognizer init() code = " + code);
            // An initialization failure is only logged; the caller learns of it later when
            // recognition fails.
            if (code != ErrorCode.SUCCESS) {
                LogUtils.e(TAG, "初始化失败,错误码：code=" + code);
            }

        }
    };


    private GrammarListener grammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            // mSharedPreferences is assigned in createRecognizer before buildGrammar is called, so
            // it is set by the time this callback runs.
            if (error == null) {
                if (mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
                    if (!TextUtils.isEmpty(grammarId)) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        // commit writes synchronously, so the id is readable as soon as the build
                        // finishes; it persists across runs, so one successful build lets later
                        // sessions start.
                        editor.putString(KEY_GRAMMAR_ABNF_ID, grammarId);
                        editor.commit();
                    }
                }
                LogUtils.d(TAG, "语法构建成功：" + grammarId);
            } else {
                LogUtils.e(TAG, "语法构建失败,错误码：code=" + error.getErrorCode() + ",msg=" + error.getErrorDescription());
            }
        }
    };
    /**
     * Starts at 0, so the first throttled command always passes; it advances only when a throttled
     * command is accepted.
     */
    private long lastCommandTime = 0;

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            LogUtils.i(TAG, " IFLY onBeginOfSpeech()");
        }

        @Override
        public void onEndOfSpeech() {
            // Marks the start of the latency window; stopSpeechRecognizer also sets it, and
            // whichever runs later wins.
            mTimeBegin = System.currentTimeMillis();
            LogUtils.d(TAG, "IFLY onEndOfSpeech(),mTimeBegin=" + mTimeBegin);
        }

        @Override
        public void onError(SpeechError error) {
            LogUtils.e(TAG, "onError() code=" + error.getErrorCode() + ",msg=" + error.getErrorDescription());
            RecognitionError rerror;
            // Three engine error codes are mapped to ERROR_RECOGNIZER_FAILED, one to
            // ERROR_NO_NETWORK, and every other code to ERROR_RECOGNITION_FAILED.
            if (error.getErrorCode() == 23001) {
                rerror = new RecognitionError(ExCode.ERROR_RECOGNIZER_FAILED,
                        ExCode.getMessage(ExCode.ERROR_RECOGNIZER_FAILED), null);
            } else if (error.getErrorCode() == 20006
                    || error.getErrorCode() == 10111) {
                rerror = new RecognitionError(ExCode.ERROR_RECOGNIZER_FAILED,
                        ExCode.getMessage(ExCode.ERROR_RECOGNIZER_FAILED), null);
            } else if (error.getErrorCode() == 20001) {
                rerror = new RecognitionError(ExCode.ERROR_NO_NETWORK,
                        ExCode.getMessage(ExCode.ERROR_NO_NETWORK), null);
            } else {
                rerror = new RecognitionError(ExCode.ERROR_RECOGNITION_FAILED,
                        ExCode.getMessage(ExCode.ERROR_RECOGNITION_FAILED), null);
            }
            if (null != mListener) {
                mListener.onError(rerror);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // isLast is not checked: each call with a non-empty JSON result is handled; a null or
            // empty result produces an ERROR_RECOGNITION_FAILED error.
            if (null != results && !TextUtils.isEmpty(results.getResultString()) && mResultType.equals("json")) {
                LogUtils.d(TAG, "recognizer 结果 result：" + results.getResultString());
                mTimeEnd = System.currentTimeMillis();
                // Example: mTimeBegin is 5000 ms and the result arrives at 5420 ms, so the
                // command's time cost is 420.
                long timeInterval = mTimeEnd - mTimeBegin;
                Command command = null;
                // The parser must match the engine, because local grammar results and cloud
                // results come in different JSON shapes.
                if (SpeechConstant.TYPE_LOCAL.equals(mEngineType)) {
                    command = IFlyJsonParser.parseGrammarResult(results.getResultString(), mEngineType);
                } else if (SpeechConstant.TYPE_CLOUD.equals(mEngineType)) {
                    command = IFlyOnlineJsonParser.parseGrammarResult(results.getResultString(), mEngineType);
                }

                // A null command or one marked unsuccessful becomes ERROR_RECOGNITION_FAILED; a
                // successful command whose domain matches none of the four branches produces no
                // callback.
                if (command != null && command.isRecognitionSuccess()) {

                    command.setTimeCost(timeInterval);
                    command.setResultJson(results.getResultString());// 保存本次识别结果的json数据

                    // Music commands skip the proxies; the listener gets the raw JSON, time cost,
                    // score and plain text directly.
                    if ("music.command".equals(command.getDomain())) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("resultJson", command.getResultJson());
                        map.put("recognitionTimeCost", String.valueOf(command.getTimeCost()));
                        map.put("asrScore", command.getScore());
                        map.put("plainText", command.getPlainText());
                        map.put("domain", "music.command");
                        map.put("dataType", "text");
                        if (mListener != null) {
                            mListener.onRecognizerResult(map);
                        }

                    } else if ("common".equals(command.getDomain())) {
                        // Conversation commands go to a new ConversationCommandProxy, which
                        // reports through the same listener.
                        ConversationCommandProxy ccp = new ConversationCommandProxy();
                        ccp.handleCommand(command, mListener);
                    } else if ("house.device.control".equals(command.getDomain())) {
                        LogUtils.d(TAG, "The appliance:" + command.getAppliance());
                        // The appliance value is narrowed to a byte so that it compares equal to
                        // the one-byte constant below.
                        byte appliance = (byte) command.getAppliance();
                        int operator = command.getOperator();


                        // 对 0xDB 设备的这些操作限制最小时间间隔
                        if (appliance == (byte) 0xDB) {
                            // Only these six operator codes are throttled; other operators on the
                            // same appliance pass straight through.
                            if (operator == 1001 || operator == 1002
                                    || operator == 1006 || operator == 1007
                                    || operator == 1010 || operator == 1009) {
                                long currentTime = System.currentTimeMillis();
                                long timeDiffence = currentTime - lastCommandTime;
                                LogUtils.e(TAG, "时间间隔：" + timeDiffence);
                                // Example: a command is accepted at time T and a second arrives at
                                // T+4000, so it is rejected. One at T+10000 is accepted, because
                                // 10000 is not less than 10000.
                                if (timeDiffence < 10000L) {
                                    LogUtils.e(TAG, "操作太频繁 ， 时间间隔：" + timeDiffence);
                                    RecognitionError rerror = new RecognitionError(ExCode.ERROR_OPERATOR_TOO_FAST,
                                            ExCode.getMessage(ExCode.ERROR_OPERATOR_TOO_FAST), null);
                                    if (null != mListener) {
                                        mListener.onError(rerror);
                                    }
                                    return;
                                } else {
                                    // The timestamp moves only on acceptance, so rejected attempts
                                    // do not extend the waiting period.
                                    lastCommandTime = currentTime;
                                }
                            }


                        }

                        // Control commands are handled against the device list saved by the most
                        // recent startSpeechRecognizer.
                        XFCommandProxy nlpp = new XFCommandProxy(mDeviceStatusList);
                        nlpp.handleCommand(command, mListener);
                    } else if ("house.device.query".equals(command.getDomain())) {
                        // Queries use the same proxy type but its query handler.
                        XFCommandProxy nlpp = new XFCommandProxy(mDeviceStatusList);
                        nlpp.handleQueryCommand(command, mListener);
                    }

                } else {
                    if (null != mListener) {
                        RecognitionError rerror = new RecognitionError(ExCode.ERROR_RECOGNITION_FAILED,
                                ExCode.getMessage(ExCode.ERROR_RECOGNITION_FAILED), null);
                        mListener.onError(rerror);
                    }
                }
            } else {
                // Reached for a null result, an empty result string, or a result type other than
                // JSON.
                if (null != mListener) {
                    RecognitionError rerror = new RecognitionError(ExCode.ERROR_RECOGNITION_FAILED,
                            ExCode.getMessage(ExCode.ERROR_RECOGNITION_FAILED), null);
                    mListener.onError(rerror);
                }
                LogUtils.d(TAG, "recognizer result : null");
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            if (null != mListener) {
                // The integer volume is widened to a float to fit the shared listener's RMS
                // callback.
                mListener.onRmsChanged((float) volume);
            }
        }
    };

    /**
     * Builds the engine's path to the bundled asr/common.jet asset; used only by the local engine
     * paths.
     */
    private String getResourcePath() {
        StringBuffer tempBuffer = new StringBuffer();
        // 识别通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"));
        return tempBuffer.toString();
    }


    @Override
    public void cancelSpeechRecognizer() {
        LogUtils.d(TAG, " IFLY cancelSpeechRecognizer  ");
        // Unlike the cancel in BaiduASRService, no error is sent to the listener here.
        if (mAsr != null) {
            mAsr.cancel();
        }
    }

    @Override
    public void createRecognizer(Context context) {
        mContext = context;
        // Must run before startSpeechRecognizer, which otherwise reports ERROR_RECOGNIZER_FAILED.
        mAsr = SpeechRecognizer.createRecognizer(mContext, mInitListener);
        int result = 0;
        // Both branches open the same package-named SharedPreferences that grammarListener and
        // setParam use.
        if (SpeechConstant.TYPE_LOCAL.equals(mEngineType)) {
            mLocalGrammar = FucUtil.readFile(mContext, "control.bnf", "utf-8");
            mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String grammarContent = new String(mLocalGrammar);
            mAsr.setParameter(SpeechConstant.PARAMS, null);
            mAsr.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
            mAsr.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
            mAsr.setParameter(ResourceUtil.GRM_BUILD_PATH, grmPath);
            mAsr.setParameter(ResourceUtil.ASR_RES_PATH, getResourcePath());
            // The return code covers only whether the build could be started; the build's outcome
            // arrives later in grammarListener.
            result = mAsr.buildGrammar(GRAMMAR_TYPE_BNF, grammarContent, grammarListener);
        } else if (SpeechConstant.TYPE_CLOUD.equals(mEngineType)) {
            mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            mCloudGrammar = FucUtil.readFile(mContext, "grammar_sample.abnf", "utf-8");
            mAsr.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
            mAsr.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
            result = mAsr.buildGrammar(GRAMMAR_TYPE_ABNF, mCloudGrammar, grammarListener);
        }
        // The failure is only logged; setParam will still find no stored id for the cloud engine,
        // and start will report it.
        if (result != ErrorCode.SUCCESS) {
            LogUtils.e(TAG, "语法构建失败,错误码：" + result);
        }
        LogUtils.d(TAG, "IFYService createRecognizer(),mEngineType=" + mEngineType);
    }

    @Override
    public void destroy() {
        if (null != mAsr) {
            // Cancelling before destroying ends any session in progress first.
            mAsr.cancel();
            mAsr.destroy();
        }
        // Cleared so that no device list from an earlier session outlives the engine.
        mDeviceStatusList = null;
    }

    @Override
    public void setLanguage(LanguageEnum language) {
        this.language = language;
    }

    /**
     * Returns false only for the cloud engine when no grammar id has been stored; the local branch
     * always returns true.
     */
    public boolean setParam() {
        mAsr.setParameter(SpeechConstant.PARAMS, null);
        mAsr.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        boolean flag = true;
        if (SpeechConstant.TYPE_CLOUD.equalsIgnoreCase(mEngineType)) {
            // This is the grammar id saved by grammarListener, passed to the engine as
            // CLOUD_GRAMMAR.
            String grammarType = mSharedPreferences.getString(KEY_GRAMMAR_ABNF_ID, null);
            if (TextUtils.isEmpty(grammarType)) {
                flag = false;
            } else {
                mAsr.setParameter(SpeechConstant.RESULT_TYPE, mResultType);
                mAsr.setParameter(SpeechConstant.ASR_THRESHOLD, "60");
                mAsr.setParameter(SpeechConstant.CLOUD_GRAMMAR, grammarType);
            }
        } else {
            // The local engine needs the asset resource, the build path and the grammar name
            // "control" from the BNF build in createRecognizer.
            mAsr.setParameter(ResourceUtil.ASR_RES_PATH, getResourcePath());
            mAsr.setParameter(ResourceUtil.GRM_BUILD_PATH, grmPath);
            mAsr.setParameter(SpeechConstant.RESULT_TYPE, mResultType);
            // 设置本地识别使用语法id
            mAsr.setParameter(SpeechConstant.LOCAL_GRAMMAR, "control");
            // 设置识别的门限值
            mAsr.setParameter(SpeechConstant.MIXED_THRESHOLD, "30");
            // Carries the clamped end-of-speech value from setSpeechParams.
            mAsr.setParameter(SpeechConstant.VAD_EOS, String.valueOf(mVadEos));
        }

        return flag;
    }

    @Override
    public void setSpeechRecognizerListener(MsmartRecognizerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void startSpeechRecognizer(List<Map<String, Object>> deviceStatusList) {
        // Any session still running is cancelled first so that a new one can start cleanly.
        if (null != mAsr) {
            mAsr.cancel();
        }
        if (null != deviceStatusList) {
            LogUtils.e(TAG, " IFLY startSpeechRecognizer 》》  " + "deviceStatusList=" + deviceStatusList);
        }
        // Language and accent are applied only when setLanguage has supplied a value and the
        // engine exists.
        if (language != null && null != mAsr) {
            mAsr.setParameter(SpeechConstant.LANGUAGE, language.getLanguage());
            mAsr.setParameter(SpeechConstant.ACCENT, language.getAccent());
        }
        this.mDeviceStatusList = deviceStatusList;
        // With a null device list nothing further happens and no callback is made.
        if (null != mDeviceStatusList) {
            if (null == mAsr) {
                if (null != mListener) {
                    RecognitionError rerror = new RecognitionError(ExCode.ERROR_RECOGNIZER_FAILED,
                            ExCode.getMessage(ExCode.ERROR_RECOGNIZER_FAILED), null);
                    mListener.onError(rerror);
                }
            } else if (!setParam()) {
                LogUtils.e(TAG, "grammar id not available, recognition not started");
                if (null != mListener) {
                    mListener.onError(new RecognitionError(ExCode.ERROR_RECOGNIZER_FAILED, ExCode.getMessage(ExCode.ERROR_RECOGNIZER_FAILED), null));
                }
            } else {
                // A non-success return is only logged; runtime errors reach the listener through
                // onError.
                int ret = mAsr.startListening(mRecognizerListener);
                if (ret != ErrorCode.SUCCESS) {
                    LogUtils.e(TAG, "识别失败,错误码: " + ret);
                }
            }
        }

    }

    @Override
    public void stopSpeechRecognizer() {
        LogUtils.e(TAG, " IFLY stopSpeechRecognizer  ");
        // Stamps the latency start at the moment of a manual stop; a later onEndOfSpeech
        // overwrites it.
        mTimeBegin = System.currentTimeMillis();
        if (null != mAsr) {
            mAsr.stopListening();
        }
    }
}
