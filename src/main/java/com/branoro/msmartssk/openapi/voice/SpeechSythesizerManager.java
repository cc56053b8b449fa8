/*
 * Exposes speech synthesis through a single shared instance that forwards each call to the iFly
 * synthesis service singleton, keeping no playback state of its own. The only state held here is
 * the last registered listener, which is both stored and passed on to the service. initialize
 * builds the same SpeechUtility parameters as the recognition manager and creates the utility only
 * when none exists yet.
 */
package com.branoro.msmartssk.openapi.voice;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;
import com.branoro.msmart.iot.voice.openapi.mode.VoiceTypeEnum;
import com.branoro.msmartssk.common.listener.MsmartSynthesisListener;
import com.branoro.msmartssk.mideavoice.synthesis.IFlySynthesisService;

/**
 * Description: 语音合成管理类
 */
public class SpeechSythesizerManager implements ISpeechSythesizerMnager {

    private static SpeechSythesizerManager instance;
    private MsmartSynthesisListener mSynthesisListener;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private SpeechSythesizerManager() {
    }

    /**
     * Creates the instance on the first call and returns it afterwards.
     */
    public static SpeechSythesizerManager getInstance() {
        if (instance == null) {
            instance = new SpeechSythesizerManager();
        }
        return instance;
    }


    /**
     * Message:创建并初始化语音合成服务
     */
    @Override
    public void createSynthesizer(Context context) {
        IFlySynthesisService.getInstance().createSynthesizer(context);
    }

    /**
     * Message:销毁语音合成服务并释放相关资源
     */
    @Override
    public void destroy() {
        IFlySynthesisService.getInstance().destroy();
    }

    /**
     * Returns the listener last passed to setSynthesisListener, or null if none was set; not part
     * of the interface.
     */
    public MsmartSynthesisListener getSynthesisListener() {
        return mSynthesisListener;
    }

    /**
     * Message:初始化语音合成服务
     */
    public void initialize(Context context) {
        // 应用程序appid
        StringBuffer param = new StringBuffer();
        String appKey = "YOUR_IFLYTEK_APP_ID";
        param.append("appid=" + appKey);
        // 语音引擎模式类型
        param.append(",");
        param.append("engine_mode=msc");
        // 初始化创建SpeechUtility
        if (SpeechUtility.getUtility() == null) {
            // Skipped when a SpeechUtility already exists, for example one created by
            // SpeechRecognizerManager.initialize.
            SpeechUtility.createUtility(context, param.toString());
        }
    }

    /**
     * Message:是否正在合成播放
     */
    @Override
    public boolean isSpeaking() {
        return IFlySynthesisService.getInstance().isSpeaking();
    }

    /**
     * Message:暂停合成播放
     */
    @Override
    public void pauseSpeaking() {
        IFlySynthesisService.getInstance().pauseSpeaking();
    }

    /**
     * Message:恢复合成播放
     */
    @Override
    public void resumeSpeaking() {
        IFlySynthesisService.getInstance().resumeSpeaking();
    }

    /**
     * Message:监听语音合成状态
     */
    @Override
    public void setSynthesisListener(MsmartSynthesisListener msmartSynthesisListener) {
        // Stored locally so getSynthesisListener can return it, then forwarded to the service.
        this.mSynthesisListener = msmartSynthesisListener;
        // 监听语音合成状态
        IFlySynthesisService.getInstance().setSynthesisListener(mSynthesisListener);
    }

    /**
     * Message:设置合成语音类型
     *
     * @param voiceType 合成语音类型
     */
    @Override
    public void setVoiceType(VoiceTypeEnum voiceType) {
        IFlySynthesisService.getInstance().setVoiceType(voiceType);
    }

    /**
     * Message:开始合成
     */
    @Override
    public void startSpeaking(String content) {
        IFlySynthesisService.getInstance().startSpeaking(content);
    }

    /**
     * Message:停止当前合成的播放
     */
    @Override
    public void stopSpeaking() {
        IFlySynthesisService.getInstance().stopSpeaking();

    }


}
