/*
 * Talks to a device with type code 16 using one-byte bodies. getStates sends {1} with message type
 * 3, and setPower sends only the power value with message type 2, without reading the held state
 * bytes.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaPlugState;

import java.util.Map;

public class MideaPlug extends ExDataDevice {
    public MideaPlug() {
        this.state = new MideaPlugState();
        this.deviceType = 16;
    }

    public MideaPlug(Map<String, Object> params) {
        super(params);
        this.deviceType = 16;
        this.state = new MideaPlugState();
    }

    public int getStates() {
        byte[] messageBody = new byte[]{1};
        return this.sendDataMessage((byte) 3, messageBody);
    }

    public void setPower(byte power) {
        this.setDefaultState();
        byte[] messageBody = new byte[]{power};
        this.sendDataMessage((byte) 2, messageBody);
    }
}
