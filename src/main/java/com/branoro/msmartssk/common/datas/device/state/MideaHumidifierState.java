/*
 * Holds a humidifier's state (device type 0xFD). fromBytes decodes power, mode, fan speed and
 * target humidity, and for full status frames also current humidity and tank status. getBytes
 * builds a 24-byte set command and getQueryMessage builds a 22-byte query. Both end with a random
 * byte followed by a CRC8 over everything before it, so they change from call to call.
 * assemblyUart turns name/value maps into either a query (type 3) or a set frame (type 2).
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.CRC8;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class MideaHumidifierState extends DataDeviceState {

	// 电源
	public static final byte POWER_ON = 0x01;
	public static final byte POWER_OFF = 0x00;

	// 模式
	public static final byte MODE_MANUAL = 0x01;
	public static final byte MODE_AUTO = 0x02;
	public static final byte MODE_CONTINUOUS = 0x03;

	// 风速
	public static final byte FANSPEED_HIGH = 80;// 0101 0000
	public static final byte FANSPEED_MID = 60;
	public static final byte FANSPEED_LOW = 40;
	public static final byte FANSPEED_AUTO = 102;

	// 湿度
	public static final byte HUMIDITY_F = 100;
	public static final byte HUMIDITY_60 = 60;
	public static final byte HUMIDITY_50 = 50;
	public static final byte HUMIDITY_40 = 40;

	// 提示音
	public static final byte BUZZER_ON = 0x40;
	public static final byte BUZZER_OFF = 0x00;

	private byte power;
	private byte mode;
	private byte fanspeed;

	private byte setHumidity;
	// 当前湿度
	private byte curHumidity;

	// 水箱
	private byte tankStatus;

	public byte getSetHumidity() {
		return setHumidity;
	}

	public byte getCurHumidity() {
		return curHumidity;
	}

	public MideaHumidifierState() {
		super();
		deviceType = (byte) 0xFD;
		requestType = 100;
	}

	public byte getPower() {
		return power;
	}

	public byte getFanspeed() {
		return fanspeed;
	}

	public byte getTankStatus() {
		return tankStatus;
	}

	public void setFanspeed(byte fanspeed) {
		this.fanspeed = fanspeed;
	}

	public void setSetHumidity(byte setHumidity) {
		this.setHumidity = setHumidity;
	}

	public byte getMode() {
		return mode;
	}

	public void setPower(byte power) {
		this.power = power;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public static byte[] getQueryMessage() {
		// A fixed query template. The second-to-last byte gets a random value in 0..99, and the
		// last byte gets a CRC8 over all the bytes before it.
		byte[] p = new byte[] { 65, -127, 0, -1, 3, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		p[p.length - 2] = (byte) new Random().nextInt(100);
		p[p.length - 1] = CRC8.calcCrc8(p, 0, p.length - 1);
		return p;
	}

	@Override
	public void fromBytes(byte[] bytes, int messageTypeCode) {
		// Needs at least 24 bytes; otherwise nothing changes. Power is the low bit of byte 1.
		if (bytes != null && bytes.length >= 24) {
			this.power = (byte) (bytes[1] & 0x01);
			if (messageTypeCode == 0x15) {
				// Type 0x15 takes mode from bits 4 to 6 of byte 8; for example, 0x25 gives 2.
				this.mode = (byte) ((bytes[8] & 0x70) >> 4);
			} else if (messageTypeCode == 0x03 || (messageTypeCode == 2 || messageTypeCode == 4)) {
				// Types 3, 2 and 4 take every bit from bit 4 up, using a signed shift. So 0x25
				// gives 2, but 0xA0 (-96) gives -6.
				this.mode = (byte) ((bytes[8] & ~0xf) >> 4);
			}
			this.fanspeed = bytes[3];
			this.setHumidity = bytes[7];
			// Current humidity and tank status come only from types 3, 2 and 4; a 0x15 frame
			// leaves them unchanged.
			if (messageTypeCode == 0x03 || (messageTypeCode == 2 || messageTypeCode == 4)) {
				this.curHumidity = bytes[16];
				this.tankStatus = bytes[10];
			}
		}
	}

	@Override
	public byte[] getBytes() {
		byte[] commandByte = new byte[24];
		commandByte[0] = 0x48;
		// Power is sent with bit 0x40 set, the same value as BUZZER_ON; for example, POWER_ON goes
		// out as 0x41.
		commandByte[1] = (byte) (power | 0x40);
		commandByte[3] = fanspeed;
		commandByte[7] = setHumidity;
		// The mode is written to byte 10 of the command.
		commandByte[10] = mode;
		// Fills byte 22 with a random value in 0..99, then byte 23 with a CRC8 over bytes 0..22.
		// The CRC must come last, because it covers the random byte.
		commandByte[commandByte.length - 2] = (byte) new Random().nextInt(100);
		commandByte[commandByte.length - 1] = CRC8.calcCrc8(commandByte, 0, commandByte.length - 1);
		return commandByte;
	}

	@Override
	public byte[] assemblyUart(List<Map<String, Object>> params) {
		UartDataFormat uartDataFormat = new UartDataFormat();
		uartDataFormat.deviceType = deviceType;
		if (params != null) {
			for (Map<String, Object> c : params) {
				String name = (String) c.get("name");
				String value = (String) c.get("value");
				// The "read" check comes before the null check, so a query wins even if it comes
				// later in the list; after it, entries with a null value are skipped.
				if (value != null && value.toLowerCase().equals("read")) {
					uartDataFormat.message = getQueryMessage();
					uartDataFormat.messageTypeCode = 3;
					return uartDataFormat.toBytes();
				} else if (value == null) {
					continue;
				}
				// The "power" name must match exactly, while the mode, fanspeed and setHumidity
				// names match regardless of case.
				if ("power".equals(name)) {
					if (value.toUpperCase().equals("POWER_ON")) {
						power = POWER_ON;
					} else if ("POWER_OFF".equals(value.toUpperCase())) {
						power = POWER_OFF;
					}
				} else if ("mode".equalsIgnoreCase(name)) {
					if (value.toUpperCase().equals("MODE_AUTO")) {
						mode = MODE_AUTO;
					} else if (value.toUpperCase().equals("MODE_MANUAL")) {
						mode = MODE_MANUAL;
					} else if (value.toUpperCase().equals("MODE_CONTINUOUS")) {
						mode = MODE_CONTINUOUS;
					}
				} else if ("fanspeed".equalsIgnoreCase(name)) {
					if (value.toUpperCase().equals("FANSPEED_AUTO")) {
						fanspeed = FANSPEED_AUTO;
					} else if (value.toUpperCase().equals("FANSPEED_HIGH")) {
						fanspeed = FANSPEED_HIGH;
					} else if (value.toUpperCase().equals("FANSPEED_LOW")) {
						fanspeed = FANSPEED_LOW;
					} else if (value.toUpperCase().equals("FANSPEED_MID")) {
						fanspeed = FANSPEED_MID;
					}
				} else if ("setHumidity".equalsIgnoreCase(name)) {
					try {
						// Strips "%", so "55%" becomes 55. There is no range check, but text that
						// is not a number, or a number outside -128..127 such as "200", throws and
						// the call returns null.
						setHumidity = Byte.valueOf(value.replace("%", ""));
					} catch (Exception e) {
						return null;
					}

				}
			}
		}

		// Success
		uartDataFormat.message = getBytes();
		// Also reached when params is null, so a set frame is built from the current fields.
		uartDataFormat.messageTypeCode = 2;

		return uartDataFormat.toBytes();
	}

	/**
	 * 与 from compre to; 0 : same 1 : different 2 : (to) not
	 * this type
	 *
	 * @return compare result
	 */
	@Override
	public int compare(DataDeviceState to) {
		MideaHumidifierState from;

		// Only power, target humidity and fan speed count; mode, current humidity and tank status
		// are ignored.
		if (to == null || !to.getClass().equals(this.getClass())) {
			return 2;
		}

		from = (MideaHumidifierState)to;
		if (this.power != from.power)
		{
			return 1;
		}
		if (this.setHumidity != from.setHumidity)
		{
			return 1;
		}
		if (this.fanspeed != from.fanspeed)
		{
			return 1;
		}
		return 0;
	}

	// decode to state
	public static MideaHumidifierState fromUartData(UartDataFormat uartDataFormat) {
		// A short message leaves the new state's fields all zero.
		if (uartDataFormat != null) {
			byte messageTypeCode = uartDataFormat.messageTypeCode;
			MideaHumidifierState state = new MideaHumidifierState();
			state.fromBytes(uartDataFormat.message, messageTypeCode);
			return state;

		} else {
			return null;
		}
	}
}
