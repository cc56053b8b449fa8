/*
 * Maps voice requests for a microwave oven onto its state and sends the whole state as a control
 * frame. normalizeCommand infers the property id from the operator id, value id or unit id.
 * encodeCommand then changes one state field and builds a frame in every case, while the reply
 * builders return fixed text.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaMicrowaveOvenState;
import com.branoro.msmartssk.common.net.UartDataFormat;

/**
 * 微波炉
 */

public class MicrowaveOvenProcesser extends AbstractVoiceProcesser {

	/**
	 * Only requests with property 0 are changed. The checks run in order and each can overwrite
	 * the last, so a request with unit 6003 ends on 2008 even if its operator or value matched an
	 * earlier check.
	 */
	@Override
	public VoiceRequest normalizeCommand(VoiceRequest inputVoice) {
		int operator = inputVoice.getDeviceOperatorId();
		int propertyID = inputVoice.getDevicePropertyId();
		int value = inputVoice.getValue();
		int devValue = inputVoice.getDeviceValueId();
		int devUnit = inputVoice.getDeviceUnitId();
		if (propertyID == 0) {
			if (operator == 1005 || operator == 1009
					|| operator == 1006 || operator == 1002) {
				inputVoice.setDevicePropertyId(2004);
			}
			if (devValue == 5130 || devValue == 5131) {
				inputVoice.setDevicePropertyId(2003);
			}
			if (devValue == 4200 || devValue == 4202
					|| devValue == 4204 || devValue == 4207
					|| devValue == 4209) {
				inputVoice.setDevicePropertyId(2007);
			}
			if (devUnit == 6003) {
				inputVoice.setDevicePropertyId(2008);
			}
		}

		return inputVoice;
	}

	/**
	 * Casts deviceState directly, so it must be the microwave state type. An unmatched operator or
	 * value leaves the state as it was, but a frame is still built and returned.
	 */
	@Override
	public byte[] encodeCommand(VoiceRequest inputVoice, DataDeviceState deviceState, String spokenVoice) {

		final int operator = inputVoice.getDeviceOperatorId();
		final int propertyID = inputVoice.getDevicePropertyId();
		final int value = inputVoice.getValue();
		final int devValue = inputVoice.getDeviceValueId();
		final int devUnit = inputVoice.getDeviceUnitId();

		if (propertyID == 2004) {
			if (operator == 1005) {
				((MideaMicrowaveOvenState) deviceState).setWorkStatus((byte) 1);
			} else if (operator == 1009) {
				((MideaMicrowaveOvenState) deviceState).setWorkStatus((byte) 2);
			} else if (operator == 1006) {
				((MideaMicrowaveOvenState) deviceState).setWorkStatus((byte) 3);
			} else if (operator == 1002) {
				((MideaMicrowaveOvenState) deviceState).setWorkStatus((byte) 4);
			}
		} else if (propertyID == 2003) {
			if (devValue == 5130) {
				((MideaMicrowaveOvenState) deviceState).setMode((byte) 1);
			} else if (devValue == 5131) {
				((MideaMicrowaveOvenState) deviceState).setMode((byte) 2);
			}
		} else if (propertyID == 2007) {
			// Power-level value ids map to gear codes as devValue minus 4199, so 4200 gives 1 and
			// 4207 gives 8.
			if (devValue == 4200) {
				((MideaMicrowaveOvenState) deviceState).setGear((byte) 1);
			} else if (devValue == 4202) {
				((MideaMicrowaveOvenState) deviceState).setGear((byte) 3);
			} else if (devValue == 4204) {
				((MideaMicrowaveOvenState) deviceState).setGear((byte) 5);
			} else if (devValue == 4207) {
				((MideaMicrowaveOvenState) deviceState).setGear((byte) 8);
			} else if (devValue == 4209) {
				((MideaMicrowaveOvenState) deviceState).setGear((byte) 10);
			}
		} else if (propertyID == 2008) {
			// Only an absolute set (operator 1100) with unit 6003 writes the time. It passes the
			// numeric value, cast to a byte, as the first argument and 0 as the second.
			if (operator == 1100) {
				if (devUnit == 6003) {
					((MideaMicrowaveOvenState) deviceState).setTime((byte) value, (byte) 0);
				}
			}
		}
		byte[] control = null;

		UartDataFormat uartDataFormat = new UartDataFormat();
		uartDataFormat.deviceType = -80;
		uartDataFormat.message = deviceState.getBytes();
		uartDataFormat.messageTypeCode = 2;
		control = uartDataFormat.toBytes();
		return control;
	}

	@Override
	public String buildReply(VoiceRequest inputVoice, DataDeviceState deviceState, String spokenVoice) {
		return "未实现状态播报";
	}

	@Override
	public String buildAlternateReply(VoiceRequest mVoiceCommand, DataDeviceState deviceState,
			String strNormalSpokenVoice) {
		return "未实现状态播报";
	}

}
