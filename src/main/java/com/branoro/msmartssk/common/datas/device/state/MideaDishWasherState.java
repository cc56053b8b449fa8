/*
 * Models a dishwasher's state. fromBytes decodes a status payload into power, program, extra,
 * area, lock and work status, and for message types 2 to 4 also a running state and the minutes
 * left. assemblyUart turns a list of name/value items into one outgoing frame. Each outgoing
 * command is a 5-byte body: byte 0 selects the setting and byte 1 carries its value. The setters
 * build the same bodies into msgBody, which getBytes hands out, and compare reports whether two
 * parsed states differ in the settable fields.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class MideaDishWasherState extends DataDeviceState{
	
	public static final byte POWER_ON = 1;
	public static final byte POWER_OFF = 0;
	
	public static final byte PROGRAM_NEUTRAL = 0;
	public static final byte PROGRAM_AUTO = 1;
	public static final byte PROGRAM_STRENGTHEN_WASH = 2;
	public static final byte PROGRAM_STANDARD_WASH = 3;
	public static final byte PROGRAM_ECO_WASH = 4;
	public static final byte PROGRAM_GLASS_WASH = 5;
	public static final byte PROGRAM_NINETY_WASH = 6;
	public static final byte PROGRAM_FAST_WASH = 7;
	public static final byte PROGRAM_PRESHOOT_WASH = 8;
	
	public static final byte WORKSTATUS_PAUSE = 0;
	public static final byte WORKSTATUS_START = 1;
	public static final byte WORKSTATUS_STOP = 2;
	
	public static final byte AREA_UP = 1;
	public static final byte AREA_DOWN = 2;
	public static final byte AREA_ALTERNATE = 3;
	
	public static final byte EXTRA_NONE = 0;
	public static final byte EXTRA_STRENGTHEN_DRY = 1;
	public static final byte EXTRA_POWER_SAVING = 2;
	public static final byte EXTRA_QUICKEN = 3;
	public static final byte EXTRA_STRENGTREN_WASH = 4;
	public static final byte EXTRA_SOAK = 5;
	public static final byte EXTRA_DEGERMING = 5;
	public static final byte EXTRA_PRE_WASH = 6;
	public static final byte EXTRA_SELFCLEANING = 6;
	public static final byte EXTRA_HALF_LOAD = 7;
	
	public static final byte LOCK_OFF = 0x00;
	public static final byte LOCK_ON = 0x01;
	
	public static final byte RUNNING_STATE_RUNNING = 1;
	public static final byte RUNNING_STATE_RUNNING_PAUSE = 2;
	public static final byte RUNNING_STATE_STANDBY = 3;
	public static final byte RUNNING_STATE_RUNNING_ERROR = 4;
	
	private byte power;
	private byte workStatus;
	private byte program;
	private byte area;
	private byte extra;
	private byte lock;
	private byte leftMinutes;
	private byte appointHour;
	private byte appointMin;
	
	private byte runningState;
	
	private byte[] msgBody;
	/**
	 * Set true by setPower, setProgram, setArea, setExtra, setLock and setAppointTime, and reset
	 * to false by getBytes.
	 */
	private boolean mykey = false;

	/**
	 * The deviceType set here is copied into every frame that assemblyUart builds, and
	 * fromUartData gets the same codes through this constructor.
	 */
	public MideaDishWasherState() {
		this.deviceType = (byte) 0xE1;
		this.requestType = (byte) 0x65;
	}
	
	/**
	 * An item whose value is "read" in any case returns a type-3 query frame at once. Otherwise
	 * the first item named power, program, workStatus, area, extra or lock yields a type-2 command
	 * and ends the loop. Values are matched exactly, and a value with no match leaves byte 1 at 0.
	 * If the list is null or has no such item, the frame is built without a message set here.
	 */
	@SuppressWarnings("Duplicates")
	@Override
	public byte[] assemblyUart(List<Map<String, Object>> stateJsons) {
		UartDataFormat format = new UartDataFormat();
		format.deviceType = deviceType;
		if(stateJsons != null) {
			// The first item with a known name decides the command; unknown names are skipped
			for (Map<String, Object> item : stateJsons){
				String name = (String) item.get("name");
				String value = (String) item.get("value");
				// The value is checked before the name, so {name: lock, value: READ} sends a query
				// rather than a lock command.
				if(value != null && value.toLowerCase().equals("read")){
					format.message = getQueryMessage();
					format.messageTypeCode = 3;
					return format.toBytes();
				}else if("power".equals(name)){
		    		format.message = new byte[5];
		    		format.message[0] = 0x00;
		    		format.messageTypeCode = 2;
		    		if("POWER_ON".equals(value)){
		    			format.message[1] = POWER_ON;
		    		}else if("POWER_OFF".equals(value)){
		    			format.message[1] = POWER_OFF;
		    		}
		    		break;
				}else if("program".equals(name)){
		    		format.message = new byte[5];
		    		format.message[0] = 0x02;
		    		format.messageTypeCode = 2;
		    		if("PROGRAM_AUTO".equals(value)){
		    			format.message[1] = PROGRAM_AUTO;
		    		}else if("PROGRAM_STRENGTHEN_WASH".equals(value)){
		    			format.message[1] = PROGRAM_STRENGTHEN_WASH;
		    		}else if("PROGRAM_STANDARD_WASH".equals(value)){
		    			format.message[1] = PROGRAM_STANDARD_WASH;
		    		}else if("PROGRAM_ECO_WASH".equals(value)){
		    			format.message[1] = PROGRAM_ECO_WASH;
		    		}else if("PROGRAM_GLASS_WASH".equals(value)){
		    			format.message[1] = PROGRAM_GLASS_WASH;
		    		}else if("PROGRAM_NINETY_WASH".equals(value)){
		    			format.message[1] = PROGRAM_NINETY_WASH;
		    		}else if("PROGRAM_FAST_WASH".equals(value)){
		    			format.message[1] = PROGRAM_FAST_WASH;
		    		}else if("PROGRAM_SOAK_WASH".equals(value)){
		    			format.message[1] = PROGRAM_PRESHOOT_WASH;
		    		}else if("PROGRAM_PRESHOOT_WASH".equals(value)){
		    			format.message[1] = PROGRAM_PRESHOOT_WASH;
		    		}
		    		break;
				}else if("workStatus".equals(name)){
		    		// Stop has its own command code 0x06, while pause and start share 0x05 and
		    		// differ only in byte 1 (0 or 1).
		    		format.message = new byte[5];
		    		format.messageTypeCode = 2;
		    		if("WORKSTATUS_STOP".equals(value)){
		    			format.message[0] = 0x06;
		    			format.message[1] = WORKSTATUS_STOP;
		    		}else if("WORKSTATUS_PAUSE".equals(value)){
		    			format.message[0] = 0x05;
		    			format.message[1] = WORKSTATUS_PAUSE;
		    		}else if("WORKSTATUS_START".equals(value)){
		    			format.message[0] = 0x05;
		    			format.message[1] = WORKSTATUS_START;
		    		}
		    		break;
				}else if("area".equals(name)){
		    		format.message = new byte[5];
		    		format.message[0] = 0x04;
		    		format.messageTypeCode = 2;
		    		if("AREA_ALTERNATE".equals(value)){
		    			format.message[1] = AREA_ALTERNATE;
		    		}else if("AREA_UP".equals(value)){
		    			format.message[1] = AREA_UP;
		    		}else if("AREA_DOWN".equals(value)){
		    			format.message[1] = AREA_DOWN;
		    		}
		    		break;
				}else if("extra".equals(name)){
		    		format.message = new byte[5];
		    		format.message[0] = 0x03;
		    		format.messageTypeCode = 2;
		    		if("EXTRA_HALF_LOAD".equals(value)){
		    			format.message[1] = EXTRA_HALF_LOAD;
		    		}else if("EXTRA_POWER_SAVING".equals(value)){
		    			format.message[1] = EXTRA_POWER_SAVING;
		    		}else if("EXTRA_PRE_WASH".equals(value)){
		    			format.message[1] = EXTRA_PRE_WASH;
		    		}else if("EXTRA_QUICKEN".equals(value)){
		    			format.message[1] = EXTRA_QUICKEN;
		    		}else if("EXTRA_SOAK".equals(value)){
		    			format.message[1] = EXTRA_SOAK;
		    		}else if("EXTRA_STRENGTHEN_DRY".equals(value)){
		    			format.message[1] = EXTRA_STRENGTHEN_DRY;
		    		}else if("EXTRA_STRENGTREN_WASH".equals(value)){
		    			format.message[1] = EXTRA_STRENGTREN_WASH;
		    		}
		    		break;
				}else if("lock".equals(name)){
		    		format.message = new byte[5];
		    		format.message[0] = 0x07;
		    		format.messageTypeCode = 2;
		    		if("LOCK_ON".equals(value)){
		    			format.message[1] = LOCK_ON;
		    		}else if("LOCK_OFF".equals(value)){
		    			format.message[1] = LOCK_OFF;
		    		}
		    		break;
				}
			}
		}

		return format.toBytes();
	}

	/**
	 * Returns the body from the last building setter, or null if none has run, and resets mykey.
	 */
	@Override
	public byte[] getBytes() {
		this.mykey = false;
		return this.msgBody;
	}

	/**
	 * Returns null for a null frame. Otherwise it returns a fresh state, so a payload too short
	 * for fromBytes leaves every field 0.
	 */
	public static MideaDishWasherState fromUartData(UartDataFormat format) {
		if (format != null) {
			byte messageType = format.messageTypeCode;
			MideaDishWasherState state = new MideaDishWasherState();
			state.fromBytes(format.message, messageType);
			return state;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns 2 when other is null or of another class. It returns 1 when power, workStatus,
	 * program, area, extra or lock differ, and 0 otherwise; minutes left, appointment time and
	 * running state are ignored.
	 */
	@Override
	public int compare(DataDeviceState other) {
		if (other != null && other.getClass().equals(this.getClass())) {
			if (this.power != ((MideaDishWasherState)other).power) {
				return 1;
			}
			if (this.workStatus != ((MideaDishWasherState)other).workStatus) {
				return 1;
			}
			if (this.program != ((MideaDishWasherState)other).program) {
				return 1;
			}
			if (this.area != ((MideaDishWasherState)other).area) {
				return 1;
			}
			if (this.extra != ((MideaDishWasherState)other).extra) {
				return 1;
			}
			if (this.lock != ((MideaDishWasherState)other).lock) {
				return 1;
			}
			return 0;
		} else {
			return 2;
		}
	}

	/**
	 * Payloads of 26 bytes or fewer change nothing. Longer ones give power and run phase from byte
	 * 1, program, extra and area from bytes 2 to 4, flags from byte 5 and the appointment time
	 * from bytes 7 and 8.
	 */
	@Override
	public void fromBytes(byte[] temp, int messageType) {
		if(temp != null&&temp.length > 26){

			// Any nonzero byte 1 counts as power on, so 3 and 4 both give power 1.
			if(temp[1] == 0)
				this.power = 0x00;
			else 
				this.power = 0x01;
			this.program = temp[2];
			this.extra = temp[3];
			this.area = temp[4];
			// Bit 4 of byte 5 is the lock and bit 3 the work status. For example, 0x18 gives lock
			// 1 and workStatus 1, and 0x10 gives lock 1 and workStatus 0.
			this.lock = (byte) ((temp[5] & 0x10) >> 4);
			this.workStatus = (byte) ((temp[5] & 0x08) >> 3);
			// This needs workStatus decoded first, because byte 1 = 3 becomes running when the bit
			// is 1 and paused when it is 0. For other message types, or byte-1 values other than
			// 1, 3 and 4, the running state keeps its previous value.
			if(messageType == 3||messageType == 2 || messageType == 4){
				if(temp[1] == 0x01)
					this.runningState = RUNNING_STATE_STANDBY;
		        else if(temp[1] == 0x03 && this.workStatus == 0x01)
		        	this.runningState = RUNNING_STATE_RUNNING;
		        else if(temp[1] == 0x03 && this.workStatus == 0x00)
		        	this.runningState = RUNNING_STATE_RUNNING_PAUSE;
		        else if(temp[1] == 0x04)
		        	this.runningState = RUNNING_STATE_RUNNING_ERROR;
				this.leftMinutes = temp[6];
			}
			this.appointHour = temp[7];
			this.appointMin = temp[8];
		}
	}
	
	public byte getPower() {
		return power;
	}

	public byte getWorkStatus() {
		return workStatus;
	}

	public byte getProgram() {
		return program;
	}

	public byte getArea() {
		return area;
	}

	public byte getExtra() {
		return extra;
	}

	public byte getLock() {
		return lock;
	}

	public byte getLeftMinutes() {
		return leftMinutes;
	}

	public byte getAppointHour() {
		return appointHour;
	}

	public byte getAppointMin() {
		return appointMin;
	}

	public byte getRunningState() {
		return runningState;
	}

	/**
	 * Like the other setters, this only builds the command body, here with code 0x00. The power
	 * field keeps its last decoded value.
	 */
	public void setPower(byte power) {
		this.mykey = true;
		this.msgBody = new byte[5];
		this.msgBody[0] = 0x00;
		this.msgBody[1] = power;
	}
	
	/**
	 * Value 2 (stop) is sent as command 0x06 with byte 1 left 0. Any other value goes out under
	 * 0x05 as byte 1, e.g. 1 for start.
	 */
	public void setWorkStatus(byte workStatus) {
		this.msgBody = new byte[5];
		if(workStatus == 2){
			this.msgBody[0] = 0x06;
		}else{
			this.msgBody[0] = 0x05;
			this.msgBody[1] = workStatus;
		}
	}

	public void setProgram(byte program) {
		this.mykey = true;
		this.msgBody = new byte[5];
		this.msgBody[0] = 0x02;
		this.msgBody[1] = program;
	}
	
	public void setArea(byte area) {
		this.mykey = true;
		this.msgBody = new byte[5];
		this.msgBody[0] = 0x04;
		this.msgBody[1] = area;
	}


	public void setExtra(byte extra) {
		this.mykey = true;
		this.msgBody = new byte[5];
		this.msgBody[0] = 0x03;
		this.msgBody[1] = extra;
	}

	public void setLock(byte lock) {
		this.mykey = true;
		this.msgBody = new byte[5];
		this.msgBody[0] = 0x07;
		this.msgBody[1] = lock;
	}

	/**
	 * Command 0x01 is the only body with two value bytes: the hour in byte 1 and the minutes in
	 * byte 2.
	 */
	public void setAppointTime(byte hour, byte min) {
		this.mykey = true;
		this.msgBody = new byte[5];
		this.msgBody[0] = 0x01;
		this.msgBody[1] = hour;
		this.msgBody[2] = min;
	}
	
}
