/*
 * Holds a microwave oven's work status, mode, power gear and a time in minutes and seconds as
 * bytes at fixed positions of a message body. fromBytes and getBytes share one layout: byte 0
 * status, 1 mode, 2 minute, 3 second, 4 gear. A body from getBytes therefore parses back into
 * equal fields. compare reports whether another state differs in any of the five.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaMicrowaveOvenState extends DataDeviceState {

    public static final byte WORK_STATUS_STANDBY = 0x01;
    public static final byte WORK_STATUS_WORK = 0x02;
    public static final byte WORK_STATUS_PAUSE = 0x03;
    public static final byte WORK_STATUS_STOP = 0x04;

    public static final byte MODE_MICROWAVE = 0x01;
    public static final byte MODE_BAKING= 0x02;

    public static final byte GEAR_P1  = 0x01;
    public static final byte GEAR_P3  = 0x03;
    public static final byte GEAR_P5  = 0x05;
    public static final byte GEAR_P8  = 0x08;
    public static final byte GEAR_P10 = 0x0A;

    private byte workStatus;
    private byte mode;
    private byte gear;
    private byte minute;
    private byte second;

    public MideaMicrowaveOvenState() {
        deviceType = (byte) 0xB0;
        requestType = 100;
    }

    /**
     * Returns null for a null frame. The message type code is passed on, but fromBytes does not
     * use it.
     */
    public static MideaMicrowaveOvenState fromUartData(UartDataFormat uartDataFormat) {
        if (uartDataFormat == null) return null;
        byte messageTypeCode = uartDataFormat.messageTypeCode;

        MideaMicrowaveOvenState mideaMicrowaveOvenState = new MideaMicrowaveOvenState();
        mideaMicrowaveOvenState.fromBytes(uartDataFormat.message, messageTypeCode);

        return mideaMicrowaveOvenState;
    }

    /**
     * Returns 2 for null or a different class, 1 when any of the five fields differs, otherwise 0.
     * Checking stops at the first difference.
     */
    public int compare(DataDeviceState dataDeviceState) {
        int ResultCode = 2;
        if(dataDeviceState != null && dataDeviceState.getClass().equals(this.getClass())) {
            ResultCode = 0;
            if(workStatus != ((MideaMicrowaveOvenState)dataDeviceState).workStatus) {
                ResultCode = 1;
            } else if(mode != ((MideaMicrowaveOvenState)dataDeviceState).mode) {
                ResultCode = 1;
            } else if(gear != ((MideaMicrowaveOvenState)dataDeviceState).gear) {
                ResultCode = 1;
            } else if(minute != ((MideaMicrowaveOvenState)dataDeviceState).minute) {
                ResultCode = 1;
            } else if(second != ((MideaMicrowaveOvenState)dataDeviceState).second) {
                ResultCode = 1;
            }
        }
        return ResultCode;
    }

    /**
     * Needs at least 10 bytes whatever the message type; a shorter or null body leaves every field
     * unchanged. No field is read from byte 5 onward.
     */
    @Override
    public void fromBytes(byte[] messageBodyBytes, int messageType) {
        if (messageBodyBytes != null && messageBodyBytes.length > 9) {
            workStatus = messageBodyBytes[0];
            mode = messageBodyBytes[1];
            gear = messageBodyBytes[4];
            minute = messageBodyBytes[2];
            second = messageBodyBytes[3];
        }
    }

    @Override
    public byte[] getBytes() {
        // Bytes 5 to 10 stay zero. The 11-byte length passes the more-than-9 check in fromBytes,
        // so the result parses back.
        byte[] messageBodyBytes = new byte[11];

        messageBodyBytes[0] = workStatus;
        messageBodyBytes[1] = mode;
        messageBodyBytes[4] = gear;
        messageBodyBytes[2] = minute;
        messageBodyBytes[3] = second;

        return messageBodyBytes;
    }

    public void setWorkStatus(byte workStatus) {
        this.workStatus = workStatus;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setGear(byte gear) {
        this.gear = gear;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public void setSecond(byte second) {
        this.second = second;
    }

    /**
     * Sets both time fields in one call.
     */
    public void setTime(byte minute, byte second) {
        this.second = second;
        this.minute = minute;
    }

    public byte getWorkStatus() {
        return workStatus;
    }

    public byte getMode() {
        return mode;
    }

    public byte getGear() {
        return gear;
    }

    public byte getMinute() {
        return minute;
    }

    public byte getSecond() {
        return second;
    }
}
