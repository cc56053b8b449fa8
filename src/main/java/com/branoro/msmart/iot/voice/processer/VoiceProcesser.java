/*
 * Contract for per-device voice processors: normalize a recognized request, encode it into command
 * bytes against the current device state, and build reply text.
 */
package com.branoro.msmart.iot.voice.processer;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;

public interface VoiceProcesser {

	String buildAlternateReply(VoiceRequest voiceRequest, DataDeviceState deviceState, String replyValue);

	String buildReply(VoiceRequest voiceRequest, DataDeviceState deviceState, String replyValue);

	byte[] encodeCommand(VoiceRequest voiceRequest, DataDeviceState deviceState, String commandValue);

	VoiceRequest normalizeCommand(VoiceRequest voiceRequest);
}
