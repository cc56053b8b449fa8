/*
 * Event for a device going offline on the local network, carrying the device and a flag saying
 * whether it is stored in the database.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataDevice;

/**
 * 设备局域网下线，并标明设备是否在数据库中
 */
public class MakeLanDeviceOfflineEvent {
    private DataDevice mDevice;
    private boolean mInSQL;

    public MakeLanDeviceOfflineEvent(DataDevice device, boolean inSQL) {
        mDevice = device;
        mInSQL = inSQL;
    }

    public DataDevice getDevice() {
        return mDevice;
    }

    public boolean isDeviceInSQL() {
        return mInSQL;
    }
}
