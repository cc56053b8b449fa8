/*
 * Drives a rice cooker over the shared ExDataDevice messaging, with device type 0xea and a
 * rice-cooker state object. Each setter first makes sure a state exists. It then takes that
 * state's byte array, overwrites one or two fixed positions with the new value and sends the whole
 * array as a control message through sendDataMessage. getStates instead sends the state class's
 * query payload as a query message and returns what sendDataMessage returns.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaRiceCookerState;

import java.util.Map;

/**
 * 设备信息类
 */
@SuppressWarnings("unused")
public class MideaRiceCooker extends ExDataDevice {

    public MideaRiceCooker(Map<String, Object> param) {
        super(param);
        deviceType = (byte) 0xea;
        this.state = new MideaRiceCookerState();
    }

    public MideaRiceCooker() {
        super();
        deviceType = (byte) 0xea;
        this.state = new MideaRiceCookerState();
    }

    /**
     * 查询设备状态
     */
    @Override
    public int getStates() {
        return sendDataMessage((byte) DataDeviceState.DATA_TYPE_QUERY_RESPONSE, MideaRiceCookerState.getQueryMessage());
    }

    /**
     * 将数字转化为数组...
     * @param value 值
     * @return byte[]
     */
    @SuppressWarnings("SameParameterValue")
    public static byte[] intToBytes(int value) {
        // Splits value big-endian into four bytes: 0x00010203 gives {0x00, 0x01, 0x02, 0x03}, and
        // -1 gives four 0xFF bytes.
        byte[] src = new byte[4];
        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * 设置预约时间
     * @param hour 小时
     * @param min 分钟
     */
    public void setAppointTime(byte hour,byte min){
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        // The appointment takes two consecutive bytes, hour then minute, so the state's array
        // needs at least 18 entries or this write throws ArrayIndexOutOfBoundsException.
        bytes[16] = hour;
        bytes[17] = min;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置状态前确认状态对象存在
     */
    @Override
    protected void setDefaultState() {
        // Builds a default state only when none exists, so every setter can call getBytes without
        // a NullPointerException; an existing state is left untouched.
        if (this.state == null)
            this.state = new MideaRiceCookerState();
    }

    /**
     * 设置档位
     * @param value 档位
     */
    public void setGear(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        bytes[12] = value;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置保压时长
     * @param hour 小时
     * @param min 分钟
     */
    public void setKeepPressTime(byte hour,byte min){
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        // Keep-pressure time uses the same hour-then-minute layout at 20 and 21, the highest
        // positions written here, so the array needs at least 22 bytes.
        bytes[20] = hour;
        bytes[21] = min;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置模式
     * @param model 模式
     */
    public void setMode(int model) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        byte[] b = intToBytes(model);
        // Only the low two bytes of model reach positions 7 and 8, high byte first: 0x0102 writes
        // 0x01 then 0x02, while 0x10005 loses its top bits and writes 0x00 then 0x05.
        bytes[7] = b[2];
        bytes[8] = b[3];
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置气压
     * @param value 气压
     */
    public void setPressure(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        bytes[11] = value;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置口感
     * @param value 口感
     */
    public void setTaste(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        bytes[10] = value;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置温度
     * @param value 温度
     */
    public void setTemperature(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        bytes[15] = value;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置工作状态
     * @param value 工作状态
     */
    public void setWorkStatus(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        bytes[14] = value;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }


    /**
     * 设置工作时间
     * @param hour 小时
     * @param min 分钟
     */
    public void setWorkTime(byte hour, byte min) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        // Work time sits between the appointment field at 16-17 and the keep-pressure field at
        // 20-21.
        bytes[18] = hour;
        bytes[19] = min;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
