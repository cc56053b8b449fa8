/*
 * Sends commands to a device with type code -20 by copying the held state bytes, overwriting one
 * or two fields and sending with message type 2; no checksum byte is written. Most settings are
 * single raw bytes, but setMode takes an int and stores its low 16 bits across two bytes through
 * intToBytes. Time pairs use adjacent bytes, hour first: appointment at 15-16, work time at 17-18
 * and keep-press at 19-20.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaPressureCookerState;

import java.util.Map;

public class MideaPressureCooker extends ExDataDevice {
    public MideaPressureCooker() {
        this.state = new MideaPressureCookerState();
        this.deviceType = -20;
    }

    public MideaPressureCooker(Map<String, Object> params) {
        super(params);
        this.state = new MideaPressureCookerState();
        this.deviceType = -20;
    }

    /**
     * Splits the value into four bytes, most significant first. For example, 0x01020304 gives {1,
     * 2, 3, 4}, and -1 gives four 0xFF bytes.
     */
    public static byte[] intToBytes(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) (value >> 24 & 255);
        result[1] = (byte) (value >> 16 & 255);
        result[2] = (byte) (value >> 8 & 255);
        result[3] = (byte) (value & 255);
        return result;
    }

    public void setAppointTime(byte hour, byte minute) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[15] = hour;
        messageBody[16] = minute;
        this.sendDataMessage((byte) 2, messageBody);
    }

    protected void setDefaultState() {
        if (this.state == null) {
            this.state = new MideaPressureCookerState();
        }
    }

    public void setGear(byte gear) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[11] = gear;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setKeepPressTime(byte hour, byte minute) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[19] = hour;
        messageBody[20] = minute;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setMode(int mode) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // Only buff[2] and buff[3] are used, so mode is stored big-endian in bytes 7-8, and 258
        // becomes 0x01, 0x02. Values above 65535 lose their upper bits: 65537 is stored as 0x00,
        // 0x01.
        byte[] buff = intToBytes(mode);
        messageBody[7] = buff[2];
        messageBody[8] = buff[3];
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setPressure(byte pressure) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // Pressure at byte 10, taste at byte 9 and temperature at byte 14 are all raw single bytes
        // with no range check.
        messageBody[10] = pressure;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setTaste(byte taste) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[9] = taste;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setTemperature(byte temperature) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[14] = temperature;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setWorkStatus(byte workStatus) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[13] = workStatus;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setWorkTime(byte hour, byte minute) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[17] = hour;
        messageBody[18] = minute;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public String toString() {
        return super.toString();
    }
}
