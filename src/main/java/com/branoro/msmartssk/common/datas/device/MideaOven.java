/*
 * Sends commands to a device with type code -79. Each setter copies the held state bytes,
 * overwrites one field (work status at 0, mode at 1, hour and minute at 2-3, temperature at 4) and
 * sends the body with message type 2. No checksum is added, so the changed byte goes out as
 * written.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaOvenState;

import java.util.Map;

public class MideaOven extends ExDataDevice {
    public MideaOven() {
        this.deviceType = -79;
        this.state = new MideaOvenState();
    }

    public MideaOven(Map<String, Object> params) {
        super(params);
        this.deviceType = -79;
        this.state = new MideaOvenState();
    }

    /**
     * This method is public here, so outside code can also restore a null state. It never replaces
     * a state that already exists.
     */
    public void setDefaultState() {
        if (this.state == null) {
            this.state = new MideaOvenState();
        }
    }

    public void setMode(byte mode) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[1] = mode;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setTemperature(byte temperature) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // Temperature is stored as one raw byte, with no offset applied.
        messageBody[4] = temperature;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setTime(byte hour, byte minute) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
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
