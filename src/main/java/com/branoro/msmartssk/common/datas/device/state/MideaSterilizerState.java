/*
 * Models a sterilizer's state. Its only logic of its own packs power, lock and sterilization
 * control into byte 3 of a 32-byte message; parsing and comparison go to the superclass.
 */
package com.branoro.msmartssk.common.datas.device.state;

public class MideaSterilizerState extends DataDeviceState {
	
	public static final byte POWER_ON = 1;
	public static final byte POWER_OFF = 0;
	
	public final static byte	SENSE_STERILIZATION_OFF = 0x00;	// 消毒控制关 SENSE_STERILIZATION.
	public final static byte	SENSE_STERILIZATION_ON	= 0x40;	// 消毒控制开 SENSE_STERILIZATION.
	
	public static final byte LOCK_ON = (byte) 0x80;
	public static final byte LOCK_OFF = 0;
		
	public final static byte	WORK_STATUS_PAUSE = 2;	//暂停STATUS_PAUSE	
	public final static byte	WORK_STATUS_APPOINTMENT = 3;	//预约工作STATUS_APPOINTMENT . 
	public final static byte	WORK_STATUS_BREAKDOWN	= 4;	//故障工作STATUS_BREAKDOWN	
	

	public byte senseSterilization;
	public byte lowSterilizationMin;
	public byte highSterilizationTemp;
	public byte lock;
	public byte appointHour;
	public byte appointMin;
	public byte power;
	

	
	public MideaSterilizerState() {
		super();
		deviceType = (byte)0xB3;
		requestType = (byte) 0x64;

	}

	@Override
	public int compare(DataDeviceState newState) {
		
		return super.compare(newState);
	}

	@Override
	public void fromBytes(byte[] messageBytes, int messageTypeCode) {
		super.fromBytes(messageBytes, messageTypeCode);
	}

	/**
	 * Power takes the low bits, the sense flag is shifted left by 3 and lock by 4, and all three
	 * are OR-ed into byte 3. The other 31 bytes stay zero.
	 */
	@Override
	public byte[] getBytes() {

		byte[] uartDataBytes = new byte[32];

		uartDataBytes[3] |= (byte)(this.power | (this.lock << 4) | (this.senseSterilization << 3));

        return uartDataBytes;
	}

}
