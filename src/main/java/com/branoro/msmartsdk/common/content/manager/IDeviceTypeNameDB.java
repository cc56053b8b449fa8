/*
 * Declares read-only access to device type names: all rows, or one row looked up by the device
 * type byte.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.DeviceTypeName;

import java.util.List;

/**
 * 设备类型名称表的查询
 */
public interface IDeviceTypeNameDB {
    List<DeviceTypeName> queryAllDeviceTypeNames();

    DeviceTypeName queryDeviceTypeByDeviceType(byte deviceType);
}
