/*
 * Keeps an electric fan's power, mode, gear and swing angle, and converts them to and from a
 * payload. In that payload, byte 4 packs the mode bits with power in bit 0, byte 5 holds the gear
 * and byte 8 the swing angle. assemblyUart applies each item to this object's own fields, then
 * serializes the whole state through getBytes into a type-2 command, unless an item asks for a
 * read. Fields change in place, so each call starts from what earlier calls or fromBytes left.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class MideaElectricFanState extends DataDeviceState {

	public static final byte POWER_ON = 0x01;
	public static final byte POWER_OFF = 0x00;


	public static final byte MODE_COMFORTABLE_WIND = 0x08; // 舒适风 
	public static final byte MODE_NATURAL_WIND = 0x04; // 自然风 
	public static final byte MODE_NORMAL_WIND = 0x02; // 普通风 
	public static final byte MODE_SLEEP_WIND = 0x06;// 睡眠风 
	public static final byte MODE_MUTE = 0x0a;

	private byte power;

	private byte mode;

	public static final byte VOICE_ON = 0x01;
	public static final byte VOICE_OFF = 0x02;

	/**
	 * 风速
	 */
	private byte gear;
	/**
	 * 角度调节
	 */
	private byte swingAngle;
	public static final byte SWING_ANGLE_60 = 0x21;
	public static final byte SWING_ANGLE_90 = 0x31;
	public static final byte SWING_ANGLE_30 = 0x11;
	public static final byte SWING_OFF = 0x00;

	public static final byte BUZZER_ON = 0x04;

	public static final byte BUZZER_OFF = 0x08;
	

	public static final byte VOICE_BUZZER_ON = 0x05;
	public static final byte VOICE_BUZZER_OFF = 0x0A;
	
	public MideaElectricFanState() {
		this.deviceType = (byte) 0xFA;
		this.requestType = (byte) 0x64;
	}

	public static MideaElectricFanState fromUartData(UartDataFormat format) {
		if (format != null) {
			byte messageType = format.messageTypeCode;
			MideaElectricFanState state = new MideaElectricFanState();
			state.fromBytes(format.message, messageType);
			return state;
		} else {
			return null;
		}
	}

	/**
	 * Every recognised item is applied in list order, and items with a null value are skipped. A
	 * read value returns a type-3 query at once, and an unparsable gear returns null; in both
	 * cases, items earlier in the list have already changed the fields.
	 */
	@Override
	public byte[] assemblyUart(List<Map<String, Object>> stateJsons) {
		UartDataFormat format = new UartDataFormat();
		format.deviceType = deviceType;
		if(stateJsons != null) {
			for (Map<String, Object> item: stateJsons) {
				String name = (String) item.get("name");
				String value = (String) item.get("value");
				if(value != null && value.toLowerCase().equals("read")){
					format.message = getQueryMessage();
					format.messageTypeCode = 3;
					return format.toBytes();
				}else if(value == null) {
					continue;
				}else if("power".equals(name)) {
					if(value.toUpperCase().equals("POWER_ON")){
						this.power = 0x01;
					}else if("POWER_OFF".equals(value.toUpperCase())){
						this.power = 0x00;
					}
				}else if("mode".equalsIgnoreCase(name)) {
					if(value.toUpperCase().equals("MODE_COMFORTABLE_WIND")){
						this.mode = 0x08;
					}else if(value.toUpperCase().equals("MODE_MUTE")){
						this.mode = 0x0a;
					}else if(value.toUpperCase().equals("MODE_NATURAL_WIND")){
						this.mode = 0x04;
					}else if(value.toUpperCase().equals("MODE_NORMAL_WIND")){
						this.mode = 0x02;
					}else if(value.toUpperCase().equals("MODE_SLEEP_WIND")){
						this.mode = 0x06;
					}
				}else if("gear".equalsIgnoreCase(name)) {
					// "+n" / "-n" adjust the current gear, a plain number sets it
					try {
						// With gear 3, "+2" gives 5 and "-1" gives 2. "-5" means subtract 5, not
						// set -5. The result is cast to byte, so it wraps past 127.
						if(value.contains("+")){
							value = value.replace("+","");
							this.gear = (byte) (this.gear + Byte.valueOf(value));
						}else if(value.contains("-")){
							value = value.replace("-","");
							this.gear = (byte) (this.gear -  Byte.valueOf(value));
						}else {
							this.gear = Byte.valueOf(value);
						}
					}catch (Exception e){
						return null;
					}
				}else if("swingAngle".equalsIgnoreCase(name)) {
					if(value.toUpperCase().equals("SWING_OFF")){
						this.swingAngle = 0x00;
					}else if(value.toUpperCase().equals("SWING_ANGLE_30")){
						this.swingAngle = 0x11;
					}else if(value.toUpperCase().equals("SWING_ANGLE_60")){
						this.swingAngle = 0x21;
					}else if(value.toUpperCase().equals("SWING_ANGLE_90")){
						this.swingAngle = 0x31;
					}
				}
			}
		}

		format.message = this.getBytes();
		format.messageTypeCode = 2;
		return format.toBytes();
	}

	@Override
	public int compare(DataDeviceState other) {
		if (other != null && other.getClass().equals(this.getClass())) {
			if (this.power != ((MideaElectricFanState)other).power) {
				return 1;
			}
			if (this.mode != ((MideaElectricFanState)other).mode) {
				return 1;
			}
			if (this.gear != ((MideaElectricFanState)other).gear) {
				return 1;
			}
			if (this.swingAngle != ((MideaElectricFanState)other).swingAngle) {
				return 1;
			}
			return 0;
		} else {
			return 2;
		}
	}

	/**
	 * Payloads shorter than 13 bytes are ignored. Splitting byte 4 reverses getBytes: 0x05 gives
	 * power 1 and mode 0x04.
	 */
	@Override
	public void fromBytes(byte[] temp, int messageType) {
		if(temp != null&&temp.length>= 13){
			/* 启停状态0-关闭 1-开启 */
			this.power = (byte) (temp[4] & 0x01);
			/* 模式 */
			this.mode = (byte) (temp[4] & 0x0e);
			/* 风速 */
			this.gear = temp[5];
			/* 摇头角度 0-不摇头 17-30° 33-60° 49-90° */
			this.swingAngle = temp[8];
		}
	}

	/**
	 * Leaves every byte except 4, 5 and 8 at 0. The OR works because every MODE_ constant keeps
	 * bit 0, the power bit, clear.
	 */
	@Override
	public byte[] getBytes() {
		byte[] temp = new byte[14];
		temp[4] = (byte) (this.mode | this.power);
		temp[5] = this.gear;
		temp[8] = this.swingAngle;
		return temp;
	}

	public byte getGear() {
		return gear;
	}

	public byte getMode() {
		return mode;
	}

	public byte getPower() {
		return power;
	}

	public byte getSwingAngle() {
		return swingAngle;
	}

	public void setGear(byte gear) {
		this.gear = gear;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setPower(byte power) {
		this.power = power;
	}

	public void setSwingAngle(byte swingAngle) {
		this.swingAngle = swingAngle;
	}

}
