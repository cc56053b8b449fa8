package com.branoro.msmartssk.openapi.voice;

import android.content.Context;

import com.branoro.msmart.iot.voice.openapi.mode.VoiceTypeEnum;
import com.branoro.msmartssk.common.listener.MsmartSynthesisListener;

/**
 * Description: @see SpeechSythesizerManager
 */
public interface ISpeechSythesizerMnager {

	/**
	 * Message:创建并初始化语音合成服务
	 */
	public abstract void createSynthesizer(Context context);

	/**
	 * Message:销毁语音合成服务并释放相关资源
	 */
	public abstract void destroy();


	/**
	 * Message:停止当前合成的播放
	 */
	public abstract void stopSpeaking();

	/**
	 * Message:暂停合成播放
	 */
	public abstract void pauseSpeaking();

	/**
	 * Message:恢复合成播放
	 */
	public abstract void resumeSpeaking();

	/**
	 * Message:开始合成
	 * @param text 合成内容
	 */
	public abstract void startSpeaking(String text);

	/**
	 * Message:设置合成语音类型
	 */
	public abstract void setVoiceType(VoiceTypeEnum vte);

	/**
	 * Message:监听语音合成状态
	 * @param msmartSynthesisListener 监听器
	 */
	public abstract void setSynthesisListener(MsmartSynthesisListener msmartSynthesisListener);

	/**
	 * Message:是否正在说话
	 */
	public abstract boolean isSpeaking();


}
