package com.branoro.msmart.iot.voice.synthesizer;

/**
 * SynthesizerManager implements this to release its playback permit after each spoken message.
 */
public interface SpeechCompleteListener {
	/**
	 * Callback  which is called when the the speech synthesis has finished.
	 */
	public void onSpeechFinished();
	
}
