/*
 * Handles dishwasher voice requests. normalizeCommand sets the property id from operator and value
 * ids, and encodeCommand writes power, program, work status or child lock into the shared
 * MideaDishWasherState and frames the whole state for the UART link. buildReply confirms the
 * resulting setting, and buildAlternateReply answers status queries by joining phrases from
 * queryStateText. The reply methods read the same state object that encodeCommand changes, so they
 * describe whatever that object now holds.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaDishWasherState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class DishWasherStateProcesser extends AbstractVoiceProcesser {

	@Override
	public VoiceRequest normalizeCommand(VoiceRequest request) {
		// Unlike the purifier, this overwrites the property even when the request already names
		// one. Later checks override earlier ones, so operator 1001 with value 5102 ends up as
		// property 2003.
		final int valueId = request.getDeviceValueId(), operatorId = request.getDeviceOperatorId();
		if (operatorId == 1001 || operatorId == 1002) // 开关机
			request.setDevicePropertyId(2004);
		if (operatorId == 1006 || operatorId == 1008
				|| operatorId == 1007 || operatorId == 1010) // 洗碗控制
			request.setDevicePropertyId(2011);
		if (valueId == 5100 || valueId == 5101 || valueId == 5102
				|| valueId == 5103 || valueId == 5104 || valueId == 5105
				|| valueId == 5106 || valueId == 5107 || valueId == 5108) // 模式
			request.setDevicePropertyId(2003);
		// Properties 2012 and 2013 have no case in encodeCommand, which returns null for them.
		if(valueId == 5119 || valueId == 5120)
			request.setDevicePropertyId(2012);
		if(valueId == 5121 || valueId == 5122 || valueId == 5123)
			request.setDevicePropertyId(2013);
		// encodeCommand maps 1020 to locked and 1021 to unlocked.
		if(valueId == 1021 || valueId == 1020) // 儿童锁
			request.setDevicePropertyId(2006);
		return request;
	}

	@Override
	public String buildReply(VoiceRequest request,DataDeviceState deviceState, String wrapper) {
		MideaDishWasherState state = (MideaDishWasherState)deviceState;
		String msg = null;
		final int propertyId = request.getDevicePropertyId();
		switch (propertyId) {
			case 2004:{ // 开关机
				if (state.getPower() == 1)
					msg = localizeFormat("dish_washer_power_set_on", wrapper);
				else if (state.getPower() == 0)
					msg = localizeFormat("dish_washer_power_set_off", wrapper);
				break;
			}
			case 2003: { // 模式
				// Program values 2 to 8 are the ones encodeCommand writes for value ids 5102 to
				// 5108; any other program yields null.
				if(state.getProgram() == 2)
					msg = localizeFormat("dish_washer_mode_set_strengthen_wash", wrapper);
				else if(state.getProgram() == 3)
					msg = localizeFormat("dish_washer_mode_set_standard_wash", wrapper);
				else if(state.getProgram() == 4)
					msg = localizeFormat("dish_washer_mode_set_eco_wash", wrapper);
				else if(state.getProgram() == 5)
					msg = localizeFormat("dish_washer_mode_set_glass_wash", wrapper);
				else if(state.getProgram() == 6)
					msg = localizeFormat("dish_washer_mode_set_ninety_wash", wrapper);
				else if(state.getProgram() == 7)
					msg = localizeFormat("dish_washer_mode_set_fast_wash", wrapper);
				else if(state.getProgram() == 8)
					msg = localizeFormat("dish_washer_mode_set_preshoot_wash", wrapper);
				break;
			}
			case 2011:{ // 洗碗控制
				// Work status 0 is pause, 1 is start and 2 is stop. This matches encodeCommand,
				// which maps 1006 to 0, 1007 or 1010 to 1, and 1008 to 2.
				if(state.getWorkStatus() == 1)
					msg = localizeFormat("dish_washer_work_status_set_start", wrapper);
				else if(state.getWorkStatus() == 0)
					msg = localizeFormat("dish_washer_work_status_set_pause", wrapper);
				else if(state.getWorkStatus() == 2)
					msg = localizeFormat("dish_washer_work_status_set_stop", wrapper);
				break;
			}
			case 2006:{ // 儿童锁
				if(state.getLock() == 1)
					msg = localizeFormat("dish_washer_childlock_set_lock_on", wrapper);
				else if(state.getLock() == 0)
					msg = localizeFormat("dish_washer_childlock_set_lock_off", wrapper);
				break;
			}
			default:
				break;
		}

		return msg;
	}

	/**
	 * Returns one query phrase, or null for an unsupported property or an unrecognized stored
	 * value; a non-dishwasher state throws ClassCastException.
	 */
	public String queryStateText(DataDeviceState deviceState, int propertyId) {
		String txt = null;
		MideaDishWasherState state = (MideaDishWasherState)deviceState;
		switch (propertyId) {
			case 2004:{ // 开关机
				if (state.getPower() == 1)
					txt = localize("dish_washer_power_query_on");
				else if (state.getPower() == 0)
					txt = localize("dish_washer_power_query_off");
				break;
			}
			case 2003: { // 模式
				if(state.getProgram() == 2)
					txt = localize("dish_washer_mode_query_strengthen_wash");
				else if(state.getProgram() == 3)
					txt = localize("dish_washer_mode_query_standard_wash");
				else if(state.getProgram() == 4)
					txt = localize("dish_washer_mode_query_eco_wash");
				else if(state.getProgram() == 5)
					txt = localize("dish_washer_mode_query_glass_wash");
				else if(state.getProgram() == 6)
					txt = localize("dish_washer_mode_query_ninety_wash");
				else if(state.getProgram() == 7)
					txt = localize("dish_washer_mode_query_fast_wash");
				else if(state.getProgram() == 8)
					txt = localize("dish_washer_mode_query_preshoot_wash");
				break;
			}
			case 2006:{ // 儿童锁
				if(state.getLock() == 1)
					txt = localize("dish_washer_childlock_query_lock_on");
				else if(state.getLock() == 0)
					txt = localize("dish_washer_childlock_query_lock_off");
				break;
			}
			case 2027: { // 剩余时间
				int minutes = state.getLeftMinutes();
				// A negative reading is shifted by 256 so that it is spoken as a value from 0 to
				// 255; for example, -56 becomes 200 minutes.
				if(minutes < 0) minutes = 256 + minutes;
				txt = localizeFormat("dish_washer_time_query_leftminutes", minutes);
				break;
			}
			case 2029: { // 运行状态
				// Running state 1 is running, 2 is paused, 3 is standby and 4 is error; any other
				// value gives null.
				if(state.getRunningState() == 3)
					txt = localize("dish_washer_running_status_query_standby");
				else if(state.getRunningState() == 1)
					txt = localize("dish_washer_running_status_query_running");
				else if(state.getRunningState() == 2)
					txt = localize("dish_washer_running_status_query_pause");
				else if(state.getRunningState() == 4)
					txt = localize("dish_washer_running_status_query_error");
				break;
			}
			default:
				break;
		}

		return txt;
	}

	@Override
	public byte[] encodeCommand(VoiceRequest request,DataDeviceState deviceState, String wrapper) {
		byte[] datas = null;
		// There is no power-off gate here, and each unmatched command returns null without calling
		// sendCommandInvalid.
		if (deviceState != null && deviceState instanceof MideaDishWasherState && request != null) {
			final int propertyId = request.getDevicePropertyId(), operatorId = request.getDeviceOperatorId(), valueId = request.getDeviceValueId();
			MideaDishWasherState state = (MideaDishWasherState) deviceState;
			switch (propertyId) {
				case 2004:{ // 开关机
					if (operatorId == 1001)
						state.setPower((byte) 1);
					else if (operatorId == 1002)
						state.setPower((byte) 0);
					else return datas;

					break;
				}
				case 2003: { // 模式
					// The program number is the value id minus 5100 (5102 gives 2, 5108 gives 8).
					// Values 5100 and 5101 reach this case from normalizeCommand but match no
					// branch.
					if(valueId == 5102)
						state.setProgram((byte) 2);
					else if(valueId == 5103)
						state.setProgram((byte) 3);
					else if(valueId == 5104)
						state.setProgram((byte) 4);
					else if(valueId == 5105)
						state.setProgram((byte) 5);
					else if(valueId == 5106)
						state.setProgram((byte) 6);
					else if(valueId == 5107)
						state.setProgram((byte) 7);
					else if(valueId == 5108)
						state.setProgram((byte) 8);
					else return datas;
					break;
				}
				case 2011:{ // 洗碗控制
					if(operatorId == 1006)
						state.setWorkStatus((byte) 0);
					else if(operatorId == 1008)
						state.setWorkStatus((byte) 2);
					else if(operatorId == 1007 || operatorId == 1010)
						state.setWorkStatus((byte) 1);
					else return datas;
					break;
				}
				case 2006:{ // 儿童锁
					if(valueId == 1020)
						state.setLock((byte) 1);
					else if(valueId == 1021)
						state.setLock((byte) 0);
					else return datas;
					break;
				}
				default:
					return datas;
			}

			// The full state snapshot is framed with deviceType -31 and messageTypeCode 2.
			UartDataFormat udf = new UartDataFormat();
			udf.message = state.getBytes();
			udf.messageTypeCode = 2;
			udf.deviceType = -31;
			datas = udf.toBytes();
		}
		return datas;
	}

	@Override
	public String buildAlternateReply(VoiceRequest request, DataDeviceState deviceState, String wrapper) {
		final int propertyId = request.getDevicePropertyId();
		final StringBuilder msg = new StringBuilder();
		msg.append(wrapper);
		// Property 0 is a general query: power is always spoken, and when power is 1 it is
		// followed by mode, running state, child lock and remaining time, separated by commas.
		if (propertyId == 0) {
			if (((MideaDishWasherState) deviceState).getPower() != 1){ // 未开机
				msg.append(queryStateText(deviceState, 2004));
			} else{	// 开机
				msg.append(queryStateText(deviceState, 2004));
				msg.append(",");
				String tmpText = queryStateText(deviceState, 2003);
				if (tmpText != null)
					msg.append(tmpText).append(",");
				tmpText = queryStateText(deviceState, 2029);
				if(tmpText != null)
					msg.append(tmpText).append(",");
				tmpText = queryStateText(deviceState, 2006);
				if(tmpText != null)
					msg.append(tmpText).append(",");
				tmpText = queryStateText(deviceState, 2027);
				if(tmpText != null)
					msg.append(tmpText);
			}
		} else {
			// For a specific property, only that property's phrase follows the wrapper, and
			// nothing is added when the phrase is null.
			String tmpText = queryStateText(deviceState, propertyId);
			if (tmpText != null)
				msg.append(tmpText);
		}
		return msg.toString();
	}

}
