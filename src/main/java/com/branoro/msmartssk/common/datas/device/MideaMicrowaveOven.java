/*
 * Sends commands to a device with type code -80. Each setter copies the held state bytes,
 * overwrites one field (work status at 0, mode at 1, hour and minute at 2-3, gear at 4) and sends
 * the body with message type 2, with no checksum byte added.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaMicrowaveOvenState;

import java.util.Map;

public class MideaMicrowaveOven extends ExDataDevice {
    public MideaMicrowaveOven() {
        this.deviceType = -80;
        this.state = new MideaMicrowaveOvenState();
    }

    public MideaMicrowaveOven(Map<String, Object> params) {
        super(params);
        this.deviceType = -80;
        this.state = new MideaMicrowaveOvenState();
    }

    /**
     * Recreates the state only if it has become null after construction, so that getBytes in the
     * setters always has an object to read.
     */
    protected void setDefaultState() {
        if (this.state == null) {
            this.state = new MideaMicrowaveOvenState();
        }
    }

    public void setGear(byte gear) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[4] = gear;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setMode(byte mode) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[1] = mode;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setTime(byte hour, byte minute) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // Hour and minute are written raw into consecutive bytes with no range check.
        messageBody[2] = hour;
        messageBody[3] = minute;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setWorkStatus(byte workStatus) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[0] = workStatus;
        this.sendDataMessage((byte) 2, messageBody);
    }
}
