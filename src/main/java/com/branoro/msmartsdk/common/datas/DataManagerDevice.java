/*
 * Wraps a ManagerDevice entity by reference, with no copy and no null check, and returns that same
 * object from getManagerDeviceEntity.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.ManagerDevice;

import java.io.Serializable;

/**
 * 管理组与设备类型的关联
 */
public class DataManagerDevice implements Serializable {
    private ManagerDevice mManagerDevice;

    public DataManagerDevice(ManagerDevice managerDevice) {
        mManagerDevice = managerDevice;
    }

    public ManagerDevice getManagerDeviceEntity() {
        return mManagerDevice;
    }
}
