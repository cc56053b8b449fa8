/*
 * Controls a curtain by voice. encodeCommand maps the operator to a work status, stores it in the
 * shared MideaCurtainState and wraps the whole state in a UART frame. The two reply builders read
 * that status back as localized "set" or "query" phrases. normalizeCommand passes the request
 * through unchanged.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaCurtainState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class CurtainStateProcesser extends AbstractVoiceProcesser {
	@Override
	public VoiceRequest normalizeCommand(VoiceRequest request) {
		return request;
	}

	@Override
	public byte[] encodeCommand(VoiceRequest request, DataDeviceState deviceState, String wrapper) {
		// There is no null or type check, so a state that is not a MideaCurtainState throws
		// ClassCastException. Operator 1001 sets status 1 (open), 1002 sets 2 (close), and 1006 or
		// 1008 set 3 (stop).
		final int operatorId = request.getDeviceOperatorId();
		// 仅支持打开、关闭、停止
		if (operatorId == 1001) 
			((MideaCurtainState) deviceState).setWorkStatus((byte) 1);
		else if (operatorId == 1002) 
			((MideaCurtainState) deviceState).setWorkStatus((byte) 2);
		else if (operatorId == 1006 || operatorId == 1008)
			((MideaCurtainState) deviceState).setWorkStatus((byte) 3);
		else {
			sendCommandInvalid(request.isSilent());
			return null;
		}

		final UartDataFormat udf = new UartDataFormat();
		// The whole curtain state is the payload, framed with deviceType 20 and messageTypeCode 2.
		udf.deviceType = 20;
		udf.message = deviceState.getBytes();
		udf.messageTypeCode = 2;
		return udf.toBytes();
	}

	/**
	 * 生成T0回应
	 */
	@Override
	public String buildReply(VoiceRequest request,DataDeviceState deviceState, String wrapper) {
		String msg = null;
		// Any status other than 1, 2 or 3 yields null.
		if (((MideaCurtainState) deviceState).getWorkStatus() == 1)
			msg = localizeFormat("curtain_work_status_set_open", wrapper);
		else if (((MideaCurtainState) deviceState).getWorkStatus() == 2)
			msg = localizeFormat("curtain_work_status_set_close", wrapper);
		else if (((MideaCurtainState) deviceState).getWorkStatus() == 3) 
			msg = localizeFormat("curtain_work_status_set_stop", wrapper);
		return msg;
	}

	/**
	 * 生成备用T0回应
	 */
	@Override
	public String buildAlternateReply(VoiceRequest request,DataDeviceState deviceState, String wrapper) {
		String msg = null;
		if (((MideaCurtainState) deviceState).getWorkStatus() == 1)
			msg = localizeFormat("curtain_work_status_query_open", wrapper);
		else if (((MideaCurtainState) deviceState).getWorkStatus() == 2)
			msg = localizeFormat("curtain_work_status_query_close", wrapper);
		else if (((MideaCurtainState) deviceState).getWorkStatus() == 3)
			msg = localizeFormat("curtain_work_status_query_stop", wrapper);
		return msg;
	}
}
