/*
 * Event carrying whether a device channel was created and the device it was for, both set only in
 * the constructor.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * 设备通道创建结果
 */
public class CreateDeviceChannelEvent {
    private boolean mSuccess;
    private DataDevice mDevice;

    public CreateDeviceChannelEvent(boolean success, DataDevice device) {
        mSuccess = success;
        mDevice = device;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public DataDevice getDataDevice() {
        return mDevice;
    }
}
