/*
 * Event asking for the channel of the carried device to be removed.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * 设备通道需要移除
 */
public class RemoveDeviceChannelEvent {
    private DataDevice mDevice;

    public RemoveDeviceChannelEvent(DataDevice device) {
        mDevice = device;
    }

    public DataDevice getDataDevice() {
        return mDevice;
    }
}
