/*
 * Reads the device type name table through the DAO session that BaseDBImpl supplies, returning
 * every row or the row for one device type byte.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.content.DeviceTypeNameDao;

import java.util.List;

/**
 * 设备类型名称的查询
 */
public class DeviceTypeNameDBImpl extends BaseDBImpl implements IDeviceTypeNameDB {

    @Override
    public List<DeviceTypeName> queryAllDeviceTypeNames() {
        return getDaoSession().getDeviceTypeNameDao().loadAll();
    }

    @Override
    public DeviceTypeName queryDeviceTypeByDeviceType(byte deviceType) {
        List<DeviceTypeName> list = getDaoSession().getDeviceTypeNameDao().queryBuilder()
                .where(DeviceTypeNameDao.Properties.Device_type.eq(deviceType)).list();
        // No match gives null; if several rows share the type, the first one listed is returned.
        return list.isEmpty() ? null : list.get(0);
    }
}
