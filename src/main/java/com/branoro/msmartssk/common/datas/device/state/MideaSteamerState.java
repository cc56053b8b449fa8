/*
 * Models a steamer's state as a small byte message. Parsing fills work status, lock and mode from
 * a received message, and getBytes packs the fields back into a 14-byte message. Work status and
 * lock share byte 0, which is why the lock constants are high-nibble values. setMode prepares the
 * fields a start message needs, so it is usually called before getBytes.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaSteamerState extends DataDeviceState {
	
	public static final byte POWER_ON	= 0x01;
	public static final byte POWER_OFF	= 0x07;

    
	public final static byte WORK_STATUS_CANCEL = 0x01;	// 取消工作. 
	public final static byte WORK_STATUS_START 	= 0x02;	// 开始工作.
	public final static byte WORK_STATUS_PAUSE 	= 0x03;	// 暂停工作.

    public final static byte MODE_STEAM_FISH    = 0x03;	// 蒸鱼
    public final static byte MODE_STEAM_MEAT    = 0x04;	// 蒸肉
    public final static byte MODE_STEAM_WATER_EGG   = 0x05;	// 蒸水蛋
    public final static byte MODE_STEAM_SEAFOOD     = 0x06;	// 蒸海鲜
    public final static byte MODE_STEAM_RICE        = 0x0A;	// 蒸米饭
    public final static byte MODE_STEAM_SWEET_POTATO= 0x09;	// 蒸红薯
    public final static byte LOCK_OFF	= 0x10; 	//锁关
	public final static byte LOCK_ON	= 0x50; 	//锁开
	
    private byte workStatus;
    private byte lock;
    private byte mode;
    private byte workHour;
    private byte workMin;
    private byte appointHour;
    private byte appointMin;
    private byte temperature;
    
	public MideaSteamerState() {
		super();
		deviceType = (byte)0xB2;
		requestType = (byte) 0x64;
	}

	/**
	 * Returns null for a null frame. Otherwise it parses the frame's message body, with its type
	 * code, into a new state.
	 */
	public static  MideaSteamerState fromUartData(UartDataFormat uartDataFormat) {
        if (uartDataFormat == null)
            return null;

        byte messageTypeCode = uartDataFormat.messageTypeCode;
        MideaSteamerState mideaSteamerState = new MideaSteamerState();
        mideaSteamerState.fromBytes(uartDataFormat.message, messageTypeCode);
        return mideaSteamerState;
    }

	@Override
	public int compare(DataDeviceState newState) {
		
		return super.compare(newState);
	}

	/**
	 * Messages shorter than 15 bytes are ignored and the earlier field values stay. Only bytes 0
	 * and 1 are read.
	 */
	@Override
	public void fromBytes(byte[] messageBytes, int messageTypeCode) {
		if (messageBytes == null || messageBytes.length < 15)
			return;
		
		 int byteIndex = 0;
	        
	     // low nibble: work status, high nibble: lock
	     this.workStatus = (byte)(messageBytes[byteIndex] & 0x0F);
	     // Lock keeps its high-nibble position without a shift, so it compares directly with
	     // LOCK_ON and LOCK_OFF.
	     this.lock  = (byte)(messageBytes[byteIndex] & 0xF0);
         byteIndex++;
 	     this.mode = messageBytes[byteIndex];
	}
	
	/**
	 * Byte 0 joins status and lock, e.g. WORK_STATUS_START 0x02 with LOCK_ON 0x50 gives 0x52. Byte
	 * 1 is the mode and byte 4 the temperature; every other byte stays zero.
	 */
	@Override
	public byte[] getBytes() {
		byte[] uartDataBytes = new byte[14];

		uartDataBytes[0] =(byte) (this.workStatus | this.lock);	
		uartDataBytes[1] = this.mode;
		uartDataBytes[4] = this.temperature;
 
        return uartDataBytes;
	}
	
	
    public byte getLock() {
        return lock;
    }

    public byte getMode() {
        return mode;
    }

    public byte getWorkStatus() {
        return workStatus;
    }

    public void setLock(byte lock) {
        this.lock = lock;
    }

    /**
     * Choosing a mode also sets status to start and temperature to 100, and clears the lock bits,
     * so the next getBytes yields a start message for that mode.
     */
    public void setMode(byte mode) {
    	this.workStatus = MideaSteamerState.WORK_STATUS_START;
    	this.temperature = 100;
    	this.lock = 0;
        this.mode = mode;
    }

    public void setWorkStatus(byte workStatus) {
        this.workStatus = workStatus;
    }
	

	@Override
	public String toString() {

		 return super.toString();
	}

}
