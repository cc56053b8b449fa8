package com.branoro.msmartssk.mideavoice;

import android.content.Context;

import com.branoro.msmart.iot.voice.openapi.mode.VoiceTypeEnum;
import com.branoro.msmartssk.common.listener.MsmartSynthesisListener;

/**
 * 语音合成service
 */
public abstract class SpeechSynthesisService {

    /**
     * 设置声音
     * @param type
     */
    public abstract void setVoiceType(VoiceTypeEnum type);

    /**
     * 创建合成器，在使用前调用
     * @param context
     */
    public abstract void createSynthesizer(Context context);

    /**
     * 开始文字合成语音
     * @param text
     */
    public abstract void startSpeaking(String text);

    /**
     * 停止合成语音
     */
    public abstract void stopSpeaking();

    /**
     * 暂停合成语音
     */
    public abstract void pauseSpeaking();

    /**
     * 继续合成语音
     */
    public abstract void resumeSpeaking();

    /**
     * 是否合成语音
     * @return
     */
    public abstract boolean isSpeaking();

    /**
     * 销毁
     */
    public abstract void  destroy();

    /**
     * 设置监听
     * @param listener
     */
    public abstract void setSynthesisListener(MsmartSynthesisListener listener);
}
