/*
 * Stores devices keyed by SN in the device table and records, in FAMILY_DEVICE links, which family
 * holds each device and whether it is activated there. Lookups go through queryDevice, which
 * returns the first row matching one property. The public queries wrap results in DataDevice, and
 * the family-aware ones copy the family id and activation flag from a link. Inserts update any
 * stored row with the same SN, and deleteDevice removes the device row once its last family link
 * is gone.
 */
package com.branoro.msmartsdk.common.content.manager;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.DeviceDao;
import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.content.DeviceTypeNameDao;
import com.branoro.msmartsdk.common.content.Family;
import com.branoro.msmartsdk.common.content.FamilyDao;
import com.branoro.msmartsdk.common.content.FamilyDevice;
import com.branoro.msmartsdk.common.content.FamilyDeviceDao;
import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.content.UserDeviceDao;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.dao.Property;

/**
 * 设备表，以 SN 区分设备。家庭版另以 FAMILY_DEVICE 记录设备所属家庭及激活状态。
 */
public class DeviceDBImpl extends BaseDBImpl implements IDeviceDB {

    private FamilyDeviceDao getFamilyDeviceDao() {
        return getDaoSession().getFamilyDeviceDao();
    }

    /**
     * A null or empty value returns null without running a query. When several rows match, only
     * the first in result order is returned.
     */
    private Device queryDevice(Property property, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        List<Device> list = getDeviceDao().queryBuilder().where(property.eq(value)).list();
        return list.isEmpty() ? null : list.get(0);
    }

    private List<FamilyDevice> queryFamilyDevices(String sn) {
        // Returns every link for the SN, one per family row holding it, or an empty list when
        // there are none.
        return getFamilyDeviceDao().queryBuilder().where(FamilyDeviceDao.Properties.Device_sn.eq(sn)).list();
    }

    @Override
    public DataDevice queryDeviceByDeviceId(String deviceId) {
        Device device = queryDevice(DeviceDao.Properties.Device_id, deviceId);
        if (device == null) {
            return null;
        }
        DataDevice dataDevice = new DataDevice(device);
        // A device held by several families gets the family id and activation of the first link
        // only; with no link, neither is set here.
        List<FamilyDevice> links = queryFamilyDevices(device.getDevice_sn());
        if (!links.isEmpty()) {
            dataDevice.setFamilyId(links.get(0).getFamily_id());
            dataDevice.setActivateStatus(links.get(0).getIs_activated());
        }
        return dataDevice;
    }

    @Override
    public DataDevice queryDeviceByDeviceIdBySingle(String deviceId) {
        // Uses the same lookup as queryDeviceByDeviceId but skips the family links, so family id
        // and activation are not filled.
        Device device = queryDevice(DeviceDao.Properties.Device_id, deviceId);
        return device == null ? null : new DataDevice(device);
    }

    @Override
    public DataDevice queryDeviceBySnBySingle(String sn) {
        Device device = queryDevice(DeviceDao.Properties.Device_sn, sn);
        return device == null ? null : new DataDevice(device);
    }

    /**
     * The user's devices: those linked to the user directly and those of the user's families.
     */
    @Override
    public List<DataDevice> queryAllDevicesByUserId(Long userId) {
        // The LinkedHashSet drops repeated SNs and keeps first-seen order. With direct links A and
        // B and a family holding B and C, the result is A, B, C.
        Set<String> snSet = new LinkedHashSet<String>();
        for (UserDevice userDevice : getDaoSession().getUserDeviceDao().queryBuilder()
                .where(UserDeviceDao.Properties.User_id.eq(userId)).list()) {
            snSet.add(userDevice.getDevice_sn());
        }
        for (Family family : getDaoSession().getFamilyDao().queryBuilder()
                .where(FamilyDao.Properties.User_id.eq(userId)).list()) {
            for (FamilyDevice familyDevice : getFamilyDeviceDao().queryBuilder()
                    .where(FamilyDeviceDao.Properties.Family_id.eq(family.getFamily_id())).list()) {
                snSet.add(familyDevice.getDevice_sn());
            }
        }
        List<DataDevice> dataDeviceList = new ArrayList<DataDevice>();
        // SNs that are null or empty, or that have no device row, give null from
        // queryDeviceBySnBySingle and are left out.
        for (String sn : snSet) {
            DataDevice dataDevice = queryDeviceBySnBySingle(sn);
            if (dataDevice != null) {
                dataDeviceList.add(dataDevice);
            }
        }
        return dataDeviceList;
    }

    @Override
    public List<DataDevice> queryAllDevicesByFamilyId(Long familyId) {
        List<DataDevice> dataDeviceList = new ArrayList<DataDevice>();
        for (FamilyDevice familyDevice : getFamilyDeviceDao().queryBuilder()
                .where(FamilyDeviceDao.Properties.Family_id.eq(familyId)).list()) {
            DataDevice dataDevice = queryDeviceBySnBySingle(familyDevice.getDevice_sn());
            if (dataDevice != null) {
                // The family id and activation come from this family's own link, not from the
                // device's first link as in queryDeviceByDeviceId.
                dataDevice.setFamilyId(familyId);
                dataDevice.setActivateStatus(familyDevice.getIs_activated());
                dataDeviceList.add(dataDevice);
            }
        }
        return dataDeviceList;
    }

    @Override
    public List<DataType> queryAllTypes() {
        List<DataType> dataTypeList = new ArrayList<DataType>();
        for (DeviceTypeName deviceTypeName : getDaoSession().getDeviceTypeNameDao().loadAll()) {
            dataTypeList.add(new DataType(deviceTypeName));
        }
        return dataTypeList;
    }

    @Override
    public boolean insertDevice(Long familyId, Device device, boolean isActivated) {
        if (device == null || familyId == null) {
            return false;
        }
        // The device row is saved or updated before its family link is written.
        insertDeviceBySingle(device);
        FamilyDeviceDao dao = getFamilyDeviceDao();
        // Deleting any old link for this family and SN before the insert keeps one link per pair.
        // A second call with a different isActivated replaces the flag instead of adding a row.
        dao.queryBuilder()
                .where(FamilyDeviceDao.Properties.Family_id.eq(familyId),
                        FamilyDeviceDao.Properties.Device_sn.eq(device.getDevice_sn()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao.insert(new FamilyDevice(null, familyId, device.getDevice_sn(), isActivated));
        return true;
    }

    /**
     * Inserts the device, or updates the stored row with the same SN.
     */
    @Override
    public boolean insertDeviceBySingle(Device device) {
        // The SN is the device's identity here, so a device without one is refused.
        if (device == null || TextUtils.isEmpty(device.getDevice_sn())) {
            return false;
        }
        Device stored = queryDevice(DeviceDao.Properties.Device_sn, device.getDevice_sn());
        if (stored == null) {
            getDeviceDao().insert(device);
        } else {
            // Copying the stored id makes update target the existing row; the caller's object is
            // changed too and keeps that id.
            device.setId(stored.getId());
            getDeviceDao().update(device);
        }
        return true;
    }

    /**
     * Removes the device from the family; the device row goes when no family holds it any more.
     */
    @Override
    public boolean deleteDevice(Long familyId, String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        // The link is removed before the check below, so that check sees only other families'
        // links.
        getFamilyDeviceDao().queryBuilder()
                .where(FamilyDeviceDao.Properties.Family_id.eq(familyId),
                        FamilyDeviceDao.Properties.Device_sn.eq(sn))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // Only FAMILY_DEVICE links are counted here; USER_DEVICE rows do not keep the device row
        // alive.
        if (queryFamilyDevices(sn).isEmpty()) {
            deleteDeviceByDeviceSnBySingle(sn);
        }
        return true;
    }

    @Override
    public boolean deleteDeviceByDeviceSnBySingle(String sn) {
        Device device = queryDevice(DeviceDao.Properties.Device_sn, sn);
        if (device == null) {
            return false;
        }
        getDeviceDao().delete(device);
        return true;
    }

    @Override
    public boolean updateDeviceId(String sn, String deviceId) {
        // Delegates to the single-device form, because the device id lives only on the device row.
        return updateDeviceIdBySingle(sn, deviceId);
    }

    @Override
    public boolean updateDeviceIdBySingle(String sn, String deviceId) {
        Device device = queryDevice(DeviceDao.Properties.Device_sn, sn);
        if (device == null) {
            return false;
        }
        device.setDevice_id(deviceId);
        getDeviceDao().update(device);
        return true;
    }

    @Override
    public boolean updateActivateStatus(String sn, boolean isActivated) {
        // Every family link for the SN is updated, so the flag ends up the same in all families.
        // The method returns false only when no link exists.
        List<FamilyDevice> links = queryFamilyDevices(sn);
        for (FamilyDevice familyDevice : links) {
            familyDevice.setIs_activated(isActivated);
            getFamilyDeviceDao().update(familyDevice);
        }
        return !links.isEmpty();
    }

    @Override
    public boolean updateLanOnlineStatus(String sn, boolean isOnline) {
        // LAN and WAN states live on the device row, not on family links, so each family form
        // shares its single-device implementation.
        return updateLanOnlineStatusBySingle(sn, isOnline);
    }

    @Override
    public boolean updateWanOnlineStatus(String sn, boolean isOnline) {
        return updateWanOnlineStatusBySingle(sn, isOnline);
    }

    @Override
    public boolean updateLanOnlineStatusBySingle(String sn, boolean isOnline) {
        Device device = queryDevice(DeviceDao.Properties.Device_sn, sn);
        if (device == null) {
            return false;
        }
        // Loads the stored row, changes one flag and writes the whole row back, so other columns
        // keep their stored values.
        device.setIs_lan_online(isOnline);
        getDeviceDao().update(device);
        return true;
    }

    @Override
    public boolean updateWanOnlineStatusBySingle(String sn, boolean isOnline) {
        Device device = queryDevice(DeviceDao.Properties.Device_sn, sn);
        if (device == null) {
            return false;
        }
        device.setIs_wan_online(isOnline);
        getDeviceDao().update(device);
        return true;
    }

    @Override
    public boolean updateDeviceBySingle(Device device) {
        if (device == null) {
            return false;
        }
        // Unlike insertDeviceBySingle, this method does not insert a device that is not yet
        // stored; it returns false instead.
        Device stored = queryDevice(DeviceDao.Properties.Device_sn, device.getDevice_sn());
        if (stored == null) {
            return false;
        }
        // The caller's id is replaced with the stored one, so update writes over the row matched
        // by SN whatever id the caller held.
        device.setId(stored.getId());
        getDeviceDao().update(device);
        return true;
    }

    /**
     * One name per device type: a type already stored is overwritten.
     */
    @Override
    public boolean insertDeviceTypeName(DeviceTypeName deviceTypeName) {
        if (deviceTypeName == null) {
            return false;
        }
        DeviceTypeNameDao dao = getDaoSession().getDeviceTypeNameDao();
        // All rows with this type are deleted first, so exactly one name for the type remains
        // after the insert.
        dao.queryBuilder()
                .where(DeviceTypeNameDao.Properties.Device_type.eq(deviceTypeName.getDevice_type()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // Clearing the id makes the insert take a fresh id rather than any id the caller set.
        deviceTypeName.setId(null);
        dao.insert(deviceTypeName);
        return true;
    }
}
