package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaElectricFanState;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;

public class MideaElectricFan extends ExDataDevice {
	
	/**
	 * Constructor.
	 */
	public MideaElectricFan() {
		
		this.state = new MideaElectricFanState();
		this.deviceType = (byte) 0xfa;
		
	}
	
	/**
	 * Constructor.
	 * 
	 * @param params The device parameters.
	 */
	public MideaElectricFan(Map<String, Object> params) {
		
		super(params);
		this.state = new MideaElectricFanState();
		this.deviceType = (byte) 0xfa;
		
	}
	
	/**
	 * Set the default status of this object.
	 */
	@Override
	protected void setDefaultState() {
		
		if (this.state == null) {
			this.state = new MideaElectricFanState();
		}
		
	}
	
	/**
	 * Set the wind speed of this object.
	 * 
	 * @param gear The wind speed to be set.
	 */
	@Deprecated
	public void setGear(byte gear) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		// Gear replaces byte 5 whole; swing angle likewise replaces byte 8.
		data[5] = gear;
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	/**
	 * Set the wind speed of this object.
	 * 
	 * @param uartData The uart data.
	 * @param gear The wind speed to be set.
	 */
	public void setGear(byte[] uartData, byte gear) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		// An unparsable frame sends nothing. State rebuilt from the frame is used instead of
		// this.state, which stays unchanged.
		if (data != null) {
			MideaElectricFanState state = MideaElectricFanState.fromUartData(data);
			byte[] bytes = state.getBytes();
			bytes[5] = gear;
			this.sendDataMessage((byte)0x02, bytes);
		}
		
	}
	
	/**
	 * Set the mode of this object.
	 * 
	 * @param mode The mode to be set.
	 */
	@Deprecated
	public void setMode(byte mode) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		// Byte 4 is shared: bit 0 holds power and mode fills the other bits. Bit 0 is kept, so
		// mode must leave it clear or it also sets the power bit; e.g. 0x05 with mode 0x06 gives
		// 0x07.
		data[4] = (byte) (data[4] & 0x01 | mode);
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	/**
	 * Set the mode of this object.
	 * 
	 * @param mode The mode to be set.
	 * @param uartData The uart data.
	 */
	public void setMode(byte[] uartData, byte mode) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaElectricFanState state = MideaElectricFanState.fromUartData(data);
			byte[] bytes = state.getBytes();
			// Same shared byte and mask as the deprecated setMode.
			bytes[4] = (byte) (bytes[4] & 0x01 | mode);
			this.sendDataMessage((byte)0x02, bytes);
		}
		
	}
	
	/**
	 * Set the power state of this object.
	 * 
	 * @param power The power state to be set, which can be 0 or 1.
	 */
	@Deprecated
	public void setPower(byte power) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		// Keeps bits 1 to 7 (the mode) and sets bit 0 from power, so only 0 or 1 fit; e.g. 0x07
		// with power 0 gives 0x06.
		data[4] = (byte) (data[4] & 0xfe | power);
		this.sendDataMessage((byte)0x02, data);
		
	}
	
	/**
	 * Set the power state of this object.
	 * 
	 * @param power The power state to be set, which can be 0 or 1.
	 * @param uartData The uart data.
	 */
	public void setPower(byte[] uartData, byte power) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaElectricFanState state = MideaElectricFanState.fromUartData(data);
			byte[] bytes = state.getBytes();
			// Same shared byte and mask as the deprecated setPower.
			bytes[4] = (byte) (bytes[4] & 0xfe | power);
			this.sendDataMessage((byte)0x02, bytes);
		}
		
	}
	
	/**
	 * Set the swing angle of this object.
	 * 
	 * @param angle The swing angle to be set.
	 */
	@Deprecated
	public void setSwingAngle(byte angle) {
		
		this.setDefaultState();
		byte[] data = this.state.getBytes();
		data[8] = angle;
		this.sendDataMessage((byte)0x02, data);
	
	}
	
	/**
	 * Set the swing angle of this object.
	 * 
	 * @param angle The swing angle to be set.
	 * @param uartData The uart data.
	 */
	public void setSwingAngle(byte[] uartData, byte angle) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			MideaElectricFanState state = MideaElectricFanState.fromUartData(data);
			byte[] bytes = state.getBytes();
			bytes[8] = angle;
			this.sendDataMessage((byte)0x02, bytes);
		}
		
	}

}
