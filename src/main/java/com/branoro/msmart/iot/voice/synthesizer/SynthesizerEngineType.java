/*
 * Extends the synthesizer contract with an enum naming two engine kinds.
 */
package com.branoro.msmart.iot.voice.synthesizer;

public interface SynthesizerEngineType extends SynthesizerEngine {
	
	public enum EngineKind {		
		XUNFEIENGIN,
		BAIDUENGIN
	}
}
