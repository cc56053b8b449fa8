/*
 * Holds a drum washer's state decoded from status payloads and builds 20-byte command bodies for
 * it. setPower, setProgram, setWorkStatus and setLock each rebuild msgBody with every byte 0xFF,
 * byte 0 = 0x02 and their own positions filled, and they also update the matching field.
 * setWaterLevel, setSoakCount, setTemperature, setDehydrationSpeed and setDehydrationMin only
 * store values, and these reach a command through the next setWorkStatus call. getBytes returns
 * whichever body was built last.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

@SuppressWarnings("unused")
public class MideaDurmWasherState extends DataDeviceState{

	public static final byte POWER_ON = 1;
	public static final byte POWER_OFF = 0;

	public static final byte WORK_STATUS_IDLE = 0;
	public static final byte WORK_STATUS_STANDBY = 1;
	public static final byte WORK_STATUS_START = 2;
	public static final byte WORK_STATUS_PAUSE = 3;

	public static final byte KEY_PAUSE = 0;
	public static final byte KEY_START = 1;

	public static final byte WATER_LEVEL_AUTO = 5;

	public static final byte SOAK_COUNT_1 = 1;
	public static final byte SOAK_COUNT_2 = 2;
	public static final byte SOAK_COUNT_3 = 3;
	public static final byte SOAK_COUNT_4 = 4;

	public static final byte TEMPERATURE_COLD_WATER = 1;
	public static final byte TEMPERATURE_20 = 2;
	public static final byte TEMPERATURE_30 = 3;
	public static final byte TEMPERATURE_40 = 4;
	public static final byte TEMPERATURE_60 = 5;
	public static final byte TEMPERATURE_95 = 6;

	public static final byte DEHYDRATION_SPEED_NONE = 0;
	public static final byte DEHYDRATION_SPEED_600 = 2;
	public static final byte DEHYDRATION_SPEED_800 = 3;
	public static final byte DEHYDRATION_SPEED_1000 = 4;
	public static final byte DEHYDRATION_SPEED_1400 = 6;

	public static final byte LOCK_OFF = 0x00;
	public static final byte LOCK_ON = 0x20;

	public static final byte PROGRAM_COTTON = 0;
	public static final byte PROGRAM_ECO = 1;
	public static final byte PROGRAM_FAST_WASH = 2;
	public static final byte PROGRAM_MIXED_WASH = 3;
	public static final byte PROGRAM_WOOL = 5;
	public static final byte PROGRAM_SIMPLE_SELF_PURIFICATION = 7;
	public static final byte PROGRAM_SPORT_CLOTHES = 8;
	public static final byte PROGRAM_SINGLE_DEHYTRATION = 9;
	public static final byte PROGRAM_RINSING_DEHYDRATION = 10;
	public static final byte PROGRAM_BIG = 11;
	public static final byte PROGRAM_BABY_CLOTHERS = 12;
	public static final byte PROGRAM_DOWN_JACKET = 15;
	public static final byte PROGRAM_COLOR = 16;
	public static final byte PROGRAM_INTELLIGENT = 17;
	public static final byte PROGRAM_QUICK_WASH = 18;
	public static final byte PROGRAM_SHIRT = 28;

	private byte power;
	private byte workStatus;
	private byte mode;
	private byte program;
	private byte waterLevel;
	private byte soakCount;
	private byte temperature;
	private byte dehydrationSpeed;
	private byte dehydrationMin;
	private byte lock;

	private byte[] msgBody;

	public MideaDurmWasherState() {
		this.deviceType = (byte) 0xDB;
		this.requestType = (byte) 0x64;
	}

	/**
	 * Null until one of setPower, setWorkStatus, setProgram or setLock has run.
	 */
	@Override
	public byte[] getBytes() {
		return this.msgBody;
	}

	public static byte[] getQueryMessage() {
		return new byte[]{(byte) 0x03};
	}

	public static MideaDurmWasherState fromUartData(UartDataFormat format) {
		if (format != null) {
			byte messageType = format.messageTypeCode;
			MideaDurmWasherState state = new MideaDurmWasherState();
			state.fromBytes(format.message, messageType);
			return state;
		} else {
			return null;
		}
	}

	/**
	 * Only the work status counts: the result is 2 for null or another class, 1 if the status
	 * differs, and 0 otherwise.
	 */
	@Override
	public int compare(DataDeviceState other) {
		if (other != null && other.getClass().equals(this.getClass())) {
			if (this.workStatus != ((MideaDurmWasherState)other).workStatus) {
				return 1;
			}
			return 0;
		} else {
			return 2;
		}
	}
	@Override
	public void fromBytes(byte[] temp, int messageType){
		super.fromBytes(temp, messageType);
		// The inherited decoding has already run. Payloads of 15 bytes or fewer leave these fields
		// unchanged, and bytes 9, 11 and 12 are never read.
		if(temp != null && temp.length > 15){
			this.power = temp[1];
			this.workStatus = temp[2];
			this.mode = temp[3];
			this.program = temp[4];
			this.waterLevel = temp[5];
			// soak count is kept in the high nibble
			this.soakCount = (byte) ((temp[6] & ~0xF) >> 4);
			this.temperature = temp[7];
			this.dehydrationSpeed = temp[8];
			this.dehydrationMin = temp[10];
			this.lock = temp[13];
		}
	}

	public byte getPower() {
		return power;
	}

	public byte getWorkStatus() {
		return workStatus;
	}

	public byte getMode() {
		return mode;
	}

	public byte getProgram() {
		return program;
	}

	public byte getWaterLevel() {
		return waterLevel;
	}

	public byte getSoakCount() {
		return soakCount;
	}

	public byte getTemperature() {
		return temperature;
	}

	public byte getDehydrationSpeed() {
		return dehydrationSpeed;
	}

	public byte getDehydrationMin() {
		return dehydrationMin;
	}

	public byte getLock() {
		return lock;
	}

	/**
	 * Only byte 1 is filled, so the command carries power alone and every other data byte stays
	 * 0xFF.
	 */
	public void setPower(byte power) {
		this.msgBody = new byte[20];
		for(int i=0;i<this.msgBody.length;i++){
			this.msgBody[i] = (byte) 0xFF;
		}
		this.msgBody[0] = 0x02;
		this.msgBody[1] = power;
		this.power = power;
	}
	/**
	 * Packs the current program, water level, soak count, temperature, spin speed, spin minutes
	 * and lock with the new status, so the plain setters must run first for their values to be
	 * sent. The soak count goes back into the high nibble, e.g. 3 becomes 0x30, which matches
	 * fromBytes.
	 */
	public void setWorkStatus(byte workStatus) {
		this.msgBody = new byte[20];
		for(int i=0;i<this.msgBody.length;i++){
			this.msgBody[i] = (byte) 0xFF;
		}
		this.msgBody[0] = 0x02;
		this.msgBody[2] = workStatus;
		this.msgBody[4] = program;
		this.msgBody[5] = waterLevel;
		this.msgBody[6] = (byte) (soakCount << 4);
		this.msgBody[7] = temperature;
		this.msgBody[8] = dehydrationSpeed;
		this.msgBody[10] = dehydrationMin;
		this.msgBody[13] = lock;
		this.workStatus = workStatus;
	}
	public void setProgram(byte program) {
		this.msgBody = new byte[20];
		for(int i=0;i<this.msgBody.length;i++){
			this.msgBody[i] = (byte) 0xFF;
		}
		this.msgBody[0] = 0x02;
		this.msgBody[4] = program;
		this.program = program;
	}
	public void setWaterLevel(byte waterLevel) {
		this.waterLevel = waterLevel;
	}
	public void setSoakCount(byte soakCount) {
		this.soakCount = soakCount;
	}
	/**
	 * Clamps to 1..6, the range from TEMPERATURE_COLD_WATER to TEMPERATURE_95; for example, 0
	 * becomes 1 and 9 becomes 6.
	 */
	public void setTemperature(byte temperature) {
		if(temperature<1){
			temperature = 1;
		}
		if(temperature>6){
			temperature = 6;
		}
		this.temperature = temperature;
	}
	public void setDehydrationSpeed(byte dehydrationSpeed) {
		this.dehydrationSpeed = dehydrationSpeed;
	}
	public void setDehydrationMin(byte dehydrationMin) {
		this.dehydrationMin = dehydrationMin;
	}

	/**
	 * Resends the current program at byte 4 next to the lock at byte 13. LOCK_ON is 0x20, and the
	 * lock is stored as a whole byte.
	 */
	public void setLock(byte lock) {
		this.msgBody = new byte[20];
		for(int i=0;i<this.msgBody.length;i++){
			this.msgBody[i] = (byte) 0xFF;
		}
		this.msgBody[0] = 0x02;
		this.msgBody[4] = program;
		this.msgBody[13] = lock;
		this.lock = lock;
	}
}
