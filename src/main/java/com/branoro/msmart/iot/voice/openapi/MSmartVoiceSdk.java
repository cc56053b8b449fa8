/*
 * Single shared entry point that forwards app calls to the device, recognizer and synthesizer
 * managers. initialize stores the context and sets up all three engines. create then prepares
 * recognition and starts synthesis, and destroy stops them in the same order. The methods add no
 * logic of their own.
 */
package com.branoro.msmart.iot.voice.openapi;

import android.content.Context;

import com.branoro.msmart.iot.voice.device.VoiceDeviceManager;
import com.branoro.msmart.iot.voice.openapi.listener.VoiceMessageListener;
import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;
import com.branoro.msmart.iot.voice.openapi.mode.VoiceTypeEnum;
import com.branoro.msmart.iot.voice.recognizer.RecognizerManager;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;

public class MSmartVoiceSdk {
	
	private static final String TAG = MSmartVoiceSdk.class.getSimpleName();
	
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static MSmartVoiceSdk instance;
	
	private Context mContext;
	
	private MSmartVoiceSdk() {
	}
	
	public static MSmartVoiceSdk getInstance() {
		if (instance == null) {
			instance = new MSmartVoiceSdk();
		}
		return instance;
	}

	public void addCommandText(String text) {
		RecognizerManager.getInstance().submitText(text);
	}
	
	/**
	 * Same as the one-argument form, but the silent flag is passed on to the recognizer manager.
	 */
	public void addCommandText(String text, boolean silent) {
		RecognizerManager.getInstance().submitText(text, silent);
	}

	public void addVoiceMessageListener(VoiceMessageListener listener) {
		SynthesizerManager.getInstance().addMessageListener(listener);
	}

	public void cancelRecordRecognizer() {
		RecognizerManager.getInstance().cancelRecognition();
	}

	public void create() {
		RecognizerManager.getInstance().prepare();
		SynthesizerManager.getInstance().start();
	}

	public void destroy() {
		RecognizerManager.getInstance().destroyRecognizer();
		SynthesizerManager.getInstance().stop();
	}
	
	/**
	 * Returns null until initialize has stored a context.
	 */
	public Context getAppContext() {
		return mContext;
	}
	
	/**
	 * The stored context is the same object handed to each manager's init call.
	 */
	public void initialize(Context context) {
		mContext = context;
		VoiceDeviceManager.getInstance().init(mContext);
		RecognizerManager.getInstance().initEngine(mContext);
		SynthesizerManager.getInstance().initEngine(mContext);
	}

	public void setLanguage(LanguageEnum language) {
		RecognizerManager.getInstance().setLanguage(language);
	}

	public void setVoiceType(VoiceTypeEnum voiceType) {
		SynthesizerManager.getInstance().setVoiceType(voiceType);
	}

	public void startRecordRecognizer() {
		RecognizerManager.getInstance().startRecognition();
	}

	public void stopRecordRecognizer() {
		RecognizerManager.getInstance().stopRecognition();
	}
}
