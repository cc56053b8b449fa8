/*
 * Drives an oven with device type 0xB4 and an oven state object. Each setter ensures a state
 * exists, overwrites one or two fixed positions of its byte array and sends the array as a control
 * message.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaTosterState;

import java.util.Map;

/**
 * 烤箱设备类信息
 */

public class MideaToster extends ExDataDevice {

    public MideaToster(Map<String, Object> param) {
        super(param);
        this.deviceType = (byte) 0xB4;
        this.state = new MideaTosterState();
    }

    public MideaToster() {
        super();
        this.deviceType = (byte) 0xB4;
        this.state = new MideaTosterState();
    }

    /** 
     * 设置状态前确认状态对象存在
     */
    @Override
    protected void setDefaultState() {
        if (this.state == null)
            this.state = new MideaTosterState();
    }

    public void setMode(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        bytes[1] = value;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * Stores the temperature in tens using integer division: 180 becomes 18 and 185 also becomes
     * 18, and results above 255 wrap when narrowed to a byte.
     */
    public void setTemperature(int value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        bytes[4] = (byte) (value / 10);
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * Hour goes to position 2 and minute to position 3.
     */
    public void setTime(byte hour, byte min) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        bytes[2] = hour;
        bytes[3] = min;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * Work status owns the whole byte at position 0, and mode follows at 1.
     */
    public void setWorkStatus(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        bytes[0] = value;
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }
}
