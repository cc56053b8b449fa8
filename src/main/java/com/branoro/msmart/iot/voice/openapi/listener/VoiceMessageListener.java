/*
 * Callback registered with the synthesizer manager to receive Message objects.
 */
package com.branoro.msmart.iot.voice.openapi.listener;

import com.branoro.msmart.iot.voice.openapi.mode.Message;

public interface VoiceMessageListener {

	public void onNotify(Message message);
	
}
