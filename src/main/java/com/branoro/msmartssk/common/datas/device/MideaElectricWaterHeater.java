/*
 * Drives an electric water heater. getStates sends the state class's query body with 0x03. setMode
 * and setTemperature replace byte 2 or byte 5 of a state body and send it with 0x02. Each has a
 * form that uses the held state and a form that decodes a UART frame first, which sends nothing
 * when decoding returns null. setPower instead sends a fixed two-byte body that never comes from
 * the state.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaElectricWaterHeaterState;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;

public class MideaElectricWaterHeater extends ExDataDevice {

	public MideaElectricWaterHeater() {

		super();
		this.deviceType = (byte) 0xe2;
		this.state = new MideaElectricWaterHeaterState();

	}

	public MideaElectricWaterHeater(Map<String, Object> params) {

		super(params);
		this.deviceType = (byte) 0xe2;
		this.state = new MideaElectricWaterHeaterState();

	}

	@Override
	public int getStates() {

		byte[] bytes = MideaElectricWaterHeaterState.getQueryMessage();
		return this.sendDataMessage((byte) 0x03, bytes);

	}

	@Override
	protected void setDefaultState() {

		if (this.state == null) {
			this.state = new MideaElectricWaterHeaterState();
		}

	}

	public void setMode(byte mode) {

		this.setDefaultState();
		byte[] bytes = this.state.getBytes();
		bytes[2] = mode;
		this.sendDataMessage((byte) 0x02, bytes);

	}

	public void setMode(byte[] uartData, byte mode) {

		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {

			MideaElectricWaterHeaterState state = MideaElectricWaterHeaterState.fromUartData(data);
			byte[] bytes = state.getBytes();
			bytes[2] = mode;
			this.sendDataMessage((byte) 0x02, bytes);

		}

	}

	public void setPower(byte power) {

		this.setDefaultState();
		byte[] data = { 0x01, 0x01 };

		// Any nonzero power keeps {0x01, 0x01}, and zero changes byte 0 to 0x02, so power 1 or 5
		// sends {0x01, 0x01} and power 0 sends {0x02, 0x01}.
		if (power == 0) {
			data[0] = 0x02;
		}

		this.sendDataMessage((byte) 0x02, data);

	}

	public void setTemperature(byte temperature) {

		this.setDefaultState();
		byte[] bytes = this.state.getBytes();
		bytes[5] = temperature;
		this.sendDataMessage((byte) 0x02, bytes);

	}

	public void setTemperature(byte[] uartData, byte temperature) {

		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {

			MideaElectricWaterHeaterState state = MideaElectricWaterHeaterState.fromUartData(data);
			byte[] bytes = state.getBytes();
			bytes[5] = temperature;
			this.sendDataMessage((byte) 0x02, bytes);

		}

	}

}
