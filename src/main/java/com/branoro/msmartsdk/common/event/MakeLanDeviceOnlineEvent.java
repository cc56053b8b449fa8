/*
 * Event carrying the device that has come online on the local network, set only in the
 * constructor.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * 设备局域网上线
 */
public class MakeLanDeviceOnlineEvent {
    private DataDevice mDevice;

    public MakeLanDeviceOnlineEvent(DataDevice device) {
        mDevice = device;
    }

    public DataDevice getDevice() {
        return mDevice;
    }
}
