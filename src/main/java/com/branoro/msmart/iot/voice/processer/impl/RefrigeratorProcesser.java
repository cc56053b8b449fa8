/*
 * Turns refrigerator voice requests into device frames and spoken replies for three compartments,
 * identified by sub type ids 8001, 8002 and 8003. normalizeCommand first fills in the property id
 * (power 2004, mode 2003, set temperature 2000) and a default compartment. encodeCommand then
 * edits the shared MideaRefrigeratorState in place and wraps its whole byte image in a UART frame.
 * buildReply and buildAlternateReply read that same state object, and queryStatusText supplies the
 * per-compartment phrases that the status summary strings together.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaRefrigeratorState;
import com.branoro.msmartssk.common.net.UartDataFormat;

/**
 * 冰箱指令处理
 */
public class RefrigeratorProcesser extends AbstractVoiceProcesser {
	/**
	 * 查询命令文本
	 * subTypeId: 8001 冷藏室, 8002 冷冻室, 8003 变温室
	 */
	private String queryStatusText(DataDeviceState state, int subTypeId, int propertyId) {
		// The cast throws ClassCastException for any other state type. Every combination not
		// matched below leaves text null; for example, sub type 8003 only answers power 2004 and
		// door 2025.
		MideaRefrigeratorState refrigeratorState = (MideaRefrigeratorState) state;
		String text = null;

		switch (propertyId) {
		case 2000:// 设置温度
			if (subTypeId == 8001) {
				text = localizeFormat("refrigerator_lc_query_temp_value", refrigeratorState.getStorageTemperature());
			} else if (subTypeId == 8002) {
				text = localizeFormat("refrigerator_ld_query_temp_value", refrigeratorState.getFreezingTemperature());
			}
			break;
		case 2003:// 设置模式
			if (subTypeId == 8001) {
				if(refrigeratorState.getStorageMode() == 1) {
					text = localize("refrigerator_lc_query_mode_fast_cool");
				}
			} else if (subTypeId == 8002) {
				if(refrigeratorState.getFreezingMode() == 2) {
					text = localize("refrigerator_ld_query_mode_fast_freeze");
				} else if(refrigeratorState.getFreezingMode() == 4) {
					text = localize("refrigerator_ld_query_mode_intelligent");
				}
			}
			break;
		case 2004:// 电源
			if (subTypeId == 8001) {
				// Power 0 reads as on for every compartment, while the off value differs per
				// compartment: 1 for storage, 0x10 for the freezer and 0x04 for the variable
				// compartment. Any other value yields null.
				if (refrigeratorState.getStoragePower() == 0) {
					text = localize("refrigerator_query_lc_power_on");
				} else if (refrigeratorState.getStoragePower() == 1) {
					text = localize("refrigerator_query_lc_power_off");
				}
			} else if (subTypeId == 8002) {
				if (refrigeratorState.getFreezingPower() == 0) {
					text = localize("refrigerator_query_ld_power_on");
				} else if (refrigeratorState.getFreezingPower() == 0x10) {
					text = localize("refrigerator_query_ld_power_off");
				}
			} else if (subTypeId == 8003) {
				if (refrigeratorState.getVariablePower() == 0) {
					text = localize("refrigerator_query_bw_power_on");
				} else if (refrigeratorState.getVariablePower() == 0x04) {
					text = localize("refrigerator_query_bw_power_off");
				}
			}
			break;
		case 2016: // 当前温度
			if (subTypeId == 8001) {
				text = localizeFormat("refrigerator_lc_query_cur_temp_value", refrigeratorState.getStorageCurTemp());
			} else if (subTypeId == 8002) {
				text = localizeFormat("refrigerator_ld_query_cur_temp_value", refrigeratorState.getFreezingCurTemp());
			}
			break;
		case 2025: // 门状态
			if (subTypeId == 8001) {
				// Each compartment reports an open door with its own value (1, 2 or 4) and a
				// closed door with 0.
				if(refrigeratorState.getStorgeDoorStatus() == 1) {
					text = localize("refrigerator_lc_query_door_on");
				} else if(refrigeratorState.getStorgeDoorStatus() == 0) {
					text = localize("refrigerator_lc_query_door_off");
				}		
			} else if (subTypeId == 8002) {
				if(refrigeratorState.getFreezingDoorStatus() == 2) {
					text = localize("refrigerator_ld_query_door_on");
				} else if(refrigeratorState.getFreezingDoorStatus() == 0) {
					text = localize("refrigerator_ld_query_door_off");
				}
			} else if (subTypeId == 8003) {
				if(refrigeratorState.getVariableDoorStatus() == 4) {
					text = localize("refrigerator_bw_query_door_on");
				} else if(refrigeratorState.getVariableDoorStatus() == 0) {
					text = localize("refrigerator_bw_query_door_off");
				}
			}
			break;
		}

		return text;
	}

	@Override
	public VoiceRequest normalizeCommand(VoiceRequest request) {
		// The sub type is captured before any setter runs, so all three blocks below test the sub
		// type as received, not one that an earlier block filled in.
		int costTypeId = request.getDeviceSubTypeId();
		int costValueId = request.getDeviceValueId();
		int costUnitId = request.getDeviceUnitId();
		int costOperatorId = request.getDeviceOperatorId();
		int property = request.getDevicePropertyId();

		// 开关处理
		if (costOperatorId == 1001 || costOperatorId == 1002
				|| costOperatorId == 1008) {
			if (costTypeId == 0) {// 默认为保鲜腔
				request.setDeviceSubTypeId(8001);
			}
			request.setDevicePropertyId(2004); // 电源
		}

		// 模式处理
		if(costValueId == 5081
				|| costValueId == 5082 
				|| costValueId == 5084
				|| costValueId == 5083
				|| costValueId == 5087
				|| costValueId == 5085
				|| costValueId == 5088
				|| costValueId == 5086) { // 快速制冷或速冻
			if (costTypeId == 0) {
				request.setDeviceSubTypeId(8001);
			}
			request.setDevicePropertyId(2003); // 模式
		}
			
		

		if (costUnitId == 6000) {
			if (costTypeId == 0) {
				request.setDeviceSubTypeId(8001);
			}
			request.setDevicePropertyId(2000); // 设置温度
		}

		// 速冻模式或者智能模式需要更长时间处理
		if(costValueId == 5084) {
			request.setSkipTracking(true);
			request.setTimeout(1500);
		}

		return request;
	}

	@Override
	public byte[] encodeCommand(VoiceRequest request, DataDeviceState state, String userState) {
		// Null is returned without touching state when the request or a refrigerator state is
		// missing. Otherwise the passed state object itself is mutated.
		if (state == null || !(state instanceof MideaRefrigeratorState) || request == null) {
			return null;
		}

		int costOP = request.getDeviceOperatorId();
		int property = request.getDevicePropertyId();
		int subTypeId = request.getDeviceSubTypeId();
		int duration = request.getValue();
		int costValue = request.getDeviceValueId();
		int costUnitId = request.getDeviceUnitId();

		switch (property) {
		case 2004:// 电源
			// Operator 1001 writes 0 (read back as on), and 1002/1008 write 1 or 0x04 (read back
			// as off). A sub type other than 8001, 8002 or 8003 falls to the storage compartment.
			// Sub type 8002 matches no branch, so the freezer power stays as it was and the
			// unchanged state is still encoded.
			if (costOP == 1001) {
				if (subTypeId == 8001) {
					((MideaRefrigeratorState) state).setStoragePower((byte) 0);
				} else if (subTypeId == 8003) {
					((MideaRefrigeratorState) state).setVariablePower((byte) 0);
				} else if (subTypeId != 8002) {
					((MideaRefrigeratorState) state).setStoragePower((byte) 0);
				}
			} 
			else if (costOP == 1002 ||
					costOP == 1008) {
				if (subTypeId == 8001) {
					((MideaRefrigeratorState) state).setStoragePower((byte) 1);
				} else if (subTypeId == 8003) {
					((MideaRefrigeratorState) state).setVariablePower((byte) 0x04);
				} else if (subTypeId != 8002) {
					((MideaRefrigeratorState) state).setStoragePower((byte) 1);
				}
			} else {
				// Any other operator aborts with null, so no frame is produced.
				return null;
			}
			break;
		case 2000:// 设置温度
			if (subTypeId == 8001) {
				// Storage power 1 reads as off, so the request is refused: a failure message is
				// queued for speech using the request's silent flag, and null is returned. The
				// freezer branch has no such check.
				if (((MideaRefrigeratorState) state).getStoragePower() == 1) { // 关机状态
					Message rsgFailMessage = Message.createOutputMessageWithMessage(localize("refrigerator_set_lc_parameter_on_power_off"));
					rsgFailMessage.setSilent(request.isSilent());
					SynthesizerManager.getInstance().enqueueMessage(rsgFailMessage);
					return null;
				}
				// Storage temperature stays within 2 to 8. With duration 0 the step is 1, so 7
				// rises to 8 while 8 is left unchanged. With a duration the whole step must fit: 5
				// plus 3 gives 8, but 6 plus 3 is ignored rather than clamped. Even when a step is
				// ignored, the frame is still built from the unchanged state.
				if (costOP == 1003) { // 调高
					if (duration == 0) {
						if (costUnitId == 6000) {
							int byteTemp = ((MideaRefrigeratorState) state).getStorageTemperature();
							if (byteTemp <= 8 - 1) {
								((MideaRefrigeratorState) state).setStorageTemperature((byte) (byteTemp + 1));
							}
						}
					} else {
						if (costUnitId == 6000) {
							byte byteTemp = ((MideaRefrigeratorState) state).getStorageTemperature();
							if (byteTemp <= 8 - duration) {
								(((MideaRefrigeratorState) state))
										.setStorageTemperature((byte) (byteTemp + duration));

							}
						}
					}
				} else if (costOP == 1004) { // 调低
					// Lowering mirrors raising against the floor of 2: 3 drops to 2, and with
					// duration 4 a value of 6 reaches 2 while 5 is left alone.
					if (duration == 0) {
						if (costUnitId == 6000) {
							int byteTemp = ((MideaRefrigeratorState) state).getStorageTemperature();
							if (byteTemp >= 2 + 1) {
								((MideaRefrigeratorState) state).setStorageTemperature((byte) (byteTemp - 1));
							}
						}
					} else {
						if (costUnitId == 6000) {
							byte byteTemp = ((MideaRefrigeratorState) state).getStorageTemperature();
							if (byteTemp >= 2 + duration) {
								(((MideaRefrigeratorState) state))
										.setStorageTemperature((byte) (byteTemp - duration));

							}
						}
					}
				} else if (costOP == 1100) { // 设置为具体温度
					// A specific target is accepted only from 2 to 8. Anything else, or a unit
					// other than 6000, leaves the temperature unchanged.
					if (costUnitId == 6000) {
						if (duration >= 2 && duration <= 8) {
							(((MideaRefrigeratorState) state))
									.setStorageTemperature((byte) duration);
						}
					}
				}
			} else if (subTypeId == 8002) {
				// The freezer range is -24 to -15. A single step raises -16 to -15. A duration
				// step must end at or below -15, so -20 plus 5 is accepted while -18 plus 5 is
				// ignored.
				if (costOP == 1003) { // 调高
					if (duration == 0) {
						if (costUnitId == 6000) {
							int byteTemp = ((MideaRefrigeratorState) state).getFreezingTemperature();
							if (byteTemp <= -15 - 1) {
								((MideaRefrigeratorState) state).setFreezingTemperature((byte) (byteTemp + 1));
							}
						}
					} else {
						if (costUnitId == 6000) {
							byte byteTemp = ((MideaRefrigeratorState) state).getFreezingTemperature();
							if (byteTemp <= -15 - duration) {
								(((MideaRefrigeratorState) state))
										.setFreezingTemperature((byte) (byteTemp + duration));

							}
						}
					}
				} else if (costOP == 1004) { // 调低
					if (duration == 0) {
						if (costUnitId == 6000) {
							int byteTemp = ((MideaRefrigeratorState) state).getFreezingTemperature();
							if (byteTemp >= -24 + 1) {
								((MideaRefrigeratorState) state).setFreezingTemperature((byte) (byteTemp - 1));
							}
						}
					} else {
						if (costUnitId == 6000) {
							byte byteTemp = ((MideaRefrigeratorState) state).getFreezingTemperature();
							// The floor of -24 written another way: -20 minus 4 gives -24 and is
							// accepted, while -19 minus 6 would give -25 and is ignored.
							if (byteTemp >= duration - 24) {
								(((MideaRefrigeratorState) state))
										.setFreezingTemperature((byte) (byteTemp - duration));

							}
						}
					}
				} else if (costOP == 1100) { // 设置为具体温度
					if (costUnitId == 6000) {
						if (duration >= -24 && duration <= -15) {
							(((MideaRefrigeratorState) state))
									.setFreezingTemperature((byte) duration);
						}
					}
				}
			}
			break;
		case 2003:// 设置模式
			// Only 5082, 5084 and 5083 map to a mode (1, 4 and 2). The other mode values that
			// normalizeCommand routes here return null. 5082 is also refused while storage power
			// reads 1, but unlike the temperature path, no failure message is spoken.
			if (costValue == 5082) {
				if(((MideaRefrigeratorState) state).getStoragePower() == 1) {
					return null;
				}
				(((MideaRefrigeratorState) state))
						.setMode((byte) 1);

			} else if (costValue == 5084) {
				(((MideaRefrigeratorState) state))
						.setMode((byte) 4);
			} else if (costValue == 5083) {
				(((MideaRefrigeratorState) state)).setMode((byte) 2);
			} else {
				return null;
			}
			break;
		default:
			break;
		}
		// Reached for every accepted request, including ones whose range checks left state
		// unchanged and unknown properties from the default branch. The body is the state's full
		// byte image, not just the changed field, with device type -54 and message type code 2.
		UartDataFormat uartData = new UartDataFormat();
		uartData.deviceType = -54;
		uartData.message = state.getBytes();
		uartData.messageTypeCode = 2;
		return uartData.toBytes();
	}

	@Override
	public String buildReply(VoiceRequest request, DataDeviceState state,
			String deviceName) {
		// The reply is read from the values now held in state for the request's property and
		// compartment, not from the request. Any unmatched value leaves reply null.
		String reply = null;
		MideaRefrigeratorState refrigeratorState = (MideaRefrigeratorState) state;
		int subTypeId = request.getDeviceSubTypeId();

		switch (request.getDevicePropertyId()) {
		case 2004:// 电源
			if (subTypeId == 8001) {
				if (refrigeratorState.getStoragePower() == 0) {
					reply = localizeFormat("refrigerator_set_lc_power_on", deviceName);
				} else if (refrigeratorState.getStoragePower() == 1) {
					reply = localizeFormat("refrigerator_set_lc_power_off", deviceName);
				}
			} else if (subTypeId == 8002) {
				if (refrigeratorState.getFreezingPower() == 0) {
					reply = localizeFormat("refrigerator_set_ld_power_on", deviceName);
				} else if (refrigeratorState.getFreezingPower() == 0x10) {
					reply = localizeFormat("refrigerator_set_ld_power_off", deviceName);
				}
			} else if (subTypeId == 8003) {
				if (refrigeratorState.getVariablePower() == 0) {
					reply = localizeFormat("refrigerator_set_bw_power_on", deviceName);
				} else if (refrigeratorState.getVariablePower() == 0x04) {
					reply = localizeFormat("refrigerator_set_bw_power_off", deviceName);
				}
			}
			break;
		case 2000:// 设置温度
			if (subTypeId == 8001) {
				reply = localizeFormat("refrigerator_lc_set_temp_value", deviceName, refrigeratorState.getStorageTemperature());
			} else if (subTypeId == 8002) {
				reply = localizeFormat("refrigerator_ld_set_temp_value", deviceName, refrigeratorState.getFreezingTemperature());
			} 
			break;
		case 2003:// 设置模式
			if (subTypeId == 8001) {
				if(refrigeratorState.getStorageMode() == 1) {
					reply = localizeFormat("refrigerator_lc_set_mode_fast_cool", deviceName);
				}
			} else if (subTypeId == 8002) {
				if(refrigeratorState.getFreezingMode() == 2) {
					reply = localizeFormat("refrigerator_ld_set_mode_fast_freeze", deviceName);
				} else if(refrigeratorState.getFreezingMode() == 4) {
					reply = localizeFormat("refrigerator_ld_set_mode_intelligent", deviceName);
				}
			}
			break;
		// Current temperature and door replies reuse the query message keys without the device
		// name, so they read the same as the status summary.
		case 2016: // 当前温度
			if (subTypeId == 8001) {
				reply = localizeFormat("refrigerator_lc_query_cur_temp_value", refrigeratorState.getStorageCurTemp());
			} else if (subTypeId == 8002) {
				reply = localizeFormat("refrigerator_ld_query_cur_temp_value", refrigeratorState.getFreezingCurTemp());
			}
			break;
		case 2025: // 门状态
			if (subTypeId == 8001) {
				if(refrigeratorState.getStorgeDoorStatus() == 1) {
					reply = localize("refrigerator_lc_query_door_on");
				} else if(refrigeratorState.getStorgeDoorStatus() == 0) {
					reply = localize("refrigerator_lc_query_door_off");
				}		
			} else if (subTypeId == 8002) {
				if(refrigeratorState.getFreezingDoorStatus() == 2) {
					reply = localize("refrigerator_ld_query_door_on");
				} else if(refrigeratorState.getFreezingDoorStatus() == 0) {
					reply = localize("refrigerator_ld_query_door_off");
				}
			} else if (subTypeId == 8003) {
				if(refrigeratorState.getVariableDoorStatus() == 4) {
					reply = localize("refrigerator_bw_query_door_on");
				} else if(refrigeratorState.getVariableDoorStatus() == 0) {
					reply = localize("refrigerator_bw_query_door_off");
				}
			}
			break;
		}
		return reply;
	}

	@Override
	public String buildAlternateReply(VoiceRequest request,
			DataDeviceState state, String deviceName) {
		MideaRefrigeratorState refrigeratorState = (MideaRefrigeratorState) state;
		int property = request.getDevicePropertyId();
		int subTypeId = request.getDeviceSubTypeId();
		StringBuilder sb = new StringBuilder();
		sb.append(deviceName);
		// Property 0 builds a full summary. It starts with the power phrase of all three
		// compartments, then adds mode, set temperature, current temperature and door for each
		// compartment whose power value is 0. Each phrase is followed by a comma, so the text ends
		// with one. For 8003 only the door phrase can appear, since queryStatusText has no mode or
		// temperature case for it.
		if (property == 0) {
			String powerDesc = queryStatusText(state, 8001, 2004);
			if (powerDesc != null) {
				sb.append(powerDesc).append(",");
			}
			powerDesc = queryStatusText(state, 8002, 2004);
			if (powerDesc != null) {
				sb.append(powerDesc).append(",");
			}
			powerDesc = queryStatusText(state, 8003, 2004);
			if (powerDesc != null) {
				sb.append(powerDesc).append(",");
			}
			if (refrigeratorState.getStoragePower() == 0) {
				String modeDesc = queryStatusText(state, 8001, 2003);
				if (modeDesc != null) {
					sb.append(modeDesc).append(",");
				}
				String tempDesc = queryStatusText(state, 8001, 2000);
				if (tempDesc != null) {
					sb.append(tempDesc).append(",");
				}
				String curTempDesc = queryStatusText(state, 8001, 2016);
				if (curTempDesc != null) {
					sb.append(curTempDesc).append(",");
				}
				String doorDesc = queryStatusText(state, 8001, 2025);
				if (doorDesc != null) {
					sb.append(doorDesc).append(",");
				}
			} 
			if (refrigeratorState.getFreezingPower() == 0){
				String modeDesc = queryStatusText(state, 8002, 2003);
				if (modeDesc != null) {
					sb.append(modeDesc).append(",");
				}
				String tempDesc = queryStatusText(state, 8002, 2000);
				if (tempDesc != null) {
					sb.append(tempDesc).append(",");
				}
				String curTempDesc = queryStatusText(state, 8002, 2016);
				if (curTempDesc != null) {
					sb.append(curTempDesc).append(",");
				}
				String doorDesc = queryStatusText(state, 8002, 2025);
				if (doorDesc != null) {
					sb.append(doorDesc).append(",");
				}
			} 
			if (refrigeratorState.getVariablePower() == 0) {
				String modeDesc = queryStatusText(state, 8003, 2003);
				if (modeDesc != null) {
					sb.append(modeDesc).append(",");
				}
				String tempDesc = queryStatusText(state, 8003, 2000);
				if (tempDesc != null) {
					sb.append(tempDesc).append(",");
				}
				String curTempDesc = queryStatusText(state, 8003, 2016);
				if (curTempDesc != null) {
					sb.append(curTempDesc).append(",");
				}
				String doorDesc = queryStatusText(state, 8003, 2025);
				if (doorDesc != null) {
					sb.append(doorDesc).append(",");
				}
			}
		} else {
			// Any other property produces one phrase for the requested compartment; if it matches
			// nothing, only deviceName is returned.
			String desc = queryStatusText(state, subTypeId, property);
			if (desc != null) {
				sb.append(desc);
			}
		}
		return sb.toString();
	}

}
