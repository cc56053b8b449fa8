/*
 * Drives an air purifier. getStates sends a query body with 0x03. Each setter takes a state body,
 * sets byte 0 to 0x48, changes the bits of one field, fills the last two bytes with a random byte
 * and a CRC8, and sends it with 0x02. The deprecated setters edit the held state. The uartData
 * setters build a new state from a UART frame, so untouched fields repeat that frame.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaAirPurifierState;
import com.branoro.msmartssk.common.net.CRC8;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;
import java.util.Random;

public class MideaAirPurifier extends ExDataDevice {
	
	public MideaAirPurifier() {
		
		this.state = new MideaAirPurifierState();
		this.deviceType = (byte) 0xfc;
		
	}
	
	public MideaAirPurifier(Map<String, Object> params) {
		
		super(params);
		this.state = new MideaAirPurifierState();
		this.deviceType = (byte) 0xfc;
		
	}
	
	@Override
	public int getStates() {
		
		byte[] bytes = MideaAirPurifierState.getQueryMessage();
		// The value returned by sendDataMessage is passed back to the caller unchanged.
		return this.sendDataMessage((byte)0x03, bytes);
		
	}
	
	@Deprecated
	public void setAnion(byte value) {
		
		this.setDefaultState();
		byte[] bytes = this.state.getBytes();
		bytes[0] = (byte)0x48;
		// The mask 0xbf clears bit 6 and then value is ORed in, so value should be 0 or 0x40 to
		// change only that bit: 0x45 with 0x00 gives 0x05, and 0x45 with 0x40 gives 0x45. The body
		// needs at least 10 bytes.
		bytes[9] = (byte) (bytes[9] & 0xbf | value);
		bytes[bytes.length - 2] = (byte)new Random().nextInt(100);
		// The CRC comes last because it covers the body as it stands, including the random byte
		// just written; any later change would leave it stale.
		bytes[bytes.length - 1] = CRC8.calcCrc8(bytes, 0, bytes.length - 1);
		this.sendDataMessage((byte)0x02, bytes);
		
	}
	
	public void setAnion(byte[] uartData, byte value) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		// When toObject returns null, nothing is sent and the caller gets no error.
		if (data != null) {
			
			MideaAirPurifierState state = MideaAirPurifierState.fromUartData(data);
			byte[] bytes = state.getBytes();
			bytes[0] = (byte)0x48;
			bytes[9] = (byte) (bytes[9] & 0xbf | value);
			bytes[bytes.length - 2] = (byte)new Random().nextInt(100);
			bytes[bytes.length - 1] = CRC8.calcCrc8(bytes, 0, bytes.length - 1);
			this.sendDataMessage((byte)0x02, bytes);
			
		}
		
	}
	
	@Override
	protected void setDefaultState() {
		
		// A state is built only when none is held, so mode 0x10 and fan speed 40 apply only to a
		// new state and never overwrite an existing one.
		if (this.state == null) {
			this.state = new MideaAirPurifierState();
			((MideaAirPurifierState) this.state).setMode((byte)0x10);
			((MideaAirPurifierState) this.state).setFanspeed((byte)40);
		}
		
	}
	
	@Deprecated
	public void setFanspeed(byte value) {
		
		this.setDefaultState();
		byte[] bytes = this.state.getBytes();
		bytes[0] = (byte)0x48;
		// Only bit 7 is kept and value fills the low seven bits: 0x85 with speed 40 (0x28) gives
		// 0xA8.
		bytes[3] = (byte) (bytes[3] & 0x80 | value);
		bytes[bytes.length - 2] = (byte)new Random().nextInt(100);
		bytes[bytes.length - 1] = CRC8.calcCrc8(bytes, 0, bytes.length - 1);
		this.sendDataMessage((byte)0x02, bytes);
		
	}
	
	public void setFanspeed(byte[] uartData, byte value) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			
			MideaAirPurifierState state = MideaAirPurifierState.fromUartData(data);
			byte[] bytes = state.getBytes();
			bytes[0] = (byte)0x48;
			bytes[3] = (byte) (bytes[3] & 0x80 | value);
			bytes[bytes.length - 2] = (byte)new Random().nextInt(100);
			bytes[bytes.length - 1] = CRC8.calcCrc8(bytes, 0, bytes.length - 1);
			this.sendDataMessage((byte)0x02, bytes);
			
		}
		
	}
	
	@Deprecated
	public void setMode(byte value) {
		
		this.setDefaultState();
		byte[] bytes = this.state.getBytes();
		bytes[0] = (byte)0x48;
		// The low nibble is kept and value is ORed over a cleared high nibble, so value belongs in
		// the high nibble: 0x23 with 0x10 gives 0x13.
		bytes[2] = (byte) (bytes[2] & 0x0f | value);
		bytes[bytes.length - 2] = (byte)new Random().nextInt(100);
		bytes[bytes.length - 1] = CRC8.calcCrc8(bytes, 0, bytes.length - 1);
		this.sendDataMessage((byte)0x02, bytes);
		
	}
	
	public void setMode(byte[] uartData, byte value) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			
			MideaAirPurifierState state = MideaAirPurifierState.fromUartData(data);
			byte[] bytes = state.getBytes();
			bytes[0] = (byte)0x48;
			bytes[2] = (byte) (bytes[2] & 0x0f | value);
			bytes[bytes.length - 2] = (byte)new Random().nextInt(100);
			bytes[bytes.length - 1] = CRC8.calcCrc8(bytes, 0, bytes.length - 1);
			this.sendDataMessage((byte)0x02, bytes);
			
		}
		
	}
	
	@Deprecated
	public void setPower(byte value) {
		
		this.setDefaultState();
		byte[] bytes = this.state.getBytes();
		bytes[0] = (byte)0x48;
		// The low two bits are cleared, value is ORed in, and bit 1 is always set: 0x05 gives 0x07
		// with value 1 and 0x06 with value 0.
		bytes[1] = (byte) (bytes[1] & 0xfc | value | 2);
		bytes[bytes.length - 2] = (byte)new Random().nextInt(100);
		bytes[bytes.length - 1] = CRC8.calcCrc8(bytes, 0, bytes.length - 1);
		this.sendDataMessage((byte)0x02, bytes);
		
	}
	
	public void setPower(byte[] uartData, byte value) {
		
		UartDataFormat data = UartDataFormat.toObject(uartData);
		if (data != null) {
			
			MideaAirPurifierState state = MideaAirPurifierState.fromUartData(data);
			byte[] bytes = state.getBytes();
			bytes[0] = (byte)0x48;
			bytes[1] = (byte) (bytes[1] & 0xfc | value | 2);
			bytes[bytes.length - 2] = (byte)new Random().nextInt(100);
			bytes[bytes.length - 1] = CRC8.calcCrc8(bytes, 0, bytes.length - 1);
			this.sendDataMessage((byte)0x02, bytes);
			
		}
		
	}

}
