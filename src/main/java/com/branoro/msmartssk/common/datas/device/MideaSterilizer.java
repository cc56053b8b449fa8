/*
 * Drives a sterilizer with device type 0xB3 and a sterilizer state object. Power, lock and sensing
 * settings all live in position 3 of the state's byte array. Each setter therefore masks off only
 * its own bits there, ORs in the new value and sends the array as a control message.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaSterilizerState;

import java.util.Map;

/**
 * 消毒柜设备类信息
 */

public class MideaSterilizer extends ExDataDevice {
    
    public MideaSterilizer(Map<String, Object> param) {
        super(param);
        this.state = new MideaSterilizerState();
        this.deviceType = (byte) 0xB3;
    }

    public MideaSterilizer() {
        super();
        this.state = new MideaSterilizerState();
        this.deviceType = (byte) 0xB3;
    }

    /**
     * 设备信息更新
     */
    @Override
    public int getStates() {
        // Runs the parent query first, then sends a second query with a new 32-byte payload, which
        // Java fills with zeros; only the second call's result is returned.
        super.getStates();
        byte[] data = new byte[32];
        return sendDataMessage((byte) DataDeviceState.DATA_TYPE_QUERY_RESPONSE, data);
    }
    
    /**
     * 设置状态前确认状态对象存在
     */
    @Override
    protected void setDefaultState() {
        if (this.state == null)
            this.state = new MideaSterilizerState();
    }

    /**
     * 设置是否锁屏
     */
    public void setLock(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        // Keeps the low four bits and clears the upper four before ORing value: 0x35 with value
        // 0x80 becomes 0x05 | 0x80 = 0x85.
        bytes[3] = (byte) ((bytes[3] & 0xf) | value);
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置工作状态
     */
    public void setPower(byte value) {

        setDefaultState();
        byte[] bytes = this.state.getBytes();
        // The work status takes the low three bits of byte 3, where the state packs power; the
        // lock and sensing bits above it are kept.
        bytes[3] = (byte) ((bytes[3] & 0xf8) | value);
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }

    /**
     * 设置是否为感应消毒模式
     */
    public void setSenseSterilization(byte value) {
        setDefaultState();
        byte[] bytes = this.state.getBytes();
        // Clears only bit 6 (mask 0xbf) before ORing, so 0x47 with value 0x00 gives 0x07.
        bytes[3] = (byte) ((bytes[3] & 0xbf) | value);
        sendDataMessage((byte) DataDeviceState.DATA_TYPE_CONTROL_RESPONSE, bytes);
    }
}
