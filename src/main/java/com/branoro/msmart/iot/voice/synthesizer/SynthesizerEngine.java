package com.branoro.msmart.iot.voice.synthesizer;

import android.content.Context;

import com.branoro.msmart.iot.voice.openapi.mode.VoiceTypeEnum;

/**
 * Text-to-speech engine contract. SynthesizerManager calls initEngine and then start, and it
 * waits for onSpeechFinished on added listeners after each speak.
 */
public interface SynthesizerEngine {
	/**
	*
	* @param context
	*/
	public void initEngine(Context context);
	
	/**
	 * Register the callback listeners defined in SpeechCompleteListener interface
	 * @param voiceCompleteListener
	 */
	public void addListener(SpeechCompleteListener voiceCompleteListener);
	
	/**
	* Set voice type
	*
	* @param voiceType
	*/
	public void setVoiceType(VoiceTypeEnum voiceType);
	
	/**
	* Enqueue a speech text.
	*
	* @param text
	*/
	public void speak(String text);
	
	/**
	* Run preparations.
	*/
	public void start();
	
	/**
	* Destroy an engine
	*/
	public void stop();	

	/**
	 * Unregister the callback listeners defined in SpeechCompleteListener interface
	 * @param voiceCompleteListener
	 */
	public void removeListener(SpeechCompleteListener voiceCompleteListener);
}
