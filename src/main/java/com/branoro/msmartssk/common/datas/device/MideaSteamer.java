/*
 * Drives a steam oven with device type 0xB2 and a steam-oven state object. Each setter makes sure
 * a state exists, writes its value into the state's byte array at a fixed position and sends that
 * array as a control message.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaSteamerState;

import java.util.Map;

/**
 * 蒸汽炉设备类信息
 */

public class MideaSteamer extends ExDataDevice {

    public MideaSteamer(Map<String, Object> param) {
        super(param);
        this.state = new MideaSteamerState();
        this.deviceType = (byte) 0xB2;
    }

    public MideaSteamer() {
        super();
        this.state = new MideaSteamerState();
        this.deviceType = (byte) 0xB2;
    }

    /**
     * 设置预约时间
     */
    public void setAppointTime(byte hour, byte min) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        // Appointment time uses positions 5 and 6, hour then minute, the highest written here, so
        // the array needs at least 7 bytes.
        bytes[5] = hour;
        bytes[6] = min;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置童锁模式
     */
    public void setChildLock(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        // Writes position 0, the same byte setPower writes, and replaces it whole, so whichever of
        // the two is sent last decides that byte.
        bytes[0] = value;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置状态前确认状态对象存在
     */
    @Override
    protected void setDefaultState() {
        if (this.state == null)
            this.state = new MideaSteamerState();
    }

    /**
     * 设置工作模式
     */
    public void setMode(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        bytes[1] = value;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置电源模式
     */
    public void setPower(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        bytes[0] = value;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置工作时间
     */
    public void setWorkTime(byte hour, byte min) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        // Work time fills positions 2 and 3, hour first, between the mode byte at 1 and the
        // appointment at 5 and 6.
        bytes[2] = hour;
        bytes[3] = min;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }
}
