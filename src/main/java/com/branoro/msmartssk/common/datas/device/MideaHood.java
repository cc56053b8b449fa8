/*
 * Sends commands to a device with type code -74 by copying a state byte array, patching one or two
 * fields and passing it to sendDataMessage with message type 2. getStates instead sends a 31-byte
 * all-zero body with message type 3 and returns whatever sendDataMessage returns. Byte 1 carries
 * two settings: setFloodlight changes its high nibble and setMode its low nibble, each keeping the
 * other half. Every setter exists in two forms, one using the held state and one using a raw frame
 * parsed by UartDataFormat.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaHoodState;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;

public class MideaHood extends ExDataDevice {
    public MideaHood() {
        this.deviceType = -74;
        this.state = new MideaHoodState();
    }

    public MideaHood(Map<String, Object> params) {
        super(params);
        this.deviceType = -74;
        this.state = new MideaHoodState();
    }

    public int getStates() {
        return this.sendDataMessage((byte) 3, new byte[31]);
    }

    protected void setDefaultState() {
        if (this.state == null) this.state = new MideaHoodState();
    }

    /**
     * @deprecated
     */
    public void setFloodlight(byte floodlight) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // Keeps the low nibble and ORs the argument over a cleared high nibble, so floodlight must
        // already be shifted into bits 4-7. For example, 0x32 with floodlight 0x10 gives 0x02 |
        // 0x10 = 0x12. An argument with low bits set would also change the mode nibble.
        messageBody[1] = (byte) (messageBody[1] & 0xf | floodlight);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setFloodlight(byte[] data, byte floodlight) {
        // A frame that toObject cannot parse yields null, and then nothing is sent.
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        if (uartDataFormat != null) {
            MideaHoodState state = MideaHoodState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            messageBody[1] = (byte) (messageBody[1] & 0xf | floodlight);
            this.sendDataMessage((byte) 2, messageBody);
        }
    }

    /**
     * @deprecated
     */
    public void setMode(byte mode) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // Keeps the high nibble and ORs mode into the cleared low nibble, so 0x32 with mode 0x05
        // gives 0x30 | 0x05 = 0x35. The mask is applied after int promotion, so a negative,
        // sign-extended byte still keeps only its top four bits.
        messageBody[1] = (byte) (messageBody[1] & 240 | mode);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setMode(byte[] data, byte mode) {
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        if (uartDataFormat != null) {
            MideaHoodState state = MideaHoodState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            messageBody[1] = (byte) (messageBody[1] & 240 | mode);
            this.sendDataMessage((byte) 2, messageBody);
        }
    }

    /**
     * @deprecated
     */
    public void setWorkStatus(byte workStatus) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[0] = workStatus;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setWorkStatus(byte[] data, byte workStatus) {
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        if (uartDataFormat != null) {
            MideaHoodState state = MideaHoodState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            messageBody[0] = workStatus;
            this.sendDataMessage((byte) 2, messageBody);
        }
    }

    /**
     * @deprecated
     */
    public void setWorkTime(byte hour, byte minute) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // Hour and minute go into adjacent bytes 2 and 3 as raw values, with no range check.
        messageBody[2] = hour;
        messageBody[3] = minute;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setWorkTime(byte[] data, byte hour, byte minute) {
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        if (uartDataFormat != null) {
            MideaHoodState state = MideaHoodState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            messageBody[2] = hour;
            messageBody[3] = minute;
            this.sendDataMessage((byte) 2, messageBody);
        }
    }

    public String toString() {
        return super.toString();
    }
}
