/*
 * Switches a plug on or off from a voice request and phrases the result from the plug's power
 * field. encodeCommand writes the power field and serializes the state into a frame. buildReply
 * then compares the requested operator with the power value in the state to say whether the change
 * took effect.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaPlugState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaPlugStateProcesser extends AbstractVoiceProcesser {

	@Override
	public VoiceRequest normalizeCommand(VoiceRequest inputVoice) {
		return inputVoice;
	}

	/**
	 * Only operators 1001 (on) and 1002 (off) are handled; any other operator returns null and no
	 * frame. The normalizeCommand call returns the request unchanged.
	 */
	@Override
	public byte[] encodeCommand(VoiceRequest inputVoice, DataDeviceState deviceState, String localizedVoiceReply) {

		normalizeCommand(inputVoice);

		int operator = inputVoice.getDeviceOperatorId();
		if (operator == 1001) {
			((MideaPlugState)deviceState).setPower((byte) 1);
		} else if (operator == 1002) {
			((MideaPlugState)deviceState).setPower((byte) 0);
		} else {
			return null;
		}
		UartDataFormat uartDataFormat = new UartDataFormat();
		uartDataFormat.deviceType = 16;
		uartDataFormat.message = deviceState.getBytes();
		uartDataFormat.messageTypeCode = 2;
		return uartDataFormat.toBytes();
	}


	/**
	 * Treats the state's power value as the confirmation. Asking for on (1001) and finding 1 gives
	 * the already-on phrase, while finding 0 gives the failure phrase; off works the same way. Any
	 * other operator or power value gives null.
	 */
	@Override
	public String buildReply(VoiceRequest inputVoice, DataDeviceState deviceState, String localizedVoiceReply) {
		
		MideaPlugState state = (MideaPlugState) deviceState;
		
		int operator = inputVoice.getDeviceOperatorId();

		if (operator == 1001) {
			if (state.getPower() == 1) {
				return localizeFormat("power_on_already", localizedVoiceReply);
			} else if (state.getPower() == 0) {
				return localizeFormat("power_on_fail", localizedVoiceReply);
			}

		}
		if (operator == 1002) {
			if (state.getPower() == 0) {
				return localizeFormat("power_off_already", localizedVoiceReply);
			} else if (state.getPower() == 1) {
				return localizeFormat("power_off_fail", localizedVoiceReply);
			}

		}
		return null;
	}

	/**
	 * Reports the current power no matter what was asked, and returns null when the field is
	 * neither 0 nor 1.
	 */
	@Override
	public String buildAlternateReply(VoiceRequest inputVoice, DataDeviceState deviceState, String localizedVoiceReply) {
		
		MideaPlugState state = (MideaPlugState) deviceState;
		
		if (state.getPower() == 1) {
			return localizeFormat("power_on_already", localizedVoiceReply);
		} else if (state.getPower() == 0) {
			return localizeFormat("power_off_already", localizedVoiceReply);
		}

		return null;
	}
}
