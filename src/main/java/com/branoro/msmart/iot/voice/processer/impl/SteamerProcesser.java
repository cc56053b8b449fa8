/*
 * Turns normalized voice requests into steamer state changes and UART frames, and turns steamer
 * state into spoken replies. normalizeCommand fills in a missing property id from the operator or
 * value id. encodeCommand then edits the passed MideaSteamerState in place and serializes all of
 * it. buildReply and getQueryText test the same mode, work-status and lock codes that
 * encodeCommand writes, so they report what the state currently holds. buildAlternateReply builds
 * query answers from getQueryText and lists every property when the property id is 0.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaSteamerState;
import com.branoro.msmartssk.common.net.UartDataFormat;

/**
 * 蒸箱的语音处理。
 */
public class SteamerProcesser extends AbstractVoiceProcesser {

	/**
	 * Returns null whenever no frame should be sent: a null request, a state that is not a
	 * MideaSteamerState, a refusal while powered off, or an unrecognised operator or value id.
	 * Every case except the first also speaks feedback. Otherwise the state object itself is
	 * changed before it is serialized, so callers holding it see the new values.
	 */
	@Override
	public byte[] encodeCommand(VoiceRequest request, DataDeviceState deviceState, String dictionary) {
		byte[] bytes = null;
		// This early return speaks nothing; the caller only gets null.
		if (deviceState == null || !(deviceState instanceof MideaSteamerState) || request == null)
			return bytes;

		int propertyId = request.getDevicePropertyId();
		int operatorId = request.getDeviceOperatorId();
		int valueId = request.getDeviceValueId();
		MideaSteamerState steamerState = (MideaSteamerState) deviceState;
		
		// Status 7 is the powered-off state, as the power reply keys show. While in it only
		// property 2004 passes, so even a request still at property 0 is refused here.
		if (steamerState.getWorkStatus() == 7 
				&& propertyId != 2004) {
			// 电源关闭时，不能设置除开关机以外的状态
			Message message = Message.createOutputMessageWithKey("set_parameter_on_power_off", dictionary);
			message.setSilent(request.isSilent());
			// The message goes to the synthesizer singleton's queue and keeps the request's silent
			// flag.
			SynthesizerManager.getInstance().enqueueMessage(message);
			return bytes;
		}

		switch (propertyId) {
		case 2003:
			// 模式
			if (valueId == 5302) {
				steamerState.setMode((byte) 3);
			} else if (valueId == 5303) {
				steamerState.setMode((byte) 4);
			} else if (valueId == 5304) {
				steamerState.setMode((byte) 5);
			} else if (valueId == 5305) {
				steamerState.setMode((byte) 6);
			} else if (valueId == 5306) {
				steamerState.setMode((byte) 9);
			} else if (valueId == 5307) {
				steamerState.setMode((byte) 10);
			} else {
				this.sendCommandInvalid(request.isSilent());
				return bytes;
			}
			break;
		case 2004:
			// 电源
			if (operatorId == 1001) {
				steamerState.setWorkStatus((byte) 1);
			} else if (operatorId == 1002) {
				steamerState.setWorkStatus((byte) 7);
			} else {
				this.sendCommandInvalid(request.isSilent());
				return bytes;
			}
			break;
		case 2011:
			// 工作状态
			if (operatorId == 1007 || operatorId == 1009) {
				steamerState.setWorkStatus((byte) 2);
			} else if (operatorId == 1006) {
				steamerState.setWorkStatus((byte) 3);
			} else if (operatorId == 1024) {
				steamerState.setWorkStatus((byte) 1);
			} else {
				this.sendCommandInvalid(request.isSilent());
				return bytes;
			}
			break;
		case 2006:
			// 童锁，工作中不能设置
			if (steamerState.getWorkStatus() == 2) {
				this.sendOutputText(request.isSilent(),
						localizeFormat("steamer_logic_lock_on_work_start_error", dictionary));
				return null;
			}
			// Only value 1021 gives lock byte 16; every other value id, including 1020 and 0,
			// gives 80.
			if (valueId == 1021) {
				steamerState.setLock((byte) 16);
			} else {
				steamerState.setLock((byte) 80);
			}
			break;
		}

		// Property ids the switch does not match reach this point with the state unchanged and
		// still produce a frame. The frame has device type 0xb2, message type 2 and the whole
		// state as payload, so every field is resent.
		UartDataFormat format = new UartDataFormat();
		format.deviceType = (byte) 0xb2;
		format.messageTypeCode = 2;
		format.message = steamerState.getBytes();
		bytes = format.toBytes();
		return bytes;
	}

	/**
	 * Picks the confirmation text from the state's current fields, not from the request's ids. It
	 * yields null for an unlisted property or an unmatched value, and for an unmatched mode it
	 * also speaks the invalid-command message.
	 */
	@Override
	public String buildReply(VoiceRequest request, DataDeviceState deviceData, String dictionary) {
		String content = null;
		int propertyId = request.getDevicePropertyId();
		MideaSteamerState steamerState = (MideaSteamerState) deviceData;
		switch (propertyId) {
		case 2003:
			if (steamerState.getMode() == 3) {
				content = localizeFormat("steamer_mode_set_steam_fish", dictionary);
			} else if (steamerState.getMode() == 4) {
				content = localizeFormat("steamer_mode_set_steam_meat", dictionary);
			} else if (steamerState.getMode() == 5) {
				content = localizeFormat("steamer_mode_set_steam_egg", dictionary);
			} else if (steamerState.getMode() == 6) {
				content = localizeFormat("steamer_mode_set_steam_seafood", dictionary);
			} else if (steamerState.getMode() == 9) {
				content = localizeFormat("steamer_mode_set_steam_sweet_potato", dictionary);
			} else if (steamerState.getMode() == 10) {
				content = localizeFormat("steamer_mode_set_steam_rice", dictionary);
			} else {
				this.sendCommandInvalid(request.isSilent());
			}
			break;
		case 2004:
			if (steamerState.getWorkStatus() == 1) {
				content = localizeFormat("steamer_power_set_on", dictionary);
			} else if (steamerState.getWorkStatus() == 7) {
				content = localizeFormat("steamer_power_set_off", dictionary);
			}
			break;
		case 2006:
			if (steamerState.getLock() == 80) {
				content = localizeFormat("steamer_childlock_set_lock_on", dictionary);
			} else if (steamerState.getLock() == 16) {
				content = localizeFormat("steamer_childlock_set_lock_off", dictionary);
			}
			break;
		case 2011:
			if (steamerState.getWorkStatus() == 2) {
				content = localizeFormat("steamer_work_status_set_start", dictionary);
			} else if (steamerState.getWorkStatus() == 3) {
				content = localizeFormat("steamer_work_status_set_pause", dictionary);
			} else if (steamerState.getWorkStatus() == 1) {
				content = localizeFormat("steamer_work_status_set_cancel", dictionary);
			}
			break;
		default:
			content = null;
			break;
		}
		return content;
	}

	/**
	 * 查询某个属性的播报文本
	 */
	private String getQueryText(DataDeviceState deviceState, int propertyId) {
		// Uses the same code tables as buildReply but with the query keys through localize,
		// without the dictionary. It yields null when a value has no key.
		MideaSteamerState steamerState = (MideaSteamerState) deviceState;
		String content = null;
		switch (propertyId) {
		case 2003:
			if (steamerState.getMode() == 3) {
				content = localize("steamer_mode_query_steam_fish");
			} else if (steamerState.getMode() == 4) {
				content = localize("steamer_mode_query_steam_meat");
			} else if (steamerState.getMode() == 5) {
				content = localize("steamer_mode_query_steam_egg");
			} else if (steamerState.getMode() == 6) {
				content = localize("steamer_mode_query_steam_seafood");
			} else if (steamerState.getMode() == 9) {
				content = localize("steamer_mode_query_steam_sweet_potato");
			} else if (steamerState.getMode() == 10) {
				content = localize("steamer_mode_query_steam_rice");
			}
			break;
		case 2004:
			if (steamerState.getWorkStatus() == 1) {
				content = localize("steamer_power_query_on");
			} else if (steamerState.getWorkStatus() == 7) {
				content = localize("steamer_power_query_off");
			}
			break;
		case 2006:
			if (steamerState.getLock() == 80) {
				content = localize("steamer_childlock_query_lock_on");
			} else if (steamerState.getLock() == 16) {
				content = localize("steamer_childlock_query_lock_off");
			}
			break;
		case 2011:
			if (steamerState.getWorkStatus() == 2) {
				content = localize("steamer_work_status_query_start");
			} else if (steamerState.getWorkStatus() == 1) {
				content = localize("steamer_work_status_query_cancel");
			} else if (steamerState.getWorkStatus() == 3) {
				content = localize("steamer_work_status_query_pause");
			}
			break;
		}
		return content;
	}

	/**
	 * The output starts with the dictionary argument as given. For property 0, power is read
	 * first; at status 7 only the power text follows. Otherwise a comma follows, then the
	 * work-status, mode and lock texts, each ending with its own comma.
	 */
	@Override
	public String buildAlternateReply(VoiceRequest request, DataDeviceState data, String dictionary) {
		int propertyId = request.getDevicePropertyId();
		MideaSteamerState steamerState = (MideaSteamerState) data;
		StringBuilder sb = new StringBuilder();
		sb.append(dictionary);
		if (propertyId == 0) {
			String content = getQueryText(data, 2004);
			if (content != null) {
				sb.append(content);
			}
			if (steamerState.getWorkStatus() != 7) {
				// 电源关闭不需要播报除电源以外的属性
				sb.append(",");
				content = getQueryText(data, 2011);
				if (content != null) {
					sb.append(content).append(",");
				}
				content = getQueryText(data, 2003);
				if (content != null) {
					sb.append(content).append(",");
				}
				content = getQueryText(data, 2006);
				if (content != null) {
					sb.append(content).append(",");
				}
			}
		} else {
			// getQueryText returns null for an unlisted property, and nothing is then appended.
			String content = getQueryText(data, propertyId);
			if (content != null) {
				sb.append(content);
			}
		}

		return sb.toString();
	}

	/**
	 * 规范用户的命令
	 */
	@Override
	public VoiceRequest normalizeCommand(VoiceRequest request) {
		// Only requests with property id 0 are changed. The checks run in order and a later match
		// overwrites an earlier one: operator 1001 together with value 5302 ends as 2003. Ids that
		// match nothing leave 0.
		int operatorId = request.getDeviceOperatorId();
		int deviceValueId = request.getDeviceValueId();
		if (request.getDevicePropertyId() == 0) {
			// 操作，电源相关的操作
			if (operatorId == 1001 || operatorId == 1002) {
				request.setDevicePropertyId(2004);
			}
			// 操作，工作状态相关的操作
			if (operatorId == 1007 || operatorId == 1009
					|| operatorId == 1006 || operatorId == 1024) {
				request.setDevicePropertyId(2011);
			}
			// 值，蒸箱的模式
			if (deviceValueId == 5302 || deviceValueId == 5303
					|| deviceValueId == 5304 || deviceValueId == 5305
					|| deviceValueId == 5306 || deviceValueId == 5307) {
				request.setDevicePropertyId(2003);
			}
			// 值，童锁
			if (deviceValueId == 1021 || deviceValueId == 1020) {
				request.setDevicePropertyId(2006);
			}
		}
		return request;
	}

}
