/*
 * Models a water purifier's state with work status, mode and water level. Its only logic of its
 * own is the change check in compare. Parsing and building messages go to the superclass.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaWaterPurifierState extends DataDeviceState {
	private byte workStatus;
	private byte mode;
	private byte waterLevel;

	public final static byte MODE_HEAT = 0x02;
	public final static byte MODE_COOL = 0x03;
	public final static byte MODE_ALL = 0x04;
	
	public static final byte WORK_STATUS_WORK 	= 0x01;	// 工作WORK
	public static final byte WORK_STATUS_STOP	= 0x02;	// 停止STOP	
	

	public final static byte WATER_LEVEL_LOW = 0x03;	//低水位
	public final static byte WATER_LEVEL_MID = 0x04;	//中水位
	public final static byte WATER_LEVEL_HIGH= 0x05;	//高水位
	

	public MideaWaterPurifierState() {
		super();
		deviceType = (byte)0xED;
		requestType = (byte) 0x64;
	}

	/**
	 * Returns null for a null frame. Otherwise it parses the message body, with its type code,
	 * into a new state.
	 */
	public static MideaWaterPurifierState fromUartData(UartDataFormat uartDataFormat) {
		if (uartDataFormat == null)
			return null;

		byte messageTypeCode = uartDataFormat.messageTypeCode;
		MideaWaterPurifierState mideaAirPurifierState = new MideaWaterPurifierState();
		mideaAirPurifierState.fromBytes(uartDataFormat.message, messageTypeCode);
		return mideaAirPurifierState;
	}

	/**
	 * Returns 2 when the other state is null or of another class, 1 when work status, mode or
	 * water level differ, and 0 when all three match.
	 */
	@Override
	public int compare(DataDeviceState newState) {
		if (newState == null || !newState.getClass().equals(this.getClass()))
			return 2;
		else if (this.workStatus != ((MideaWaterPurifierState)newState).workStatus)
			return 1;
		else if (this.mode != ((MideaWaterPurifierState)newState).mode)
			return 1;
		else if (this.waterLevel != ((MideaWaterPurifierState)newState).waterLevel)
			return 1;		
		else
			return 0;
	}

	@Override
	public void fromBytes(byte[] messageBytes, int messageTypeCode) {
		super.fromBytes(messageBytes, messageTypeCode);
	}

	@Override
	public byte[] getBytes() {
		return super.getBytes();
	}

	public byte getMode() {
		return mode;
	}

	public byte getWaterLevel() {
		return waterLevel;
	}

	public byte getWorkStatus() {
		return workStatus;
	}


	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setWorkStatus(byte workStatus) {
		this.workStatus = workStatus;
	}
}
