/*
 * Declares the single insert that links a manager group to a device type.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.ManagerDevice;

/**
 * 管理组与设备类型关联表的操作
 */
public interface IManagerDeviceDB {
    boolean insertManagerDevice(ManagerDevice managerDevice);
}
