/*
 * Turns a voice request for an air-conditioner fan into a UART frame. normalizeCommand first sets
 * the request's property id from its operator and value ids. encodeCommand then switches on that
 * property, changes the MideaAirConditionerFansState in place and serializes the whole state. Both
 * reply builders return null.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerFansState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class AirConditionerFanProcesser extends AbstractVoiceProcesser {
	
	@Override
	public VoiceRequest normalizeCommand(VoiceRequest voiceRequest) {
		
		int operatorId = voiceRequest.getDeviceOperatorId(); // 操作
		int valueId = voiceRequest.getDeviceValueId(); // 值

		// The checks run in order and later ones overwrite earlier ones. For example, operator
		// 1001 with value 3000 first gets 2004 here, then 2001 at the fan-speed check.
		if(operatorId == 1001 || 
				operatorId == 1002) { 
			voiceRequest.setDevicePropertyId(2004); // 开关
		}
	
		if(valueId == 5015 || 
				valueId == 5020 || 
				valueId == 5000 || 
				valueId == 5001) {
			voiceRequest.setDevicePropertyId(2003); // 模式
		}
		
		if(operatorId == 1100 || 
				operatorId == 1001) {
			if(valueId == 3000 || 
					valueId == 3001 || 
					valueId == 3002) {
				voiceRequest.setDevicePropertyId(2001); // 风速
			}
		}

		if(operatorId == 1003 || 
				operatorId == 1004) {
			voiceRequest.setDevicePropertyId(2001); // 风速
		}
		// If no rule matched, the property id keeps whatever value the request already had.
		return voiceRequest;
	}
	
	@Override
	public byte[] encodeCommand(VoiceRequest voiceRequest, DataDeviceState deviceState, String arbitrato) {
		byte[] bytes = null;
		MideaAirConditionerFansState newDeviceState = null;
		if(deviceState instanceof MideaAirConditionerFansState) {
			newDeviceState = ((MideaAirConditionerFansState) deviceState);
		}
		// Any other state type, or a null request, returns null without encoding anything.
		if(newDeviceState == null || voiceRequest == null) {
			return bytes;
		}

		int propertyId = voiceRequest.getDevicePropertyId();
		int operatorId = voiceRequest.getDeviceOperatorId(); // 操作判断
		int valueId = voiceRequest.getDeviceValueId(); // 值判断
		// The caller's state object is changed in place before the frame is built from it.
		switch(propertyId) {
			case 2004:
				if(operatorId == 1001) { // 开启
					newDeviceState.setPower((byte) 1);
				} else if(operatorId == 1002) { // 关闭
					newDeviceState.setPower((byte) 2);
				} else {
					return null;
				}
				break;
			case 2001:
				if(operatorId == 1100 || 
						operatorId == 1001) {
					if(valueId == 3000) { // 1档
						newDeviceState.setGear((byte) 1);
					} else if(valueId == 3001) { // 2档
						newDeviceState.setGear((byte) 2);
					} else if(valueId == 3002) { // 3档
						// Gear values are 1, 2 and 4, so step 3 maps to 4, not 3.
						newDeviceState.setGear((byte) 4);
					} else {
						return null;
					}
				} else if(operatorId == 1003) { // 调大
					byte gear = newDeviceState.getGear();
					// Doubling steps 1 to 2 to 4; at 4 there is no higher step, so null is
					// returned.
					if(gear < 4) {
						newDeviceState.setGear((byte) (gear * 2));
					} else {
						return null;
					}
				} else if(operatorId == 1004) { // 调小
					byte gear = newDeviceState.getGear();
					// Halving steps 4 to 2 to 1; for example, gear 4 becomes 2. At 1, null is
					// returned.
					if(gear > 1) {
						newDeviceState.setGear((byte) (gear / 2));
					} else {
						return null;
					}
				} else {
					return null;
				}
				break;
			// A value id outside these three leaves the mode unchanged, but a frame is still built
			// from the current state.
			case 2003:
				if(valueId == 5015 || 
						valueId == 5020) {
					newDeviceState.setMode((byte) 1);
				} else if(valueId == 5000) {
					newDeviceState.setMode((byte) 32);
				} else if(valueId == 5001) {
					newDeviceState.setMode((byte) 16);
				}
				break;
			// An unknown property also falls through and encodes the unchanged state.
			default:
				break;
		}
		// The payload is the full serialized state, not just the changed field.
		UartDataFormat uartDataFormat = new UartDataFormat();
		uartDataFormat.deviceType = -2;
		uartDataFormat.message = newDeviceState.getBytes();
		uartDataFormat.messageTypeCode = 2;
		bytes = uartDataFormat.toBytes();
		
		return bytes;
	}

	@Override
	public String buildReply(VoiceRequest voiceRequest, DataDeviceState deviceState, String replyValue) {
		return null;
	}

	@Override
	public String buildAlternateReply(VoiceRequest voiceRequest, DataDeviceState deviceState, String replyValue) {
		return null;
	}
}
