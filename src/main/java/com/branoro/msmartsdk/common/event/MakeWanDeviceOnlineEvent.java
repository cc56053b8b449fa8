/*
 * Event carrying the device that has come online over the wide-area network, set only in the
 * constructor.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * 设备广域网上线
 */
public class MakeWanDeviceOnlineEvent {
    private DataDevice mDevice;

    public MakeWanDeviceOnlineEvent(DataDevice device) {
        mDevice = device;
    }

    public DataDevice getDevice() {
        return mDevice;
    }
}
