/*
 * Turns voice requests for a toaster-oven device into MideaTosterState changes, UART frames and
 * spoken text. normalizeCommand assigns a property id when none is given. encodeCommand edits the
 * passed state in place and returns a frame of device type 0xb4 only for work status and child
 * lock. Mode and temperature changes stay in the state object, return null and speak the
 * toster_logic_need_start_toster text. buildReply and buildAlternateReply read the state back, the
 * latter through getQueryText. Each property branch in encodeCommand also sets the state's cache
 * flag in its own way.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaTosterState;
import com.branoro.msmartssk.common.net.UartDataFormat;

/**
 * 烤箱
 */
public class TosterStateProcesser extends AbstractVoiceProcesser {
	
	/**
	 * 编码语音数据为设备执行的命令。
	 */
	@Override
	public byte[] encodeCommand(VoiceRequest inputFormat, DataDeviceState state, String dictionary) {
		// There is no null check here. A null request fails on the first getter, and a state that
		// is not a MideaTosterState fails at the cast.
		int operationType = inputFormat.getDeviceOperatorId();
		int devicePropertyId = inputFormat.getDevicePropertyId();
		int value = inputFormat.getValue();
		int unitId = inputFormat.getDeviceUnitId();
		int valueId = inputFormat.getDeviceValueId();
		MideaTosterState tosterState = (MideaTosterState)state;
		
		// While status is 7 only property 2011 passes. That branch is also the only one that can
		// write a status other than 7, so it is the only way out of power-off.
		if (tosterState.getWorkStatus() == 7 && devicePropertyId != 2011) {
			// 电源关闭时，不能设置除开关机以外的状态
			sendOutputFormat(inputFormat.isSilent(), "set_parameter_on_power_off", dictionary);
			return null;
		}
		
		if (devicePropertyId == 2011) {
			// Any nonzero operator clears the cache flag before the operator is checked, so an
			// unknown operator still leaves it false.
			if(operationType!=0)
				state.setCache(false);
			// 1005, 1001, 1008 and 1024 give status 1; 1009 and 1010 give 2; 1002 gives 7; 1022
			// gives 8. buildReply reads 1, 7, 2 and 8 as standby, power off, work and stop.
			if (operationType == 1005 ||
					operationType == 1001) {
				tosterState.setWorkStatus((byte) 1);
			} else if (operationType == 1009||
					operationType == 1010) {
				tosterState.setWorkStatus((byte) 2);
			} else if (operationType == 1002){
				tosterState.setWorkStatus((byte) 7);
			} else if (operationType == 1022) {
				tosterState.setWorkStatus((byte) 8);
			} else if (operationType == 1008||
					operationType == 1024) {
				tosterState.setWorkStatus((byte) 1);
			} else {
				this.sendCommandInvalid(inputFormat.isSilent());
				return null;
			}
		} 
		else if (devicePropertyId == 2003) {
			// 设置模式时重置为默认温度和时间
			if(valueId!=0){
				state.setCache(true);
				tosterState.setTemperature(170);
				tosterState.setTime((byte) 0, (byte) 30);
			}
			// 5071 and 5077 both give mode 1. Modes 2, 3 and 4 have no reply key, so buildReply
			// returns null for them.
			if (valueId == 5071) {
				tosterState.setMode((byte) 1);
			} else if (valueId == 5038) {
				tosterState.setMode((byte) 2);
			} else if (valueId == 5065) {
				tosterState.setMode((byte) 3);
			} else if (valueId == 5072) {
				tosterState.setMode((byte) 4);
			} else if (valueId == 5073) {
				tosterState.setMode((byte) 10);
			} else if (valueId == 5074) {
				tosterState.setMode((byte) 5);
			} else if (valueId == 5077) {
				tosterState.setMode((byte) 1);
			} else if (valueId == 5075) {
				tosterState.setMode((byte) 7);
			} else if (valueId == 5076) {
				tosterState.setMode((byte) 8);
			} else if (valueId == 5078) {
				tosterState.setMode((byte) 9);
			}else {
				this.sendCommandInvalid(inputFormat.isSilent());
				return null;
			}
			// The mode stays only in the state object; no frame is returned for it.
			this.sendOutputText(inputFormat.isSilent(), localize("toster_logic_need_start_toster"));
			return null;

		} else if (devicePropertyId == 2000) {
			// 温度调节，范围 10 到 350
			state.setCache(true);
			// Every branch needs unit 6000; with another unit nothing changes, but the same text
			// is still spoken. Operator 1003 raises the temperature by 10 when no value is given,
			// only up to 350: 340 becomes 350, and 345 stays. With a value the rise happens only
			// if the result is at most 350, so 330 plus 30 is refused.
			if (operationType == 1003) {
				if (value == 0) {
					if (unitId == 6000) {
						int currentTemperature = tosterState.getTemperature();
						if (currentTemperature <= 340) {
							tosterState.setTemperature(currentTemperature + 10);
						}
					}
				} else {
					if (unitId == 6000) {
						int currentTemperature = tosterState.getTemperature();
						if (currentTemperature <= 350 - value) {
							tosterState.setTemperature(currentTemperature + value);
						}
					}
				}
			} else if (operationType == 1004) {
				// Lowering keeps the result at 10 or more. The default step of 10 needs a current
				// value of at least 20. A value of 25 from 40 passes, because 40 is at least 35,
				// and gives 15.
				if (value == 0) {
					if (unitId == 6000) {
						int currentTemperature = tosterState.getTemperature();
						if (currentTemperature >= 20) {
							tosterState.setTemperature(currentTemperature - 10);
						}
					}
				} else {
					if (unitId == 6000) {
						int currentTemperature = tosterState.getTemperature();
						if (currentTemperature >= value + 10) {
							tosterState.setTemperature(currentTemperature - value);
						}
					}
				}
			} else if (operationType == 1100) {
				// Operator 1100 sets the exact value only within 10 to 350; 360 is dropped without
				// any message.
				if(value>0){
					if (unitId == 6000) {
						if(value>=10&&value<=350)
							tosterState.setTemperature(value);
					}
				}
			}
			this.sendOutputText(inputFormat.isSilent(), localize("toster_logic_need_start_toster"));
			return null;
		} else if (devicePropertyId == 2006) {
			// The child lock writes the work status, not a lock field: 1021 gives 10 and 1020
			// gives 5. Any other value id leaves the status as it is and still builds a frame.
			state.setCache(false);
			if (valueId == 1021) {
				tosterState.setWorkStatus((byte) 10);
			} else if (valueId == 1020) {
				tosterState.setWorkStatus((byte) 5);
			} 
		}
		else {
			this.sendCommandInvalid(inputFormat.isSilent());
			return null;
		}
		
		// The payload is the whole state, so fields changed earlier by mode or temperature
		// requests are sent along with this frame.
		UartDataFormat format = new UartDataFormat();
		format.deviceType = (byte)0xb4;
		format.message = tosterState.getBytes();
		format.messageTypeCode = (byte)0x02;
		return format.toBytes();
	}

	@Override
	public VoiceRequest normalizeCommand(VoiceRequest inputFormat) {
		// Only property id 0 is changed. Later checks overwrite earlier ones: value 5071 with unit
		// 6000 ends as 2000, and a child-lock value beats everything. Operator 1003 without unit
		// 6000 stays at 0, which encodeCommand answers as invalid.
		int operationType = inputFormat.getDeviceOperatorId();
		int devicePropertyId = inputFormat.getDevicePropertyId();
		inputFormat.getValue();
		int unitId = inputFormat.getDeviceUnitId();
		int valueId = inputFormat.getDeviceValueId();
		
		if (devicePropertyId == 0) {
			// 工作状态相关的操作
			if (operationType == 1005
				|| operationType == 1001
				|| operationType == 1009
				|| operationType == 1010
				|| operationType == 1002
				|| operationType == 1022
				|| operationType == 1008
				|| operationType == 1024
				) {
				inputFormat.setDevicePropertyId(2011);
			} 
			// 模式
			if (valueId == 5071
				|| valueId == 5038
				|| valueId == 5065
				|| valueId == 5072
				|| valueId == 5073
				|| valueId == 5074
				|| valueId == 5077
				|| valueId == 5075
				|| valueId == 5076
				|| valueId == 5078) {
				inputFormat.setDevicePropertyId(2003);
			} 
			// 温度
			if (unitId == 6000) {
				inputFormat.setDevicePropertyId(2000);
			} 
			// 童锁
			if (valueId == 1021
				|| valueId == 1020) {
				inputFormat.setDevicePropertyId(2006);
			} 
		}
		return inputFormat;
	}

	/**
	 * 查询某个属性的播报文本
	 */
	public String getQueryText(DataDeviceState state, int devicePropertyId) {
		// The work-status and mode tables match buildReply's codes. Property 2016 reports
		// getCurTemp, a different getter from the getTemperature setpoint used in buildReply.
		// Statuses 5 and 10, modes 2 to 4 and other properties give null.
		MideaTosterState tosterState = (MideaTosterState)state;
		String content = null;
		switch (devicePropertyId) {
			case 2011:
				if (tosterState.getWorkStatus() == 1) {
					content = localize("work_status_query_standby");
				} else if (tosterState.getWorkStatus() == 7) {
					content = localize("work_status_query_power_off");
				} else if (tosterState.getWorkStatus() == 2) {
					content = localize("work_status_query_work");
				} else if (tosterState.getWorkStatus() == 8) {
					content = localize("work_status_query_stop");
				}
				break;
			case 2003:
				if (tosterState.getMode() == 10) {
					content = localize("mode_query_bake");
				} else if (tosterState.getMode() == 5) {
					content = localize("mode_query_broil");
				} else if (tosterState.getMode() == 7) {
					content = localize("mode_query_rotisserie");
				} else if (tosterState.getMode() == 8) {
					content = localize("mode_query_convection");
				} else if (tosterState.getMode() == 1) {
					content = localize("mode_query_toast");
				}  else if (tosterState.getMode() == 9) {
					content = localize("mode_query_ferment");
				}  
				break;
			case 2016:
				{
					content = localizeFormat("temperature_query_now", tosterState.getCurTemp());
				}
				break;
			default:
				break;
		}	
		
		return content;
	}

	/**
	 * There is no case for 2006, so child-lock requests get null. The temperature reply shows the
	 * setpoint after any change made by encodeCommand.
	 */
	@Override
	public String buildReply(VoiceRequest inputFormat, DataDeviceState deviceData, String dictionary) {
		MideaTosterState tosterState = (MideaTosterState)deviceData;
		String content = null;
		switch(inputFormat.getDevicePropertyId()) {
		case 2011:
			if (tosterState.getWorkStatus() == 1) {
				content = localizeFormat("work_status_set_standby", dictionary);
			} else if (tosterState.getWorkStatus() == 7) {
				content = localizeFormat("work_status_set_power_off", dictionary);
			} else if (tosterState.getWorkStatus() == 2) {
				content = localizeFormat("work_status_set_work", dictionary);
			} else if (tosterState.getWorkStatus() == 8) {
				content = localizeFormat("work_status_set_stop", dictionary);
			}
			break;
		case 2003:
			if (tosterState.getMode() == 10) {
				content = localizeFormat("mode_set_bake", dictionary);
			} else if (tosterState.getMode() == 5) {
				content = localizeFormat("mode_set_broil", dictionary);
			} else if (tosterState.getMode() == 7) {
				content = localizeFormat("mode_set_rotisserie", dictionary);
			} else if (tosterState.getMode() == 8) {
				content = localizeFormat("mode_set_convection", dictionary);
			} else if (tosterState.getMode() == 1) {
				content = localizeFormat("mode_set_toast", dictionary);
			}  else if (tosterState.getMode() == 9) {
				content = localizeFormat("mode_set_ferment", dictionary);
			}  
			break;
		case 2000:
			content = localizeFormat("temperature_set_now", dictionary, tosterState.getTemperature());
			break;

		default:
			content = null;
			break;
		}
				
		return content;
	}

	/**
	 * For property 0 the output is the dictionary argument, then the mode text and a comma, the
	 * status text and a comma, then the current temperature text. A part that is null is skipped
	 * together with its comma.
	 */
	@Override
	public String buildAlternateReply(VoiceRequest inputFormat, DataDeviceState deviceData, String dictionary) {
		int devicePropertyId = inputFormat.getDevicePropertyId();
		StringBuilder sb = new StringBuilder();
		sb.append(dictionary);
		if (devicePropertyId == 0) {
			String content = getQueryText(deviceData, 2003);
			if (content != null) {
				sb.append(content).append(",");
			}
			content = getQueryText(deviceData, 2011);
			if (content != null) {
				sb.append(content).append(",");
			}
			
			content =getQueryText(deviceData, 2016);
			if (content != null) {
				sb.append(content);
			}
		} else {
			// For an unlisted property getQueryText gives null, and nothing is appended.
			String content = getQueryText(deviceData, devicePropertyId);
			if (content != null) {
				sb.append(content);
			}
		}
		
		return sb.toString();
	}

}
