/*
 * Sends commands to a device with type code -21, always starting from the state held on the
 * instance. Each setter copies the state bytes, overwrites one or two fields, stores getCheckSum
 * of the body in the last byte and sends with message type 2. getStates sends the query body from
 * MideaInductionCookerState with message type 3. The checksum must be the final write, since it
 * depends on every byte of the body.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaInductionCookerState;

import java.util.Map;

public class MideaInductionCooker extends ExDataDevice {
    public MideaInductionCooker() {
        this.deviceType = -21;
        this.state = new MideaInductionCookerState();
    }

    public MideaInductionCooker(Map<String, Object> params) {
        super(params);
        this.deviceType = -21;
        this.state = new MideaInductionCookerState();
    }

    /**
     * Adds all bytes with 8-bit wraparound and then negates the sum, so the body sum plus the
     * result is 0 mod 256. For example, {0x10, 0x20, 0x05} sums to 0x35 and gives 0xCB. Null or
     * empty input returns 0. The loop also covers the last byte, so whatever that byte holds at
     * call time is part of the sum.
     */
    protected static byte getCheckSum(byte[] body) {
        byte checkSum = 0;
        if (body != null) {
            int length = body.length;

            for (int index = 0; index < length; ++index) {
                byte b = body[index];
                checkSum = (byte) (checkSum + b);
            }

            // two's complement of the byte sum
            checkSum = (byte) (~checkSum + 1);
        }

        return checkSum;
    }

    public void cancel() {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // Writes 23 into byte 7, the same byte that setMode and setPower write. Each of the three
        // sends the full body with only that byte changed.
        messageBody[7] = 23;
        messageBody[messageBody.length - 1] = getCheckSum(messageBody);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public int getStates() {
        return this.sendDataMessage((byte) 3, MideaInductionCookerState.getQueryMessage());
    }

    public void setAppointTime(byte hour, byte minute) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // Time pairs occupy adjacent bytes, hour first: appointment at 15-16, work time at 17-18
        // and keep-press at 19-20.
        messageBody[15] = hour;
        messageBody[16] = minute;
        messageBody[messageBody.length - 1] = getCheckSum(messageBody);
        this.sendDataMessage((byte) 2, messageBody);
    }

    protected void setDefaultState() {
        if (this.state == null) {
            this.state = new MideaInductionCookerState();
        }

    }

    public void setGear(byte gear) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // Gear is byte 11 and work status byte 13, both raw values.
        messageBody[11] = gear;
        messageBody[messageBody.length - 1] = getCheckSum(messageBody);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setKeepPressTime(byte hour, byte minute) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[19] = hour;
        messageBody[20] = minute;
        messageBody[messageBody.length - 1] = getCheckSum(messageBody);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setMode(byte mode) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[7] = mode;
        messageBody[messageBody.length - 1] = getCheckSum(messageBody);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setPower(byte power) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[7] = power;
        messageBody[messageBody.length - 1] = getCheckSum(messageBody);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setTemperature(int temperature) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // The int is narrowed to its low 8 bits, so 100 stays 100, 300 becomes 44 and 200 becomes
        // -56.
        messageBody[14] = (byte) temperature;
        messageBody[messageBody.length - 1] = getCheckSum(messageBody);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setWorkStatus(byte workStatus) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[13] = workStatus;
        messageBody[messageBody.length - 1] = getCheckSum(messageBody);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setWorkTime(byte hour, byte minute) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[17] = hour;
        messageBody[18] = minute;
        messageBody[messageBody.length - 1] = getCheckSum(messageBody);
        this.sendDataMessage((byte) 2, messageBody);
    }
}
