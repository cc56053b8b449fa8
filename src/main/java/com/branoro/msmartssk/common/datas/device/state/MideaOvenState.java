/*
 * Holds an oven's work status, mode, timer hour and minutes, set temperature and current
 * temperature as bytes. fromBytes reads the first four fields from bytes 0 to 3, then chooses
 * where the temperatures are by message type. getBytes writes the first five bytes in the layout
 * of message type 21. compare checks five fields and leaves the current temperature out, so a
 * change in curTemp alone does not count as a difference.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaOvenState extends DataDeviceState {

    /**
     * 工作状态
     */
    private byte workStatus;
    public static final byte WORKSTATUS_STANDBY = 0x01;
    public static final byte WORKSTATUS_WORK = 0x02;
    public static final byte WORKSTATUS_PAUSE = 0x03;
    public static final byte WORKSTATUS_STOP = 0x04;


    /**
     * 模式
     */
    private byte mode;
    public static final byte MODE_BOTTOM_HEAT = 0x01;
    public static final byte MODE_STERO_BAKING = 0x02;
    public static final byte MODE_WHOLE_BAKING = 0x03;
    public static final byte MODE_UP_DOWN_BAKING = 0x04;
    public static final byte MODE_DEFROST= 0x05;
    public static final byte MODE_HOTAIR_CONVECTION = 0x06;
    public static final byte MODE_POWER_SAVING = 0x07;
    public static final byte MODE_CENTER_BAKING = 0x08;
    public static final byte MODE_ROTARY_BAKING = 0x09;

    /**
     * 定时时间
     */
    private byte hour;
    private byte minutes;

    /**
     * 定时温度和当前温度
     */

    private byte temperature;
    private byte curTemp;

    public MideaOvenState() {
        deviceType = (byte) 0xB1;
        requestType = 100;
    }

    /**
     * Returns null for a null frame, else a new state filled by fromBytes with the frame's type
     * code.
     */
    public static MideaOvenState fromUartData(UartDataFormat uartDataFormat) {
        if (uartDataFormat == null) return null;
        byte messageTypeCode = uartDataFormat.messageTypeCode;

        MideaOvenState mideaOvenState = new MideaOvenState();
        mideaOvenState.fromBytes(uartDataFormat.message, messageTypeCode);

        return mideaOvenState;
    }

    /**
     * Returns 2 for null or a different class, and 1 when work status, mode, hour, minutes or set
     * temperature differ. Otherwise it returns 0.
     */
    public int compare(DataDeviceState dataDeviceState) {
        int ResultCode = 2;
        if(dataDeviceState != null && dataDeviceState.getClass().equals(this.getClass())) {
            ResultCode = 0;
            if(workStatus != ((MideaOvenState)dataDeviceState).workStatus) {
                ResultCode = 1;
            } else if(mode != ((MideaOvenState)dataDeviceState).mode) {
                ResultCode = 1;
            } else if(hour != ((MideaOvenState)dataDeviceState).hour) {
                ResultCode = 1;
            } else if(minutes != ((MideaOvenState)dataDeviceState).minutes) {
                ResultCode = 1;
            } else if(temperature != ((MideaOvenState)dataDeviceState).temperature) {
                ResultCode = 1;
            }
        }
        return ResultCode;
    }

    /**
     * A body of 7 or more bytes is needed before anything is read. Message types other than 21, 2,
     * 3 and 4 still set the first four fields but no temperature.
     */
    @Override
    public void fromBytes(byte[] messageBodyBytes, int messageType) {
        if (messageBodyBytes != null && messageBodyBytes.length > 6) {
            workStatus = messageBodyBytes[0];
            mode = messageBodyBytes[1];
            hour = messageBodyBytes[2];
            minutes = messageBodyBytes[3];
            // Type 21 carries the set temperature at byte 4, the same slot getBytes writes it to.
            if(messageType == 21) {
                temperature = messageBodyBytes[4];
            } else if (messageType == 0x03 || messageType == 0x02 || messageType == 0x04){
                // For types 2, 3 and 4, byte 4 is the current temperature and the set temperature
                // sits at byte 8. Byte 8 is read only when the body has 9 or more bytes, so a
                // 7-byte type 3 body updates curTemp but keeps the old temperature.
                if (messageBodyBytes.length > 8) {
                    temperature = messageBodyBytes[8];
                }
                curTemp = messageBodyBytes[4];
            }
        }
    }

    @Override
    public byte[] getBytes() {
        // Bytes 5 to 9 stay zero, and curTemp is not written.
        byte[] messageBodyBytes = new byte[10];

        messageBodyBytes[0] = workStatus;
        messageBodyBytes[1] = mode;
        messageBodyBytes[2] = hour;
        messageBodyBytes[3] = minutes;
        messageBodyBytes[4] = temperature;

        return messageBodyBytes;
    }

    public void setWorkStatus(byte workStatus) {
        this.workStatus = workStatus;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public void setMinutes(byte minutes) {
        this.minutes = minutes;
    }

    public void setTemperature(byte temperature) {
        this.temperature = temperature;
    }

    public void setTime(byte hour, byte minutes) {
        this.hour = hour;
        this.minutes = minutes;
    }

    public byte getWorkStatus() {
        return workStatus;
    }

    public byte getMode() {
        return mode;
    }

    public byte getHour() {
        return hour;
    }

    public byte getMinutes() {
        return minutes;
    }

    public byte getTemperature() {
        return temperature;
    }

    public byte getCurTemp() {
        return curTemp;
    }
}
