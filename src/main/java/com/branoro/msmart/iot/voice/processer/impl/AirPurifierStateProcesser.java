/*
 * Turns voice requests for an air purifier into device control frames and turns the purifier's
 * state into spoken replies. normalizeCommand fills in a missing property id from the operator and
 * value ids. encodeCommand then edits the shared MideaAirPurifierState in place and serializes the
 * whole state into a UART frame. buildReply and buildAlternateReply read that same state object
 * and turn it into localized confirmation or status text through localize and localizeFormat.
 * Because encodeCommand changes the state object itself, a reply built afterwards from the same
 * object describes the new settings.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirPurifierState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class AirPurifierStateProcesser extends AbstractVoiceProcesser {

	@Override
	public VoiceRequest normalizeCommand(VoiceRequest request) {
		// operatorId is captured before it may be reset to 1100 below, so the fan-step check at
		// the end still sees the original operator.
		final int valueId = request.getDeviceValueId(), operatorId = request.getDeviceOperatorId();
		// 未指定属性时，根据操作和取值推断属性
		if (request.getDevicePropertyId() == 0) {
			// The checks run in order and each may overwrite the previous one, so the last match
			// wins; for example, operator 1001 with value 5004 ends up as property 2003, not 2004.
			if (operatorId == 1001 || operatorId == 1002 || operatorId == 1008) // 开关机
				request.setDevicePropertyId(2004);
			if (valueId == 5004 || valueId == 29001 || valueId == 5008 || valueId == 5007) // 模式
				request.setDevicePropertyId(2003);
			if (valueId == 3005 || valueId == 3000 || valueId == 3001 || valueId == 3002 || valueId == 3004) { // 风速档位
				// A bare fan-speed value with no operator gets the default operator 1100, while an
				// operator already given is kept.
				if (operatorId == 0)
					request.setDeviceOperatorId(1100);
				request.setDevicePropertyId(2001);
			}
			if (operatorId == 1003 || operatorId == 1004) // 风速增减
				request.setDevicePropertyId(2001);

		}
		return request;
	}

	/**
	 * Returns the query phrase for one property of the current state, or null when the property
	 * has no case or the stored value has no phrase (for example, fan speed 50). Any state type
	 * other than MideaAirPurifierState throws ClassCastException.
	 */
	private String queryStateText(DataDeviceState deviceState, int propertyId) {
		String txt = null;
		switch (propertyId) {
			case 2004:{ // 开关机
				if (((MideaAirPurifierState) deviceState).getPower() == 1)
					txt = localize("power_query_on");
				else if (((MideaAirPurifierState) deviceState).getPower() == 0)
					txt = localize("power_query_off");
				break;
			}
			case 2001:{ // 风速
				// Besides the four step levels 20, 40, 60 and 80 that encodeCommand writes, the
				// values 101 and 102 are also recognized.
				if (((MideaAirPurifierState) deviceState).getFanspeed() == 102)
					txt = localize("fan_speed_query_auto");
				else if (((MideaAirPurifierState) deviceState).getFanspeed() == 101)
					txt = localize("fan_speed_query_fied");
				else if (((MideaAirPurifierState) deviceState).getFanspeed() == 80)
					txt = localize("fan_speed_query_high");
				else if (((MideaAirPurifierState) deviceState).getFanspeed() == 60)
					txt = localize("fan_speed_query_mid");
				else if (((MideaAirPurifierState) deviceState).getFanspeed() == 40)
					txt = localize("fan_speed_query_low");
				else if (((MideaAirPurifierState) deviceState).getFanspeed() == 20)
					txt = localize("fan_speed_query_mute");
				break;
			}
			case 2003:{ // 模式
				if (((MideaAirPurifierState) deviceState).getMode() == 0x10)
					txt = localize("mode_query_auto");
				else if (((MideaAirPurifierState) deviceState).getMode() == 0x20)
					txt = localize("mode_query_manual");
				else if (((MideaAirPurifierState) deviceState).getMode() == 0x30)
					txt = localize("mode_query_sleep");
				break;
			}
			case 2018: { // PM2.5
				// PM2.5 and TVOC are read out as numbers through localizeFormat instead of being
				// mapped to fixed phrases.
				txt = localizeFormat("pm_query", ((MideaAirPurifierState) deviceState).getPm25());
				break;
			}
			case 2019: { // TVOC
				txt = localizeFormat("tvoc_query", ((MideaAirPurifierState) deviceState).getTvoc());
				break;
			}
			case 2030:{ // 负离子
				// Only 0 and 64 are recognized, which are the two values encodeCommand writes for
				// off and on.
				if (((MideaAirPurifierState) deviceState).getAnion() == 0)
					txt = localize("anion_query_close");
				else if (((MideaAirPurifierState) deviceState).getAnion() == 64)
					txt = localize("anion_query_open");
				break;
			}
			default:
				break;
		}

		return txt;
	}

	/**
	 * 指令编码
	 */
	@Override
	public byte[] encodeCommand(VoiceRequest request, DataDeviceState deviceState, String wrapper) {
		byte[] datas = null;
		// When the request or state is missing, or the state has the wrong type, this returns null
		// with no spoken feedback.
		if (deviceState != null && deviceState instanceof MideaAirPurifierState && request != null) {
			final int operatorId = request.getDeviceOperatorId(), propertyId = request.getDevicePropertyId(), valueId = request.getDeviceValueId();
			// While the purifier is powered off, only power commands are encoded; any other
			// property produces the power-off message and returns null.
			if (((MideaAirPurifierState) deviceState).getPower() == 0 && propertyId != 2004) {
				sendOutputFormat(request.isSilent(), "set_parameter_on_power_off", wrapper);
				return datas;
			}

			// A property with no case here, such as 2018, leaves the state unchanged, and that
			// state is still encoded and returned.
			switch (propertyId) {
				case 2004:{ // 开关机
					if (operatorId == 1001)
						((MideaAirPurifierState) deviceState).setPower((byte) 1);
					else if (operatorId == 1002 || operatorId == 1008)
						((MideaAirPurifierState) deviceState).setPower((byte) 0);
					else {
						sendCommandInvalid(request.isSilent());
						return datas;
					}
					break;
				}
				case 2001:{ // 风速
					// Steps up by 20 only while the speed is below 80: 40 becomes 60 and 60
					// becomes 80, while 80, 101 and 102 stay as they are.
					if (operatorId == 1003) {
						int fan = ((MideaAirPurifierState) deviceState).getFanspeed();
						if (fan < 80)
							((MideaAirPurifierState) deviceState).setFanspeed((byte) (fan + 20));
					}else if (operatorId == 1004) {
						int fan = ((MideaAirPurifierState) deviceState).getFanspeed();
						// Steps down by 20 only within 21 to 80: 60 becomes 40 and 40 becomes 20,
						// while 20, 101 and 102 stay as they are.
						if (fan > 20 && fan <= 80)
							((MideaAirPurifierState) deviceState).setFanspeed((byte) (fan - 20));
					}else {
						// 必须在手动模式下，才能设置风速大小，否则报错。
						if (((MideaAirPurifierState) deviceState).getMode() != 32) {//非手动 风速调节不应该在这里变化
							sendOutputText(request.isSilent(), localizeFormat("logic_speed_adjust_must_under_manul_mode", wrapper));
							return datas;
						}
						switch (valueId) {
							// 3005 sets 20, 3000 sets 40, 3001 sets 60 and 3002 sets 80. Value
							// 3004 is also routed here by normalizeCommand, but it has no case and
							// is reported as invalid.
							case 3005:
								((MideaAirPurifierState) deviceState).setFanspeed((byte) 20);
								break;
							case 3000:
								((MideaAirPurifierState) deviceState).setFanspeed((byte) 40);
								break;
							case 3001:
								((MideaAirPurifierState) deviceState).setFanspeed((byte) 60);
								break;
							case 3002:
								((MideaAirPurifierState) deviceState).setFanspeed((byte) 80);
								break;
							default:
								sendCommandInvalid(request.isSilent());
								return datas;
						}
					}

					break;
				}
				case 2003:{ // 模式
					// 5004 and 29001 both select mode 16 (auto), 5008 selects 32 (manual) and 5007
					// selects 48 (sleep), matching the phrases in queryStateText.
					if (valueId == 5004 || valueId == 29001)
						((MideaAirPurifierState) deviceState).setMode((byte) 16);
					else if (valueId == 5008)
						((MideaAirPurifierState) deviceState).setMode((byte) 32);
					else if (valueId == 5007)
						((MideaAirPurifierState) deviceState).setMode((byte) 48);
					else {
						sendCommandInvalid(request.isSilent());
						return datas;
					}
					break;
				}
				// Operator 1001 sets anion to 64 (on), and operators 1002, 1008 and 1024 set it to
				// 0 (off).
				case 2030:{ // 负离子 可以不受手动模式限制，单独操作
					if (operatorId == 1001)
						((MideaAirPurifierState) deviceState).setAnion((byte) 64);
					else if (operatorId == 1002 || operatorId == 1008 || operatorId == 1024)
						((MideaAirPurifierState) deviceState).setAnion((byte) 0);
					else {
						sendCommandInvalid(request.isSilent());
						return datas;
					}
					break;
				}
			}

			// The payload is the full state snapshot, including the field just changed, framed
			// with deviceType -4 and messageTypeCode 2.
			final UartDataFormat udf = new UartDataFormat();
			udf.deviceType = -4;
			udf.message = deviceState.getBytes();
			udf.messageTypeCode = 2;
			datas = udf.toBytes();
		}
		return datas;
	}

	/**
	 * 生成T0回应
	 */
	@Override
	public String buildReply(VoiceRequest request,DataDeviceState deviceState, String wrapper) {
		// The confirmation comes from the state as it stands now, not from the request's value. It
		// is null for an unsupported property or an unrecognized stored value.
		String msg = null;
		final int propertyId = request.getDevicePropertyId();
		switch (propertyId) {
			case 2004:{ // 开关机
				if (((MideaAirPurifierState) deviceState).getPower() == 1)
					msg = localizeFormat("power_on_already", wrapper);
				else if (((MideaAirPurifierState) deviceState).getPower() == 0)
					msg = localizeFormat("power_off_already", wrapper);
				break;
			}
			case 2001:{ // 风速
				if (((MideaAirPurifierState) deviceState).getFanspeed() == 102)
					msg = localizeFormat("fan_speed_set_auto", wrapper);
				else if (((MideaAirPurifierState) deviceState).getFanspeed() == 101)
					msg = localizeFormat("fan_speed_set_fied", wrapper);
				else if (((MideaAirPurifierState) deviceState).getFanspeed() == 80)
					msg = localizeFormat("fan_speed_set_high", wrapper);
				else if (((MideaAirPurifierState) deviceState).getFanspeed() == 60)
					msg = localizeFormat("fan_speed_set_mid", wrapper);
				else if (((MideaAirPurifierState) deviceState).getFanspeed() == 40)
					msg = localizeFormat("fan_speed_set_low", wrapper);
				else if (((MideaAirPurifierState) deviceState).getFanspeed() == 20)
					msg = localizeFormat("fan_speed_set_mute", wrapper);
				break;
			}
			case 2003:{ // 模式
				if (((MideaAirPurifierState) deviceState).getMode() == 0x10)
					msg = localizeFormat("mode_set_auto", wrapper);
				else if (((MideaAirPurifierState) deviceState).getMode() == 0x20)
					msg = localizeFormat("mode_set_manual", wrapper);
				else if (((MideaAirPurifierState) deviceState).getMode() == 0x30)
					msg = localizeFormat("mode_set_sleep", wrapper);
				break;
			}
			case 2030:{ // 负离子
				if (((MideaAirPurifierState) deviceState).getAnion() == 0)
					msg = localizeFormat("anion_set_close", wrapper);
				else if (((MideaAirPurifierState) deviceState).getAnion() == 64)
					msg = localizeFormat("anion_set_open", wrapper);
				break;
			}
			default:
				break;
		}

		return msg;
	}

	/**
	 * 生成备用T0回应
	 */
	@Override
	public String buildAlternateReply(VoiceRequest request,DataDeviceState deviceState, String wrapper) {
		final int propertyId = request.getDevicePropertyId();
		final StringBuilder msg = new StringBuilder();
		msg.append(wrapper);
		// Property 0 means a general status query: power comes first, and the other readings
		// follow only when power is 1.
		if (propertyId == 0) {
			String powerText = queryStateText(deviceState, 2004);
			if (powerText != null)
				msg.append(powerText);
			if (((MideaAirPurifierState) deviceState).getPower() == 1) { // 开机
				// Each later phrase is followed by a comma, except TVOC, which comes last.
				msg.append(",");
				String tmpText = queryStateText(deviceState, 2003);
				if (tmpText != null)
					msg.append(tmpText).append(",");
				tmpText = queryStateText(deviceState, 2001);
				if (tmpText != null)
					msg.append(tmpText).append(",");
				tmpText = queryStateText(deviceState, 2030);
				if (tmpText != null)
					msg.append(tmpText).append(",");
				tmpText = queryStateText(deviceState, 2018);
				if (tmpText != null)
					msg.append(tmpText).append(",");
				tmpText = queryStateText(deviceState, 2019);
				if (tmpText != null)
					msg.append(tmpText);
			}
		} else {
			String propText = queryStateText(deviceState, propertyId);
			if (propText != null)
				msg.append(propText);
		}
		return msg.toString();
	}
}
