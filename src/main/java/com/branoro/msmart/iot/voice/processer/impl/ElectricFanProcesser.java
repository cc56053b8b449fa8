/*
 * Handles voice requests for an electric fan. normalizeCommand fills in a missing property id,
 * encodeCommand changes the shared MideaElectricFanState in place and wraps its bytes in a UART
 * frame, and buildReply or buildAlternateReply phrase the result by reading that state back. Gear
 * values are held to minGear and maxGear, 1 to 26, both when a request is classified and when an
 * absolute gear is encoded. While the fan is off, encodeCommand refuses anything but power
 * commands.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaElectricFanState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class ElectricFanProcesser extends AbstractVoiceProcesser {
	/**
	 * Inclusive gear bounds used by classification, encoding and the set reply; changing them
	 * changes all three.
	 */
	private int minGear = 1;
	private int maxGear = 26;

	@Override
	public VoiceRequest normalizeCommand(VoiceRequest request) {
		int valueId = request.getDeviceValueId();
		int operator = request.getDeviceOperatorId();
		int unitId = request.getDeviceUnitId();
		int value = request.getValue();
		// Only requests that arrive without a property id are classified; a preset id is kept as
		// it is.
		if (request.getDevicePropertyId() == 0) {
			// 电源指令
			if (operator == 1001
					|| operator == 1002
					|| operator == 1008) {
				request.setDevicePropertyId(2004);
			}

			// wind mode
			if (valueId == 5015
					|| valueId == 5018
					|| valueId == 5016
					|| valueId == 5017
					|| valueId == 5007
					|| valueId == 3005) {
				request.setDevicePropertyId(2003);
			}

			// gear within the supported range
			if (unitId == 6001
					&& (value >= minGear && value <= maxGear)) {
				// A gear value outside 1 to 26 is not classed as a gear command, so unit 6001 with
				// value 30 keeps whatever property id was set above, or 0.
				request.setDevicePropertyId(2007);
			}

			// swing angle
			if (valueId == 4008
					|| valueId == 4009
					|| valueId == 4010
					|| valueId == 4013) {
				// The checks do not return early, so a later match overrides an earlier one.
				request.setDevicePropertyId(2002);

			}
		}
		return request;
	}

	@Override
	public byte[] encodeCommand(VoiceRequest request, DataDeviceState deviceState, String typeName) {
		byte[] cmdByte = null;
		if (deviceState != null && deviceState instanceof MideaElectricFanState && request != null) {
			int propertyId = request.getDevicePropertyId();
			int operator = request.getDeviceOperatorId();
			int valueId = request.getDeviceValueId();
			int value = request.getValue();
			// only power commands are accepted while the fan is off
			if (((MideaElectricFanState) deviceState).getPower() == 0
					&& propertyId != 2004) {
				sendOutputFormat(request.isSilent(), "set_parameter_on_power_off", typeName);
				return null;
			}
			// A property id without a case leaves the state untouched yet still produces a frame
			// from its current bytes.
			switch (propertyId) {
			case 2004:
				if (operator == 1001) {
					((MideaElectricFanState) deviceState)
							.setPower((byte) 1);
				} else if (operator == 1002
						|| operator == 1008) {
					((MideaElectricFanState) deviceState)
							.setPower((byte) 0);
				} else {
					sendCommandInvalid(request.isSilent());
					return null;
				}
				break;
			case 2003:
				// Value ids 5017 and 5007 both select mode 6; buildReply reads modes 2, 8, 4, 6
				// and 10 back as normal, comfortable, natural, sleep and mute.
				if(valueId == 5015){
					((MideaElectricFanState) deviceState).setMode((byte) 2);
				} else if(valueId == 5018){
					((MideaElectricFanState) deviceState).setMode((byte) 8);
				} else if (valueId == 5016) {
					((MideaElectricFanState) deviceState).setMode((byte) 4);
				} else if (valueId == 5017
						|| valueId == 5007) {
					((MideaElectricFanState) deviceState).setMode((byte) 6);
				} else if (valueId == 3005) {
					((MideaElectricFanState) deviceState).setMode((byte) 10);
				} else {
					sendCommandInvalid(request.isSilent());
					return null;
				}
				break;
			case 2002:
				// Swing codes 17, 33, 49 and 0 are the ones buildReply reads as the 30, 60, 90 and
				// 0 direction texts.
				if(valueId == 4008){
					((MideaElectricFanState) deviceState).setSwingAngle((byte) 17);
				} else if(valueId == 4009){
					((MideaElectricFanState) deviceState).setSwingAngle((byte) 33);
				} else if (valueId == 4010) {
					((MideaElectricFanState) deviceState).setSwingAngle((byte) 49);
				} else if (valueId == 4013) {
					((MideaElectricFanState) deviceState).setSwingAngle((byte) 0);
				} else {
					sendCommandInvalid(request.isSilent());
					return null;
				}
				break;
			case 2007:
				// An absolute set with operator 1100 or 1001 checks the range again and rejects
				// values outside it.
				if (operator == 1100 ||
						operator == 1001) {
					if(value >= minGear && value <= maxGear) {
						((MideaElectricFanState) deviceState).setGear((byte) value);
					} else {
						sendCommandInvalid(request.isSilent());
						return null;
					}
				} else if (operator == 1003) {
					// The sum is narrowed to a byte before the check; above maxGear the gear stays
					// as it was but the frame is still built, so gear 24 plus 5 gives 29 and
					// leaves 24.
					byte newValue = (byte) (((MideaElectricFanState) deviceState)
							.getGear() + value);
					if (newValue <= maxGear) {
						((MideaElectricFanState) deviceState).setGear(newValue);
					}
				} else if (operator == 1004) {
					// Going below minGear likewise keeps the gear, so gear 3 minus 5 gives -2 and
					// leaves 3, still followed by a frame.
					byte newValue = (byte) (((MideaElectricFanState) deviceState)
							.getGear() - value);
					if (newValue >= minGear) {
						((MideaElectricFanState) deviceState).setGear(newValue);
					}
				} else {
					sendCommandInvalid(request.isSilent());
					return null;
				}
				break;
			}

			UartDataFormat uartDataFormat = new UartDataFormat();
			uartDataFormat.deviceType = -6;
			uartDataFormat.message = deviceState.getBytes();
			uartDataFormat.messageTypeCode = 2;
			cmdByte = uartDataFormat.toBytes();
		} else {
			// Reached when the state is missing or not a fan state; cmdByte stays null.
			sendCommandInvalid(request.isSilent());
		}
		return cmdByte;
	}

	@Override
	public String buildReply(VoiceRequest request, DataDeviceState deviceState, String typeName) {
		String reply = null;
		MideaElectricFanState fan = (MideaElectricFanState) deviceState;
		switch (request.getDevicePropertyId()) {
		case 2004:
			if (fan.getPower() == 1) {
				reply = localizeFormat("fan_power_set_on", typeName);
			} else if (fan.getPower() == 0) {
				reply = localizeFormat("fan_power_set_off", typeName);
			}
			break;
		case 2003:
			if (fan.getMode() == 2) {
				reply = localizeFormat("fan_wind_mode_set_normal", typeName);
			} else if (fan.getMode() == 8) {
				reply = localizeFormat("fan_wind_mode_set_comfortable", typeName);
			} else if (fan.getMode() == 4) {
				reply = localizeFormat("fan_wind_mode_set_natural", typeName);
			} else if (fan.getMode() == 6) {
				reply = localizeFormat("fan_wind_mode_set_sleep", typeName);
			} else if (fan.getMode() == 10) {
				reply = localizeFormat("fan_wind_mode_set_mute", typeName);
			}
			break;
		case 2007:
			// A gear outside 1 to 26 leaves the reply null.
			if (fan.getGear() >= minGear && fan.getGear() <= maxGear) {
				reply = localizeFormat("fan_gear_set_number", typeName, fan.getGear());
			}
			break;
		case 2002:
			if (fan.getSwingAngle() == 0) {
				reply = localizeFormat("fan_wind_set_direction_0", typeName);
			} else if (fan.getSwingAngle() == 17) {
				reply = localizeFormat("fan_wind_set_direction_30", typeName);
			} else if (fan.getSwingAngle() == 33) {
				reply = localizeFormat("fan_wind_set_direction_60", typeName);
			} else if (fan.getSwingAngle() == 49) {
				reply = localizeFormat("fan_wind_set_direction_90", typeName);
			}
			break;
		}
		return reply;
	}

	@Override
	public String buildAlternateReply(VoiceRequest request, DataDeviceState deviceState, String typeName) {
		MideaElectricFanState fan = (MideaElectricFanState) deviceState;
		int propertyId = request.getDevicePropertyId();
		StringBuilder reply = new StringBuilder();
		reply.append(typeName);
		// With no property asked for, the power text comes first, and only when power is 1 are
		// mode, gear and swing added after commas.
		if (propertyId == 0) {
			String temp = describeState(deviceState, 2004);
			if (temp != null) {
				reply.append(temp);
			}
			if (fan.getPower() == 1) {
				reply.append(",");
				temp = describeState(deviceState, 2003);
				if (temp != null) {
					reply.append(temp).append(",");
				}

				temp = describeState(deviceState, 2007);
				if (temp != null) {
					reply.append(temp).append(",");
				}

				temp = describeState(deviceState, 2002);
				if (temp != null) {
					reply.append(temp);
				}
			}
		} else {
			String temp = describeState(deviceState, propertyId);
			if (temp != null) {
				reply.append(temp);
			}
		}
		return reply.toString();
	}

	private String describeState(DataDeviceState deviceState, int propertyId) {
		String reply = null;
		MideaElectricFanState fan = (MideaElectricFanState) deviceState;
		switch (propertyId) {
		case 2004:
			if (fan.getPower() == 1) {
				reply = localize("fan_power_query_on");
			} else if (fan.getPower() == 0) {
				reply = localize("fan_power_query_off");
			}
			break;
		case 2003:
			if (fan.getMode() == 2) {
				reply = localize("fan_wind_mode_query_normal");
			} else if (fan.getMode() == 8) {
				reply = localize("fan_wind_mode_query_comfortable");
			} else if (fan.getMode() == 4) {
				reply = localize("fan_wind_mode_query_natural");
			} else if (fan.getMode() == 6) {
				reply = localize("fan_wind_mode_query_sleep");
			} else if (fan.getMode() == 10) {
				reply = localize("fan_wind_mode_query_mute");
			}
			break;
		case 2007:
			// The gear is formatted without a range check, unlike in buildReply, so any stored
			// gear is spoken.
			reply = localizeFormat("fan_gear_query_number", fan.getGear());
			break;
		case 2002:
			if (fan.getSwingAngle() == 0) {
				reply = localize("fan_wind_query_direction_0");
			} else if (fan.getSwingAngle() == 17) {
				reply = localize("fan_wind_query_direction_30");
			} else if (fan.getSwingAngle() == 33) {
				reply = localize("fan_wind_query_direction_60");
			} else if (fan.getSwingAngle() == 49) {
				reply = localize("fan_wind_query_direction_90");
			}
			break;
		}
		return reply;
	}

}
