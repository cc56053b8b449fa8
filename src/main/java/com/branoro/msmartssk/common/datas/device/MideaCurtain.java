/*
 * Drives a curtain through setWorkStatus, which replaces byte 0 of a state body with the given
 * value and sends it with 0x02. The deprecated form edits the held state. The other form decodes a
 * UART frame first and sends nothing if decoding returns null.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaCurtainState;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;

public class MideaCurtain extends ExDataDevice {
	
	public MideaCurtain() {
		
		super();
		this.deviceType = (byte) 0x14;
		this.state = new MideaCurtainState();
		
	}
	
	public MideaCurtain(Map<String, Object> params) {
		
		super(params);
		this.deviceType = (byte) 0x14;
		this.state = new MideaCurtainState();
		
	}
	
	@Override
	protected void setDefaultState() {
		
		// A state is created only when none is held.
		if (this.state == null) {
			this.state = new MideaCurtainState();
		}
		
	}
	
	@Deprecated
	public void setWorkStatus(byte mode) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		data[0] = mode;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setWorkStatus(byte[] uartData, byte mode) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaCurtainState state = MideaCurtainState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[0] = mode;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}

}
