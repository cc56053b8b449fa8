/*
 * Drives a dishwasher with short bodies sent with 0x02. Its setters never read a state body; each
 * builds a fresh zeroed five-byte array whose byte 0 picks the command and whose next bytes hold
 * the value.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaDishWasherState;

import java.util.Map;

public class MideaDishWasher extends ExDataDevice {

	public MideaDishWasher() {

		super();
		this.deviceType = (byte) 0xe1;
		this.state = new MideaDishWasherState();

	}

	public MideaDishWasher(Map<String, Object> params) {

		super(params);
		this.deviceType = (byte) 0xe1;
		this.state = new MideaDishWasherState();

	}

	public void setAppointment(byte hour, byte min) {

		byte[] data = new byte[5];
		// Hour and minute go in bytes 1 and 2, and bytes 3 and 4 stay zero.
		data[0x00] = 0x01;
		data[0x01] = hour;
		data[0x02] = min;
		this.sendDataMessage((byte) 0x02, data);

	}

	public void setArea(byte value) {

		byte[] data = new byte[5];
		data[0x00] = 0x04;
		data[0x01] = value;
		this.sendDataMessage((byte) 0x02, data);

	}

	public void setExtra(byte level) {

		byte[] data = new byte[5];
		data[0x00] = 0x03;
		data[0x01] = level;
		this.sendDataMessage((byte) 0x02, data);

	}

	public void setLock(byte value) {

		byte[] data = new byte[5];
		data[0x00] = 0x07;
		data[0x01] = value;
		this.sendDataMessage((byte) 0x02, data);

	}

	public void setPower(byte value) {

		byte[] data = new byte[5];
		data[0x00] = 0x00;
		data[0x01] = value;
		this.sendDataMessage((byte) 0x02, data);

	}

	public void setProgram(byte value) {

		byte[] data = new byte[5];
		data[0x00] = 0x02;
		data[0x01] = value;
		this.sendDataMessage((byte) 0x02, data);

	}

	public void setWorkStatus(byte action) {

		byte[] data = new byte[5];
		// Action 2 sends 0x06 with byte 1 left at zero. Any other action sends 0x05 with the
		// action in byte 1, so action 1 gives {0x05, 0x01, 0, 0, 0}.
		if (action == 2) {
			data[0x00] = 0x06;
		}
		else {
			data[0x00] = 0x05;
			data[0x01] = action;
		}
		this.sendDataMessage((byte) 0x02, data);

	}

}
