package com.branoro.msmart.iot.voice.recognizer;

import android.content.Context;

import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;

/**
 * Contract for a speech recognition engine. RecognizerManager implements it and forwards each call
 * to the chosen engine, so initEngine must run before prepare.
 */
public interface VoiceRecognizer {
	/**
	 * Run preparations.
	 */
	public void prepare();
	
	/**
	 * Initialize the recognizer engine.
	 *
	 * @param context
	 */
	public void initEngine(Context context);
	
	/**
	 * Sets the system language that the result should be returned in
	 *
	 * @param language
	 */
	public void setLanguage(LanguageEnum language);
	
	/**
	 * Start speech recognition
	 */
	public void startRecognition();
	
	/**
	 * Stop speech recognition
	 */
	public void stopRecognition();
	
	/**
	 * Cancel speech recognition
	 */
	public void cancelRecognition();
	
	/**
	 * Note :Destroy an recognizer
	 */
	public void destroyRecognizer();
}
