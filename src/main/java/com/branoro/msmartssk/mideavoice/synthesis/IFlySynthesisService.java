/*
 * Wraps an iFlytek SpeechSynthesizer as a lazily created singleton behind SpeechSynthesisService.
 * createSynthesizer creates the engine and the com.iflytek.setting preferences, then setParam
 * applies engine type, voice, speed, pitch, volume, stream type and audio focus. startSpeaking
 * stops any current speech, starts the new text and remembers it, and mTtsListener forwards begin
 * (with that text), completion and errors to the MsmartSynthesisListener. Control methods check
 * mTts for null, so calls before createSynthesizer do nothing.
 */
package com.branoro.msmartssk.mideavoice.synthesis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.branoro.msmart.iot.voice.openapi.mode.VoiceTypeEnum;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.common.exception.ExCode;
import com.branoro.msmartssk.common.exception.SynthesisError;
import com.branoro.msmartssk.common.listener.MsmartSynthesisListener;
import com.branoro.msmartssk.mideavoice.SpeechSynthesisService;

import java.util.HashMap;
import java.util.Map;

public class IFlySynthesisService extends SpeechSynthesisService {


    private static final String TAG = "IFlySynthesisService";


    private String[] cloudVoicersEntries;// 云端发音人名称列表
    private String[] cloudVoicersValue;// 云端发音人列表
    private String[] localVoicersEntries;// 本地发音人名称列表
    private String[] localVoicersValue;// 本地发音人列表


    private MsmartSynthesisListener mListener;


    private Context mContext;
    /**
     * Read by setParam for speed, pitch, volume and stream type, each with a string default when
     * the key is absent.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Last text passed to startSpeaking, sent under speechText when playback begins.
     */
    private String mSpeechText;

    /**
     * 语音合成对象
     */
    private SpeechSynthesizer mTts;


    private static final String PREFER_NAME = "com.iflytek.setting";
    public static String voicerCloud = "xiaoyan";
    /**
     * Voice name setParam uses when the engine is not cloud.
     */
    public static String voicerLocal = "xiaoyan";

    /**
     * Null makes setParam fall back to VoiceTypeEnum.XIAO_YAN for the cloud engine.
     */
    private VoiceTypeEnum voiceType = null;

    private static IFlySynthesisService instance;

    /**
     * Picks the local voice resource file tts/<voicer>.jet in getResourcePath.
     */
    private String voicer = "xiaoyan";


    // 缓冲进度百分比
    private int mPercentForBuffering = 0;
    // 播放进度百分比
    private int mPercentForPlaying = 0;


    private IFlySynthesisService() {

    }

    public static IFlySynthesisService getInstance() {
        if (instance == null) {
            instance = new IFlySynthesisService();
        }
        return instance;
    }

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        // Any nonzero init code becomes ERROR_SYNTHESIZER_FAILED; success needs no action.
        @Override
        public void onInit(int code) {
            LogUtils.d(TAG, "InitListener init() code = " + code);
            if (code != 0) {
                if (mListener != null) {
                    SynthesisError error = new SynthesisError(ExCode.ERROR_SYNTHESIZER_FAILED, ExCode.getMessage(ExCode.ERROR_SYNTHESIZER_FAILED));
                    mListener.onError(error);
                }
            } else {
                // 初始化成功，之后可以调用startSpeaking方法
            }
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        // The begin callback carries the text stored by startSpeaking, keyed speechText.
        @Override
        public void onSpeakBegin() {
            LogUtils.d(TAG, "onSpeakBegin()");
            if (mListener != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("speechText", mSpeechText);
                mListener.onBeginSpeech(map);
            }

        }

        @Override
        public void onSpeakPaused() {
            LogUtils.d(TAG, "onSpeakPaused()");
        }

        @Override
        public void onSpeakResumed() {
            LogUtils.d(TAG, "onSpeakResumed()");
        }

        // Only the latest buffering percentage is kept; earlier values are overwritten.
        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            mPercentForBuffering = percent;
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            mPercentForPlaying = percent;
        }

        // A null error means playback finished and triggers onComplete; otherwise the SDK code is
        // only logged and the listener gets ERROR_SYNTHESIS_FAILED.
        @Override
        public void onCompleted(SpeechError error) {
            if (error == null) {
                if (mListener != null) {
                    mListener.onComplete();
                }
            } else if (error != null) {
                LogUtils.e(TAG, "synthesis error: code=" + error.getErrorCode() + ",msg=" + error.getErrorDescription());
                if (mListener != null) {
                    mListener.onError(new SynthesisError(ExCode.ERROR_SYNTHESIS_FAILED, ExCode.getMessage(ExCode.ERROR_SYNTHESIS_FAILED)));
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 获取与云端的会话id
            if (20001 == eventType) {
                String sid = obj.getString("session_id");
                LogUtils.d(TAG, "session id =" + sid);
            }
        }
    };

    /**
     * Chooses the setParam branch: cloud selects the online voice, any other value selects local
     * resources.
     */
    private String mEngineType = "cloud";

    /**
     * Joins two asset paths with a semicolon; with voicer xiaoyan, the paths for tts/common.jet
     * and tts/xiaoyan.jet.
     */
    private String getResourcePath() {
        StringBuffer tempBuffer = new StringBuffer();
        // 合成通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(mContext,
                ResourceUtil.RESOURCE_TYPE.assets, "tts/common.jet"));

        // 发音人资源
        tempBuffer.append(";");
        tempBuffer.append(ResourceUtil.generateResourcePath(mContext,
                ResourceUtil.RESOURCE_TYPE.assets, "tts/" + voicer + ".jet"));
        return tempBuffer.toString();
    }


    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            // The cloud branch takes the voice from voiceType, so a voice set before
            // createSynthesizer is honoured here.
            mTts.setParameter("engine_type",
                    "cloud");
            // 设置在线合成发音人
            if (voiceType != null) {
                mTts.setParameter("voice_name", voiceType.getName());
            } else {
                mTts.setParameter("voice_name", VoiceTypeEnum.XIAO_YAN.getName());
            }

        } else {
            mTts.setParameter("engine_type",
                    "local");
            // 设置本地合成资源和发音人
            mTts.setParameter("tts_res_path", getResourcePath());
            mTts.setParameter("voice_name", voicerLocal);
        }
        // 设置语速、音调、音量和播放器音频流类型
        mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", "57"));
        mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", "52"));
        mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", "50"));
        mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference",
                "3"));
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");
    }

    @Override
    public void createSynthesizer(Context context) {
        mContext = context;

        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);

        mSharedPreferences = mContext.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
        if (mTts != null && mSharedPreferences != null) {
            setParam();
        }
    }


    @Override
    public void destroy() {
        if (mTts != null) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
        }
    }

    @Override
    public boolean isSpeaking() {
        if (mTts != null) {
            return mTts.isSpeaking();
        }
        return false;

    }

    @Override
    public void pauseSpeaking() {
        LogUtils.d(TAG, "pauseSpeaking()");
        if (mTts != null) {
            mTts.pauseSpeaking();
        }

    }

    @Override
    public void resumeSpeaking() {
        LogUtils.d(TAG, "resumeSpeaking()");
        if (mTts != null) {
            mTts.resumeSpeaking();
        }

    }

    @Override
    public void setSynthesisListener(MsmartSynthesisListener listener) {
        mListener = listener;
    }

    @Override
    public void setVoiceType(VoiceTypeEnum type) {
        this.voiceType = type;
        if (mTts != null) {
            if (mTts != null) {
                mTts.setParameter("voice_name", voiceType.getName());
            }
        }
    }


    @Override
    public void startSpeaking(String text) {
        if (mTts != null) {
            if (mTts.isSpeaking()) {
                mTts.stopSpeaking();
            }


            // A non-zero return code is reported as 21002. mSpeechText is stored even when the start fails.
            int code = mTts.startSpeaking(text, mTtsListener);
            LogUtils.d(TAG, "startSpeaking() code:" + code);
            mSpeechText = text;
            if (code != 0 && mListener != null) {
                mListener.onError(new SynthesisError(ExCode.ERROR_SYNTHESIS_FAILED, ExCode.getMessage(ExCode.ERROR_SYNTHESIS_FAILED)));
            }

        }

    }

    @Override
    public void stopSpeaking() {
        LogUtils.d(TAG, "stopSpeaking()");
        if (mTts != null) {
            mTts.stopSpeaking();
        }
    }

}
