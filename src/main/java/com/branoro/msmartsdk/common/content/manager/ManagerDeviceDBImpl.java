/*
 * Writes the links between manager groups and device types, replacing any earlier row for the same
 * group and type.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.ManagerDevice;
import com.branoro.msmartsdk.common.content.ManagerDeviceDao;

/**
 * 管理组与设备类型的关联，每对（管理组ID，设备类型）只保留一行
 */
public class ManagerDeviceDBImpl extends BaseDBImpl implements IManagerDeviceDB {

    @Override
    public boolean insertManagerDevice(ManagerDevice managerDevice) {
        if (managerDevice == null) {
            return false;
        }
        ManagerDeviceDao dao = getDaoSession().getManagerDeviceDao();
        // The delete runs before the insert, so a repeated call for the same group and type
        // replaces the old row and never leaves two.
        dao.queryBuilder()
                .where(ManagerDeviceDao.Properties.Manager_id.eq(managerDevice.getManager_id()),
                        ManagerDeviceDao.Properties.Device_type.eq(managerDevice.getDevice_type()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // Clearing the key changes the caller's object and makes the insert below store it as a
        // new row, instead of reusing the key it carried in.
        managerDevice.setId(null);
        dao.insert(managerDevice);
        return true;
    }
}
