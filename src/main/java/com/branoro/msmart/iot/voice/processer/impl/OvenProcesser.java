/*
 * Handles voice control of an oven. normalizeCommand infers a missing property id, encodeCommand
 * edits the shared oven state and serializes all of it into a control frame, and both reply
 * builders return fixed text. Temperature moves in steps of 5 within 50 to 250. Time values arrive
 * in minutes and are split into hours and minutes before they are stored.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaOvenState;
import com.branoro.msmartssk.common.net.UartDataFormat;

/**
 * 蒸烤箱
 * 
 */
public class OvenProcesser extends AbstractVoiceProcesser {

	/**
	 * Acts only when the property is 0, and later checks overwrite earlier ones. Unit 6003 matches
	 * both the temperature check and the time check, so it ends on 2008; only unit 6000 ends on
	 * 2000.
	 */
	@Override
	public VoiceRequest normalizeCommand(VoiceRequest inputVoice) {
		int propertyID = inputVoice.getDevicePropertyId();
		int operator = inputVoice.getDeviceOperatorId();
		int value = inputVoice.getDeviceValueId();
		int devUnit = inputVoice.getDeviceUnitId();
		int intValue = inputVoice.getValue();

		if (propertyID == 0) {
			if (operator == 1005 || operator == 1009
					|| operator == 1006 || operator == 1002) {
				inputVoice.setDevicePropertyId(2004);
			}
			if (value == 5038 || value == 5062
					|| value == 5063 || value == 5064
					|| value == 5065 || value == 5066
					|| value == 5067 || value == 5068
					|| value == 5069) {
				inputVoice.setDevicePropertyId(2003);
			}
			// 调温
			if (devUnit == 6000 || devUnit == 6003) {
				inputVoice.setDevicePropertyId(2000);
			}
			// 设置时间
			if (devUnit == 6003) {
				inputVoice.setDevicePropertyId(2008);
			}
		}
		return inputVoice;
	}

	/**
	 * Casts deviceState directly to the oven state, so it must be one. Any unmatched branch leaves
	 * the state untouched, and a frame is still built and returned.
	 */
	@Override
	public byte[] encodeCommand(VoiceRequest inputVoice, DataDeviceState deviceState, String localizedVoiceReply) {

		int operator = inputVoice.getDeviceOperatorId();
		int propertyID = inputVoice.getDevicePropertyId();
		int devValue = inputVoice.getDeviceValueId();
		int value = inputVoice.getValue();
		int devUnit = inputVoice.getDeviceUnitId();

		// 启停控制
		if (propertyID == 2004) {
			if (operator == 1005) {
				((MideaOvenState) deviceState).setWorkStatus((byte) 1);
			} else if (operator == 1009) {
				((MideaOvenState) deviceState).setWorkStatus((byte) 2);
			} else if (operator == 1006) {
				((MideaOvenState) deviceState).setWorkStatus((byte) 3);
			} else if (operator == 1002) {
				((MideaOvenState) deviceState).setWorkStatus((byte) 4);
			}
		} else if (propertyID == 2003) {
			// Mode value ids 5038, then 5062 to 5069, become mode codes 1 to 9 in that order.
			if (devValue == 5038) {
				((MideaOvenState) deviceState).setMode((byte) 1);
			} else if (devValue == 5062) {
				((MideaOvenState) deviceState).setMode((byte) 2);
			} else if (devValue == 5063) {
				((MideaOvenState) deviceState).setMode((byte) 3);
			} else if (devValue == 5064) {
				((MideaOvenState) deviceState).setMode((byte) 4);
			} else if (devValue == 5065) {
				((MideaOvenState) deviceState).setMode((byte) 5);
			} else if (devValue == 5066) {
				((MideaOvenState) deviceState).setMode((byte) 6);
			} else if (devValue == 5067) {
				((MideaOvenState) deviceState).setMode((byte) 7);
			} else if (devValue == 5068) {
				((MideaOvenState) deviceState).setMode((byte) 8);
			} else if (devValue == 5069) {
				((MideaOvenState) deviceState).setMode((byte) 9);
			}
		} else if (propertyID == 2000) {
			if (operator == 1003) {
				// A raise with no amount adds 5 while the temperature is at most 245, so it never
				// goes past 250. A raise by a given amount applies only if the result stays at or
				// below 250; for example, 200 plus 40 gives 240.
				if (value == 0) {
					if (devUnit == 6000) {
						int temperature = ((MideaOvenState) deviceState).getTemperature();
						if (temperature <= 245) {
							((MideaOvenState) deviceState).setTemperature((byte) (temperature + 5));
						}
					}
				} else {
					if (devUnit == 6000) {
						int temperature = ((MideaOvenState) deviceState).getTemperature();
						if (temperature <= 250 - value) {
							((MideaOvenState) deviceState).setTemperature((byte) (temperature + value));
						}
					}
				}
			} else if (operator == 1004) {
				// Lowering mirrors this with a floor of 50. With no amount, it subtracts 5 from a
				// temperature of 55 or more; a given amount needs at least that amount plus 50, so
				// 100 lowered by 40 gives 60.
				if (value == 0) {
					if (devUnit == 6000) {
						int temperature = ((MideaOvenState) deviceState).getTemperature();
						if (temperature >= 55) {
							((MideaOvenState) deviceState).setTemperature((byte) (temperature - 5));
						}
					}
				} else {
					if (devUnit == 6000) {
						int temperature = ((MideaOvenState) deviceState).getTemperature();
						if (temperature >= value + 50) {
							((MideaOvenState) deviceState).setTemperature((byte) (temperature - value));
						}
					}
				}
			} else if (operator == 1100) {
				// An absolute temperature is applied only from 50 to 250 inclusive.
				if (value > 0) {
					if (devUnit == 6000) {
						if (value >= 50 && value <= 250) {
							((MideaOvenState) deviceState).setTemperature((byte) value);
						}
					}
				}
			}
		} else if (propertyID == 2008) {
			// Time is set only for a positive value in minutes (unit 6003), so 135 becomes 2 hours
			// and 15 minutes. A value of 1440 or more fails the hours check and leaves the time
			// unchanged.
			if (value > 0) {
				if (devUnit == 6003) {
					// 单位为分钟时
					int hours = value / 60;
					int mins = value % 60;
					if (mins < 0) {
						mins = 0;
					} else if (mins > 59) {
						hours = mins / 60;
						mins = mins % 60;
					}
					if (hours >= 0 && hours < 24 && mins >= 0 && mins <= 59) {
						((MideaOvenState) deviceState).setTime((byte) hours, (byte) mins);
					}
				}
			}
		}
		byte[] control = null;

		// The whole state is serialized with this file's device type and message type code 2.
		UartDataFormat uartDataFormat = new UartDataFormat();
		uartDataFormat.deviceType = -79;
		uartDataFormat.message = deviceState.getBytes();
		uartDataFormat.messageTypeCode = 2;
		control = uartDataFormat.toBytes();
		return control;
	}

	@Override
	public String buildReply(VoiceRequest inputVoice, DataDeviceState deviceState, String localizedVoiceReply) {
		return "未实现状态播报";
	}

	@Override
	public String buildAlternateReply(VoiceRequest mVoiceCommand, DataDeviceState deviceState,
			String strNormalSpokenVoice) {
		return "未实现状态播报";
	}

}
