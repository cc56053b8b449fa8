/*
 * Event signalling that the channel of the given device has been removed.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * 设备通道已移除
 */
public class RemoveDeviceChannelSuccessEvent {
    private DataDevice mDevice;

    public RemoveDeviceChannelSuccessEvent(DataDevice device) {
        mDevice = device;
    }
}
