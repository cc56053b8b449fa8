/*
 * Extends the recognizer contract with an enum of engine kinds; it has one kind.
 */
package com.branoro.msmart.iot.voice.recognizer;

public interface RecognizerEngineType extends VoiceRecognizer {

	public enum EngineKind {		
		XUNFEIENGIN
	}
}
