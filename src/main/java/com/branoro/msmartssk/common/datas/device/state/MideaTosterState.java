/*
 * Models an oven's state as a small byte message. fromUartData and fromBytes read work status,
 * mode, hours, minutes and current temperature from a received message. getBytes builds a 14-byte
 * control message from the setter-chosen fields, and compare tells whether a newer state differs.
 * getBytes fills in a default mode and duration when they were left at zero.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaTosterState extends DataDeviceState {
	
	private int temperature;

	private int curTemp;
	
	private byte hour;

	private byte minute;

	private byte mode;

    private byte workStatus;
    
	//第一个字节 begin
	public static final byte	WORK_STATUS_POWER_OFF = 0x07;		//关机
	public static final byte	WORK_STATUS_PREHEAT = 0x08;	//预热PREHEAT
	/**
	 * Standby and stop share the value 0x01, so a status byte of 1 matches both constants.
	 */
	public static final byte 	WORK_STATUS_STANDBY = 0x01;	//待机STANDBY

	public static final byte	WORK_STATUS_STOP = 0x01;	//停止STOP
	public static final byte	WORK_STATUS_WORK = 0x02;	//工作WORK
	public static final byte	WORK_STATUS_LOCK = 0x05;	//锁定LOCK
	public static final byte	WORK_STATUS_UNLOCK = 0x0A;	//解锁UNLOCK
	//第一个字节 end
	
	//第二个字节 begin
	public static final byte	MODE_BAKING  =  0x01;	//烘烤BAKING
	public static final byte	MODE_INSULATION  =  0x02;	//保温INSULATION
	public static final byte	MODE_UNFREEZE = (byte)0x03;	//解冻UNFREEZE
	public static final byte	MODE_DRY = 0x04;	//烘干DRY			
	public static final byte	MODE_BROIL = 0x05;	//烧烤BROIL
	public static final byte	MODE_ROTISSERIE = 0x07;	//旋转ROTISSERIE			
	public static final byte	MODE_CONVECTION = (byte)0x08;	//对流CONVECTION			
	public static final byte	MODE_FERMENT = (byte)0x09;	//发酵FERMENT			
	public static final byte	MODE_BAKE = (byte)0x0A;	//焙烤BAKE

	//第二个字节 end
	
	public final static byte	MODE_TOAST = 0x01;
	
	public MideaTosterState() {
		super();
		deviceType = (byte) 0xB4;
		requestType = (byte) 0x64;
	}
	
    /**
     * Returns null for a null frame or for one whose message length is 12 or less. Only longer
     * frames are parsed.
     */
    public static  MideaTosterState fromUartData(UartDataFormat uartDataFormat) {
        if (uartDataFormat == null)
            return null;

        byte messageTypeCode = uartDataFormat.messageTypeCode;
        boolean isTosterData = uartDataFormat.messageLength > 12;
        if (!isTosterData)
            return null;

        MideaTosterState mideaTosterState = new MideaTosterState();

        mideaTosterState.fromBytes(uartDataFormat.message, messageTypeCode);
        return mideaTosterState;
    }
    

	/**
	 * Returns 2 when the other state is null or of another class, 1 when status, mode, minute,
	 * hour or set temperature differ, and 0 otherwise. The current temperature is not compared.
	 */
	@Override
	public int compare(DataDeviceState newState) {
		if (newState == null || !newState.getClass().equals(this.getClass()))
			return 2;
		else if (this.workStatus != ((MideaTosterState)newState).workStatus)
			return 1;
		else if (this.mode != ((MideaTosterState)newState).mode)
			return 1;
		else if (this.minute != ((MideaTosterState)newState).minute)
			return 1;
		else if (this.hour != ((MideaTosterState)newState).hour)
			return 1;
		else if (this.temperature != ((MideaTosterState)newState).temperature)
			return 1;
		else 
			return 0;
	}
	
	

	/**
	 * Bytes 0 to 4 hold status, mode, hour, minute and current temperature. Messages under 7 bytes
	 * leave all fields unchanged.
	 */
	@Override
	public void fromBytes(byte[] messageBytes, int messageTypeCode) {
		if (messageBytes == null || messageBytes.length < 7)
			return;

		int byteIndex = 0;

		this.workStatus = messageBytes[byteIndex];
		byteIndex++;

		this.mode = messageBytes[byteIndex];
		byteIndex++;

		this.hour= messageBytes[byteIndex];
		byteIndex++;

		this.minute = messageBytes[byteIndex];
		byteIndex++;
		
		// message type 21 carries no current temperature
		if(messageTypeCode != 21) {
			// For type 21 the earlier curTemp value is kept as it was.
			this.curTemp= messageBytes[byteIndex];
		}


		
	}

	/**
	 * A zero mode or zero duration is replaced in the fields themselves, not only in the output,
	 * so later getters see the default. For example, hour 0 and minute 0 become minute 30, sent as
	 * byte 3 = 30, and mode 0 becomes MODE_BAKE.
	 */
	@Override
	public byte[] getBytes() {
		
		byte[] uartDataBytes = new byte[14];

		if(this.mode == 0) {
			this.mode = MODE_BAKE;
		}
		
		if(this.hour ==0 && this.minute == 0){
			this.minute = 30;
		}
		
		uartDataBytes[0] = workStatus;
		uartDataBytes[1] = this.mode;
		uartDataBytes[2] = this.hour;
		uartDataBytes[3] = this.minute;
		// The int temperature is narrowed to one byte, so only its low 8 bits are sent.
		uartDataBytes[4] = (byte)this.temperature;
		// Byte 5 is always 0x11, and bytes 6 to 13 stay zero.
		uartDataBytes[5]= 0x11;
 
        return uartDataBytes;
	}



	public int getCurTemp() {
		return curTemp;
	}

	public byte getHour() {
		return hour;
	}

	public byte getMinute() {
		return minute;
	}

	public byte getMode() {
		return mode;
	}

	public int getTemperature() {
		return temperature;
	}

	public byte getWorkStatus() {
		return workStatus;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public void setMinute(byte minute) {
		this.minute = minute;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}
	
	/**
	 * Sets both parts of the duration in one call.
	 */
	public void setTime(byte hour, byte minute) {
		this.minute = minute;
		this.hour = hour;
	}
	
	public void setWorkStatus(byte workStatus) {
		this.workStatus = workStatus;
	}
	
}
