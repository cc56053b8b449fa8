/*
 * Drives a soybean machine over the shared ExDataDevice messaging, with device type 0xEF and a
 * soybean-machine state object. Every setter calls setDefaultState, reads the state's byte array,
 * writes its argument at fixed positions and sends that array as a control message. getStates
 * sends the state class's query payload with the query data type and passes back the int that
 * sendDataMessage returns.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaSoybeanMachineState;

import java.util.Map;

@SuppressWarnings("unused")
public class MideaSoybeanMachine extends ExDataDevice {

    public MideaSoybeanMachine(Map<String, Object> param) {
        super(param);
        this.state = new MideaSoybeanMachineState();
        this.deviceType = (byte) 0xEF;
    }

    public MideaSoybeanMachine() {
        super();
        this.state = new MideaSoybeanMachineState();
        this.deviceType = (byte) 0xEF;

    }

    /**
     * 查询设备状态
     */
    @Override
    public int getStates() {
        return sendDataMessage((byte) DataDeviceState.DATA_TYPE_QUERY_RESPONSE, MideaSoybeanMachineState.getQueryMessage());
    }

    /**
     * 将数字转化为数组...
     * @param value 值
     * @return byte[]
     */
    @SuppressWarnings("SameParameterValue")
    public static byte[] intToBytes(int value) {
        // Big-endian split: byte 0 is the highest, so 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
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
        // Hour goes to 16 and minute to 17; an array shorter than 18 makes this throw
        // ArrayIndexOutOfBoundsException.
        bytes[16] = hour;
        bytes[17] = min;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置状态前确认状态对象存在
     */
    @Override
    protected void setDefaultState() {
        // Replaces the state only when it is null, which lets the setters call getBytes on it
        // without a NullPointerException.
        if (this.state == null)
            this.state = new MideaSoybeanMachineState();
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
        // Keep-pressure hour and minute sit at 20 and 21, the highest positions any setter here
        // writes, so the array needs 22 or more bytes.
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
        // Positions 7 and 8 receive the second-lowest and lowest bytes of model; 0x0203 writes
        // 0x02 then 0x03, and anything above 0xFFFF is cut to its low 16 bits.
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
        // Work hour and minute go to 18 and 19, between the appointment and keep-pressure fields.
        bytes[18] = hour;
        bytes[19] = min;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
