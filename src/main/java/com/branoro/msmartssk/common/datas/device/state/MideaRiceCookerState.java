/*
 * Tracks a rice cooker's mode and work status and builds the complete 25-byte frames that change
 * them. fromBytes reads the mode, and for message type 2 also the work status, from device bodies.
 * setMode and setWorkStatus each rebuild msgbody with a trailing check byte from
 * calculateCheckCode. getBytes hands out that last-built frame, or null if neither setter has run.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaRiceCookerState extends DataDeviceState {

    public static final byte MODE_COOK_RICE = 2;
    public static final byte MODE_COOK_CONGEE = 6;
    public static final byte MODE_STEW_SOUP = 7;
    public static final byte MODE_STEWING = 8;
    public static final byte MODE_MAKE_CAKE = 10;

    public static final byte WORK_STATUS_CANCEL = 0;//待机状态cancel
    public static final byte WORK_STATUS_COOKING = 1;//工作状态cooking
    public static final byte WORK_STATUS_SCHEDULE = 2;//预约状态schedule
    public static final byte WORK_STATUS_KEEP_WARM = 3;//保温状态keep_warm
    private byte[] msgbody;
    private byte mode;//当前的模式
    private byte workStatus;//当前的工作状态

    public MideaRiceCookerState() {
        deviceType = (byte) 0xea;
        requestType = 100;
    }

    public static MideaRiceCookerState fromUartData(UartDataFormat data) {
        if (data == null) {
            return null;
        }

        int msgType = data.messageTypeCode;
        MideaRiceCookerState state = new MideaRiceCookerState();
        state.fromBytes(data.message, msgType);
        return state;
    }

    /**
     * Fixed 23-byte query frame whose header and length byte 0x17 match its size. Its last byte
     * 0xD2 is what calculateCheckCode gives for the other bytes, whose signed sum is 46.
     */
    public static byte[] getQueryMessage() {
        byte[] data = new byte[23];
        data[0] = (byte) 0xAA;
        data[1] = 0x55;
        data[2] = 0x01;
        data[4] = 0x17;//长度
        data[5] = 0x02;//消息类型

        data[6] = 0x52;
        data[7] = (byte) 0xC3;
        data[data.length - 1] = (byte) 0xd2;
        return data;
    }

    /**
     * Adds the signed bytes and negates the sum modulo 256, so the frame sums to zero once the
     * result is stored in the last byte, which is still zero when this runs. For setMode(2) the
     * sum is 30 and 0xE2 is stored.
     */
    private byte calculateCheckCode(byte[] data) {
        byte result = 0;
        if (data != null) {
            int sum = 0;
            for (int i = 0; i < data.length; i++) {
                sum += data[i];
            }
            result = (byte) -(sum);
        }
        return result;
    }

    /**
     * Returns 0 whatever it is given.
     */
    @Override
    public int compare(DataDeviceState dataDeviceState) {
        return 0;
    }

    @Override
    public void fromBytes(byte[] bytes, int msgType) {
        // Bodies under 30 bytes are ignored, and type 3 needs more than 58 bytes for its mode.
        if (bytes == null || bytes.length < 30) {
            return;
        }

        if (msgType == 3 && bytes.length > 58) {
            mode = bytes[58];

        } else if (msgType == 2 && bytes.length > 6) {
            mode = bytes[6];
            workStatus = bytes[14];

        } else if (msgType == 4 && bytes.length > 6) {
            mode = bytes[6];
        }
    }

    @Override
    public byte[] getBytes() {
        return msgbody;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        msgbody = new byte[25];
        msgbody[0] = (byte) 0xAA;
        msgbody[1] = 0x55;
        msgbody[2] = 0x01;
        msgbody[4] = 0x19;//长度
        msgbody[5] = 0x02;//消息类型


        msgbody[6] = mode;
        // Byte 13 gets WORK_STATUS_COOKING's value, but the workStatus field is left unchanged.
        msgbody[13] = 0x01;
        msgbody[msgbody.length - 1] = calculateCheckCode(msgbody);
        this.mode = mode;
    }

    public byte getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(byte workStatus) {

        msgbody = new byte[25];
        msgbody[0] = (byte) 0xAA;
        msgbody[1] = 0x55;
        msgbody[2] = 0x01;
        msgbody[4] = 0x19;//长度
        msgbody[5] = 0x02;//消息类型
        // The frame carries the current mode. For WORK_STATUS_CANCEL the mode is cleared only
        // after the frame and its check byte are built, so the cancel frame still names the old
        // mode.
        msgbody[6] = mode;
        msgbody[13] = workStatus;


        msgbody[msgbody.length - 1] = calculateCheckCode(msgbody);


        if (workStatus == WORK_STATUS_CANCEL) {
            mode = 0;
        }
        this.workStatus = workStatus;
    }

}
