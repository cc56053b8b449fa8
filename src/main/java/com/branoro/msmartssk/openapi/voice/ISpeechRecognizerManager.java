package com.branoro.msmartssk.openapi.voice;

import android.content.Context;

import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;
import com.branoro.msmartssk.common.listener.MsmartRecognizerListener;

import java.util.List;
import java.util.Map;

/**
 * Description: @see SpeechRecognizerManager
 */
public interface ISpeechRecognizerManager {

	/**
	 * Message:创建语音识别服务
	 */
	public abstract void createRecognizer(Context mContext);

	/**
	 * Message:销毁并关闭语音识别服务
	 */
	public abstract void destroy();

	/**
	 * Message:初始化语音识别服务
	 */
	public abstract void initialize(Context context);

	/**
	 * Message:设置语音识别服务所使用商业化语种
	 * 
	 * @param le
	 *            识别语种
	 */
	public abstract void setLanguage(LanguageEnum le);

	/**
	 * Message:注册语音识别监听器
	 */
	public abstract void setRecognizerListener(MsmartRecognizerListener msmartRecognizerListener);

	/**
	 * Message:设置语音识别服务的参数
	 * 
	 * @param params
	 *            参数Map
	 */
	public abstract void setSpeechParams(Map<String, String> params);

	/**
	 * Message:开启语音识别服务
	 * @param mTempListMap 参数
	 */
	public abstract void start(List<Map<String, Object>> mTempListMap);

	/**
	 * Message:停止语音识别服务
	 */
	public abstract void stop();

	/**
	 * Message:取消进行中的一次识别
	 */
	public abstract void cancel();


}
