/*
 * Event carrying the device that must be activated again; the device is set only in the
 * constructor.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * 设备需要重新激活
 */
public class MakeApplianceReactivateEvent {
    private DataDevice mDevice;

    public MakeApplianceReactivateEvent(DataDevice device) {
        mDevice = device;
    }

    public DataDevice getDevice() {
        return mDevice;
    }
}
