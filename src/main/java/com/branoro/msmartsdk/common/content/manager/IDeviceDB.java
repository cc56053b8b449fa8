/*
 * Declares the device table operations, keyed mostly by serial number: lookups by device ID,
 * serial, user or family, inserts, deletes, and updates of the device ID, activation state and LAN
 * or WAN online state, with BySingle variants alongside the family-aware ones.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataType;

import java.util.List;

/**
 * 设备表的操作。带 BySingle 的方法只操作设备表（单用户版），其余方法还维护家庭与设备的关联（家庭版）。
 */
public interface IDeviceDB {
    DataDevice queryDeviceByDeviceId(String deviceId);

    DataDevice queryDeviceByDeviceIdBySingle(String deviceId);

    DataDevice queryDeviceBySnBySingle(String sn);

    List<DataDevice> queryAllDevicesByUserId(Long userId);

    List<DataDevice> queryAllDevicesByFamilyId(Long familyId);

    List<DataType> queryAllTypes();

    boolean insertDevice(Long familyId, Device device, boolean isActivated);

    boolean insertDeviceBySingle(Device device);

    boolean deleteDevice(Long familyId, String sn);

    boolean deleteDeviceByDeviceSnBySingle(String sn);

    boolean updateDeviceId(String sn, String deviceId);

    boolean updateDeviceIdBySingle(String sn, String deviceId);

    /**
     * Activation state has no BySingle variant, unlike the device ID and online-state updates.
     */
    boolean updateActivateStatus(String sn, boolean isActivated);

    boolean updateLanOnlineStatus(String sn, boolean isOnline);

    boolean updateWanOnlineStatus(String sn, boolean isOnline);

    boolean updateLanOnlineStatusBySingle(String sn, boolean isOnline);

    boolean updateWanOnlineStatusBySingle(String sn, boolean isOnline);

    boolean updateDeviceBySingle(Device device);

    /**
     * Device type names are written here, while IDeviceTypeNameDB only declares reads of them.
     */
    boolean insertDeviceTypeName(DeviceTypeName deviceTypeName);
}
