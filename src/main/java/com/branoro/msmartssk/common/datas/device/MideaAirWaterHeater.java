/*
 * Drives an air water heater. getStates sends the state class's query body with 0x03. Each setter
 * replaces one whole byte of a state body and sends it with 0x02, with no random byte or checksum
 * added here. The deprecated setters edit the held state. The uartData setters decode a UART frame
 * into a new state first and send nothing when toObject returns null.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaAirWaterHeaterState;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;

public class MideaAirWaterHeater extends ExDataDevice {
	
	public MideaAirWaterHeater() {
		
		this.state = new MideaAirWaterHeaterState();
		this.deviceType = (byte) 0xcd;
		
	}
	
	public MideaAirWaterHeater(Map<String, Object> params) {
		
		super(params);
		this.state = new MideaAirWaterHeaterState();
		this.deviceType = (byte) 0xcd;
		
	}
	
	@Override
	public int getStates() {
		
		byte[] bytes = MideaAirWaterHeaterState.getQueryMessage();
		return this.sendDataMessage((byte)0x03, bytes);
		
	}
	
	@Override
	protected void setDefaultState() {
		
		// The parent's default handling runs first, and a state with mode 0x02 is created only if
		// state is still null after it, so an existing state keeps its mode.
		super.setDefaultState();
		if (this.state == null) {
			this.state = new MideaAirWaterHeaterState();
			((MideaAirWaterHeaterState) this.state).setMode((byte)0x02);
		}
		
	}
	
	@Deprecated
	public void setMode(byte value) {
		
		this.setDefaultState();
		byte[] bytes = this.state.getBytes();
		// Byte 3 takes the mode, byte 2 the power and byte 4 the temperature, so the body needs at
		// least five bytes.
		bytes[3] = value;
		this.sendDataMessage((byte)0x02, bytes);
		
	}
	
	public void setMode(byte[] uartData, byte value) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			
			MideaAirWaterHeaterState state = MideaAirWaterHeaterState.fromUartData(data);
			byte[] bytes = state.getBytes();
			bytes[3] = value;
			this.sendDataMessage((byte)0x02, bytes);
			
		}
		
	}
	
	@Deprecated
	public void setPower(byte value) {
		
		this.setDefaultState();
		byte[] bytes = this.state.getBytes();
		bytes[2] = value;
		this.sendDataMessage((byte)0x02, bytes);
		
	}
	
	public void setPower(byte[] uartData, byte value) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			
			MideaAirWaterHeaterState state = MideaAirWaterHeaterState.fromUartData(data);
			byte[] bytes = state.getBytes();
			bytes[2] = value;
			this.sendDataMessage((byte)0x02, bytes);
			
		}
		
	}
	
	@Deprecated
	public void setTemperature(byte value) {
		
		this.setDefaultState();
		byte[] bytes = this.state.getBytes();
		bytes[4] = value;
		this.sendDataMessage((byte)0x02, bytes);
		
	}
	
	public void setTemperature(byte[] uartData, byte value) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			
			MideaAirWaterHeaterState state = MideaAirWaterHeaterState.fromUartData(data);
			byte[] bytes = state.getBytes();
			bytes[4] = value;
			this.sendDataMessage((byte)0x02, bytes);
			
		}
		
	}

}
