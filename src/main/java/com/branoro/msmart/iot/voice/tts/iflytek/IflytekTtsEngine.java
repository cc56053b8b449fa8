/*
 * Wraps the SDK SpeechSynthesizer as a shared SynthesizerEngine with registered completion
 * listeners. initEngine only creates the process-wide SpeechUtility from the app id. start() then
 * creates the synthesizer, loads the settings SharedPreferences and applies the voice parameters.
 * speak() stops any current utterance, and synthListener's onCompleted passes each end to the
 * listeners. Init failures and completion errors become Messages enqueued on SynthesizerManager,
 * and stop() destroys the synthesizer until the next start().
 */
package com.branoro.msmart.iot.voice.tts.iflytek;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.branoro.msmart.iot.voice.synthesizer.SpeechCompleteListener;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerEngine;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.openapi.mode.VoiceTypeEnum;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IflytekTtsEngine implements SpeechCompleteListener,SynthesizerEngine {

    private static IflytekTtsEngine instance;

    private List<SpeechCompleteListener> listeners = new ArrayList<>();

    private Context context;

    private SharedPreferences preferences;

    // 语音合成对象
    private SpeechSynthesizer synthesizer;

    /**
     * When null, applyParams falls back to XIAO_YU.
     */
    private VoiceTypeEnum voiceType = null;

    /**
     * Latest percentage from onBufferProgress.
     */
    private int bufferPercent = 0;

    /**
     * Latest percentage from onSpeakProgress.
     */
    private int speakPercent = 0;

    //引擎类型
    private String engineType = "cloud";

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private IflytekTtsEngine() {
    }

    public static IflytekTtsEngine getInstance() {
        if(instance == null) {
            instance = new IflytekTtsEngine();
        }
        return instance;
    }

    /**
     * Passing null for "params" clears parameters set earlier, then each one is set again. Stored
     * preference strings win over the defaults; with no "speed_preference" saved, speed is "57".
     * start() calls this only when both synthesizer and preferences are non-null.
     */
    private void applyParams() {
        synthesizer.setParameter("params", null);
        // 根据合成引擎设置相应参数
        synthesizer.setParameter("engine_type", engineType);
        // 设置在线合成发音人
        if(voiceType != null) {
            synthesizer.setParameter("voice_name", voiceType.getName());
        } else {
            synthesizer.setParameter("voice_name", VoiceTypeEnum.XIAO_YU.getName());

        }

        //设置合成语速
        synthesizer.setParameter("speed", preferences.getString("speed_preference", "57"));
        //设置合成音调
        synthesizer.setParameter("pitch", preferences.getString("pitch_preference", "52"));
        //设置合成音量
        synthesizer.setParameter("volume", preferences.getString("volume_preference", "50"));
        //设置播放器音频流类型
        synthesizer.setParameter("stream_type", preferences.getString("stream_preference", "3"));
        // 设置播放合成音频打断音乐播放
        synthesizer.setParameter("request_audio_focus", "true");
    }

    /**
     * Reached from onCompleted and from speak() when startSpeaking fails.
     */
    @Override
    public void onSpeechFinished() {
        for(SpeechCompleteListener listener : listeners) {
            listener.onSpeechFinished();
        }
    }

    @Override
    public void initEngine(Context context) {
        this.context = context;
        LogUtils.d("voicelog","初始化讯飞合成引擎");
        // 拼接用户数据
        StringBuffer buffer = new StringBuffer();
        buffer.append("appid="+ "YOUR_APP_ID");
        buffer.append(",");
        buffer.append("engine_mode"+"="+ "msc");

        // The utility is created once per process; later calls keep the existing one and ignore
        // this context.
        if(SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(context, buffer.toString());
        }
    }

    /**
     * 初始化监听
     */
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            LogUtils.d("voicelog","InitListener init() code = " + code);
            // A non-zero code means failure and is enqueued under the "synthesizer_init_failed"
            // key together with the code.
            if (code != 0) {
                Message errorMessage = Message.createNormalMessageWithKey("synthesizer_init_failed",code);
                SynthesizerManager.getInstance().enqueueMessage(errorMessage);
            }
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener synthListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {
            LogUtils.d("voicelog","onSpeakBegin()");
        }

        @Override
        public void onSpeakPaused() {
           LogUtils.d("voicelog","onSpeakPaused()");
        }

        @Override
        public void onSpeakResumed() {
            LogUtils.d("voicelog","onSpeakResumed()");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            // 合成进度
            bufferPercent = percent;
            LogUtils.d("voicelog","onBufferProgress(),percent=" + percent + ",beginPos=" + beginPos + ",endPos=" + endPos + ",info=" + info);

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
            speakPercent = percent;
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Listeners are told first, so they hear of the end whether or not there is an error;
            // an error's description is also enqueued.
            onSpeechFinished();
            LogUtils.d("voicelog","onCompleted()");
            if (error != null) {
                Message errorMessage = Message.createNormalMessageWithMessage(error.getErrorDescription());
                SynthesizerManager.getInstance().enqueueMessage(errorMessage);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 获取与云端的会话id
            if (20001 == eventType) {
                // The session id is only logged.
                String sid = obj.getString("session_id");
                LogUtils.d("voicelog","session id =" + sid);
            }
        }
    };

    @Override
    public void addListener(SpeechCompleteListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void setVoiceType(VoiceTypeEnum voiceType) {
        this.voiceType = voiceType;
        // With no synthesizer yet, the stored value is applied by applyParams in start().
        if(synthesizer != null) {
            synthesizer.setParameter("voice_name", voiceType.getName());
        }
    }

    @Override
    public void speak(String textToSpeak) {
        if(synthesizer != null) {
            // A running utterance is stopped so the new text replaces it.
            if(synthesizer.isSpeaking()) {
                synthesizer.stopSpeaking();
            }
            // A start that fails gets no onCompleted, so the listeners are told here.
            if (synthesizer.startSpeaking(textToSpeak, synthListener) != 0) {
                onSpeechFinished();
            }
        }
    }

    @Override
    public void start() {
        // 创建语音合成对象
        synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);

        // 获取语音配置对象
        preferences = context.getSharedPreferences("com.branoro.msmart.iot.voice.setting", Context.MODE_PRIVATE);

        if (null != synthesizer && null != preferences) {
            applyParams();
        }
    }

    @Override
    public void removeListener(SpeechCompleteListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void stop() {
        if(synthesizer != null) {
            // Stops before destroy. The field is then cleared, so speak() after this does nothing
            // until the next start().
            synthesizer.stopSpeaking();
            synthesizer.destroy();
            synthesizer = null;
        }
    }
}
