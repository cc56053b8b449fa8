/*
 * Drives the device named MideaDurmWasher by changing one field of a state body and sending the
 * whole body with 0x02; getStates sends the state class's query body with 0x03. Each setting has a
 * deprecated form that edits the held state and a form that decodes a raw UART frame into a new
 * state, so untouched fields repeat the device's last report. Fields sit at fixed offsets from
 * byte 1 to byte 13, so any body shorter than 14 bytes throws ArrayIndexOutOfBoundsException in
 * the setters for the later fields.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaDurmWasherState;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;

public class MideaDurmWasher extends ExDataDevice {
	
	public MideaDurmWasher() {
		
		super();
		this.deviceType = (byte) 0xdb;
		this.state = new MideaDurmWasherState();
		
	}
	
	public MideaDurmWasher(Map<String, Object> params) {
		
		super(params);
		this.deviceType = (byte) 0xdb;
		this.state = new MideaDurmWasherState();
		
	}
	
	@Override
	public int getStates() {
		
		// The value returned by sendDataMessage for the query goes back to the caller unchanged.
		byte[] bytes = MideaDurmWasherState.getQueryMessage();
		return this.sendDataMessage((byte)0x03, bytes);
		
	}
	
	@Deprecated
	public void setAppointHour(byte time) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		// Byte 5 takes the appointment hour. The other offsets are 1 power, 2 work status, 4
		// program, 6 soak count and water level, 7 temperature, 8 dehytration speed, 9 lock, 10
		// wash minutes, 11 dehytration minutes, 12 wash gear and 13 softy gear.
		data[5] = time;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setAppointHour(byte[] uartData, byte time) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		// When toObject returns null, the method returns without sending anything and gives the
		// caller no error.
		if (data != null) {
			// Decoding gives a new local state on each call; this path never assigns this.state.
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[5] = time;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Override
	protected void setDefaultState() {
		
		// An empty state is created only when none is held, so the deprecated setters always have
		// a body to edit; a held state is reused as is.
		if (this.state == null) {
			this.state = new MideaDurmWasherState();
		}
		
	}
	
	@Deprecated
	public void setDehytrationSpeed(byte speed) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		data[8] = speed;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setDehytrationSpeed(byte[] uartData, byte speed) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[8] = speed;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Deprecated
	public void setDehytrationiMin(byte time) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		data[11] = time;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setDehytrationiMin(byte[] uartData, byte time) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[11] = time;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Deprecated
	public void setLock(byte lock) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		data[9] = lock;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setLock(byte[] uartData, byte lock) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[9] = lock;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Deprecated
	public void setPower(byte power) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		data[1] = power;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setPower(byte[] uartData, byte power) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[1] = power;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Deprecated
	public void setProgram(byte type) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		data[4] = type;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setProgram(byte[] uartData, byte type) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[4] = type;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Deprecated
	public void setSoakCount(byte times) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		// Byte 6 is shared with the water level. The low nibble is kept and times is ORed into a
		// cleared high nibble, so times must already be shifted: 0x25 with 0x30 gives 0x35.
		data[6] = (byte) (data[6] & 0x0f | times);
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setSoakCount(byte[] uartData, byte times) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[6] = (byte) (messageBody[6] & 0x0f | times);
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Deprecated
	public void setSoftyGear(byte level) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		// Byte 13 is the highest offset written here, so this setter is the first to fail on a
		// body of 13 bytes or fewer.
		data[13] = level;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setSoftyGear(byte[] uartData, byte level) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[13] = level;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Deprecated
	public void setTemperature(byte temp) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		data[7] = temp;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setTemperature(byte[] uartData, byte temp) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[7] = temp;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Deprecated
	public void setWashGear(byte times) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		data[12] = times;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setWashGear(byte[] uartData, byte times) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[12] = times;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Deprecated
	public void setWashMin(byte min) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		data[10] = min;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setWashMin(byte[] uartData, byte min) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[10] = min;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Deprecated
	public void setWaterLevel(byte level) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		// The high nibble (soak count) is kept and level is ORed into the low nibble, so level
		// should be 0 to 15. 0x25 with 3 gives 0x23, but 0x13 would also change the soak count and
		// give 0x33.
		data[6] = (byte) (data[6] & 0xf0 | level);
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setWaterLevel(byte[] uartData, byte level) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			messageBody[6] = (byte) (messageBody[6] & 0xf0 | level);
			// This is the same nibble merge as the deprecated form, applied to the body decoded
			// from the frame.
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}
	
	@Deprecated
	public void setWorkStatus(byte action) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		data[2] = action;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	public void setWorkStatus(byte[] uartData, byte action) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaDurmWasherState state = MideaDurmWasherState.fromUartData(data);
			byte[] messageBody = state.getBytes();
			// The decoded fields go out unchanged alongside the new work status, so program and
			// temperature are sent as last reported.
			messageBody[2] = action;
			this.sendDataMessage((byte)0x02, messageBody);
		}
		
	}

}
