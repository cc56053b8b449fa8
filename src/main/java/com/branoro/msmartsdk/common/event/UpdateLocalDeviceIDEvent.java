/*
 * Event that carries the device whose local device ID needs updating, passed whole to whoever
 * receives the event.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * 携带需要更新本地设备ID的设备
 */
public class UpdateLocalDeviceIDEvent {
    private DataDevice mDevice;
    public UpdateLocalDeviceIDEvent(DataDevice device ) {
        mDevice=device;
    }
    public DataDevice getDevice(){
        return mDevice;
    }
}
