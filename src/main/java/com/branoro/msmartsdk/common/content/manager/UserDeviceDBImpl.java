/*
 * Keeps the table that links user ids to device serial numbers in step with the device rows those
 * links point at. Reads use the user-device DAO's query builder, keyed on user_id and device_sn.
 * Writes first look up the existing link for a (user id, serial number) pair, so a repeated insert
 * for the same pair becomes an update of that row. Device-facing methods join each link to its
 * device record through getDeviceDB(), and insertDevice and deleteDeviceByUserIdAndSN touch both
 * tables. All DAO and sibling-store access comes from getters inherited from BaseDBImpl.
 */
package com.branoro.msmartsdk.common.content.manager;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.content.UserDeviceDao;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.datas.DataUserDevice;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceDBImpl extends BaseDBImpl implements IUserDeviceDB {

    private final String TAG = "UserDeviceDBImpl";

    @Override
    public List<UserDevice> queryUserDevicesByUserId(long userId) {
        List<UserDevice> userDeviceList = getUserDeviceDao().queryBuilder().where(UserDeviceDao.Properties.User_id.eq(userId)).list();
        return userDeviceList;
    }

    @Override
    public List<UserDevice> queryAllUserDevices() {
        List<UserDevice> userDeviceList = getUserDeviceDao().loadAll();
        return userDeviceList;
    }

    @Override
    public List<UserDevice> queryUserDevicesByDeviceSN(String deviceSN) {
        // A null or empty serial number returns null rather than an empty list, so callers must
        // null-check before iterating.
        if (TextUtils.isEmpty(deviceSN)) {
            return null;
        } else {
            List<UserDevice> userDeviceList = getUserDeviceDao().queryBuilder().where(UserDeviceDao.Properties.Device_sn.eq(deviceSN)).list();
            return userDeviceList;
        }
    }

    @Override
    public DataUserDevice queryUserDeviceByUserIdAndSN(long userId, String deviceSN) {
        DataUserDevice dataUserDevice = null;
        if (!TextUtils.isEmpty(deviceSN)) {
            // The two where clauses are combined with AND. If several rows match the pair, only
            // the first one found is wrapped and returned.
            List<UserDevice> userDeviceList = getUserDeviceDao().queryBuilder()
                    .where(UserDeviceDao.Properties.User_id.eq(userId))
                    .where(UserDeviceDao.Properties.Device_sn.eq(deviceSN))
                    .list();
            if (userDeviceList != null && !userDeviceList.isEmpty())
                dataUserDevice = new DataUserDevice(userDeviceList.get(0));
        }
        return dataUserDevice;
    }

    @Override
    public boolean insertUserDevice(UserDevice userDevice) {
        if (userDevice == null) {
            return false;
        } else {

            // Upsert on the (user id, serial number) pair. With no existing link the row is
            // inserted; otherwise the stored row's id is copied onto the argument so that update
            // targets that same row instead of adding a duplicate.
            DataUserDevice dataUserDevice = queryUserDeviceByUserIdAndSN(userDevice.getUser_id(), userDevice.getDevice_sn());
            if (dataUserDevice == null) {
                getUserDeviceDao().insertOrReplace(userDevice);
            }else{
                //更新数据需要有ID
                userDevice.setId(dataUserDevice.getUserDeviceEntity().getId());
                getUserDeviceDao().update(userDevice);
            }

            // Any non-null argument reports true, whichever branch ran.
            return true;
        }
    }

    @Override
    public boolean insertUserDevices(Iterable<UserDevice> userDevices) {
        if (userDevices == null) {
            return false;
        } else {
            // Each element goes through the upsert in insertUserDevice. A null element only makes
            // that call return false, which is ignored, and an empty iterable still returns true.
            for (UserDevice userDevice : userDevices) {
                insertUserDevice(userDevice);
            }
            return true;
        }
    }

    @Override
    public boolean deleteDeviceByUserIdAndSN(long userId, String SN) {
        boolean result = false;
        if (!TextUtils.isEmpty(SN)) {
            DataUserDevice userDevice = queryUserDeviceByUserIdAndSN(userId, SN);
            if (userDevice != null) {
                // The link row is deleted first, then the device row for the same serial number.
                // deleteUserDeviceByUserIdAndSn, by contrast, leaves the device row in place.
                getUserDeviceDao().delete(userDevice.getUserDeviceEntity());
                getDeviceDB().deleteDeviceByDeviceSnBySingle(SN);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean updateUserDevice(UserDevice userDevice) {
        boolean result = false;
        if (userDevice != null) {
            // The update only runs when a link for the pair already exists. The lookup's id is not
            // copied here, so the argument must already carry the row id.
            DataUserDevice dataUserDevice = queryUserDeviceByUserIdAndSN(userDevice.getUser_id(), userDevice.getDevice_sn());
            if (dataUserDevice != null) {
                getUserDeviceDao().update(userDevice);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean deleteUserDeviceBySN(String SN) {
        if (TextUtils.isEmpty(SN)) {
            return false;
        }
        // Removes the links of every user for this serial number and returns true even when none
        // existed. The device row itself is not touched.
        List<UserDevice> userDevices = queryUserDevicesByDeviceSN(SN);
        if (userDevices != null && userDevices.size() > 0) {
            for (UserDevice userDevice : userDevices) {
                getUserDeviceDao().delete(userDevice);
            }
        }
        return true;
    }

    @Override
    public List<DataDevice> queryAllDevicesByUeserId(long userId) {
        // Maps each of the user's links to its device record by serial number. Links whose device
        // is not found are skipped, and the result is an empty list, never null, when nothing
        // matches.
        List<UserDevice> userDevices = queryUserDevicesByUserId(userId);
        List<DataDevice> dataDeviceList = new ArrayList<DataDevice>();
        if (userDevices != null && userDevices.size() > 0) {
            for (UserDevice userDevice : userDevices) {
                DataDevice dataDevice = getDeviceDB().queryDeviceBySnBySingle(userDevice.getDevice_sn());
                if (dataDevice != null && dataDevice != null)
                    dataDeviceList.add(dataDevice);
            }
        }
        return dataDeviceList;
    }

    @Override
    public List<DataDevice> queryAllDevicesByUeserIdBySingle(long userId) {
        // Runs the same join as queryAllDevicesByUeserId, and also copies each link's bind user id
        // and that user's nickname onto the device record.
        List<UserDevice> userDevices = queryUserDevicesByUserId(userId);
        List<DataDevice> dataDeviceList = new ArrayList<DataDevice>();
        if (userDevices != null && userDevices.size() > 0){
            for (UserDevice userDevice : userDevices) {
                DataDevice dataDevice = getDeviceDB().queryDeviceBySnBySingle(userDevice.getDevice_sn());
                // The bind user id, and its nickname when that user is found and has one, are set
                // only when a bind user id exists and the device is found.
                if(userDevice.getBind_user_id() != null) {
                    if (dataDevice != null) {
                        dataDevice.setBindUserId(userDevice.getBind_user_id());
                    }
                    DataUser user = getUserDB().queryUserByUserId(userDevice.getBind_user_id());
                    if (null != user && dataDevice != null && user.getNickName() != null) {
                        dataDevice.setBindUserNickName(user.getNickName());
                    }
                }

                if (dataDevice != null){
                    dataDeviceList.add(dataDevice);
                }
            }
        }
        return dataDeviceList;
    }

    @Override
    public boolean insertDevice(long userId, Device device, Long bindUserId) {
        if (device == null) {
            LogUtils.e(TAG, "insert device failed : device is null");
            return false;
        }
        DataUser dataUser = getUserDB().queryUserByUserId(userId);
        if (dataUser == null) {
            LogUtils.e(TAG, "insert device failed : cannot find user by userId = " + userId);
            return false;
        }

        DataDevice dataDevice = getDeviceDB().queryDeviceBySnBySingle(device.getDevice_sn());
        // A device with no row for its serial number is inserted. Otherwise updateDeviceBySingle
        // copies the stored id so that the existing row is overwritten.
        if (dataDevice == null)
            getDeviceDao().insertOrReplace(device);
        else
            updateDeviceBySingle(device);

        DataUserDevice userDevice = queryUserDeviceByUserIdAndSN(userId,device.getDevice_sn());
        if (userDevice == null)
            insertUserDevice(new UserDevice(null, userId, device.getDevice_sn(), bindUserId));

        return true;
    }

    /**
     * Looks the device up again by serial number and copies the stored row id onto the argument
     * before updating. It returns false when no row exists for that serial number.
     */
    private boolean updateDeviceBySingle(Device device) {
        DataDevice dataDevice = getDeviceDB().queryDeviceBySnBySingle(device.getDevice_sn());
        if (dataDevice == null)
            return false;
        device.setId(dataDevice.getDeviceEntity().getId());
        getDeviceDao().update(device);
        return true;
    }

    @Override
    public boolean deleteUserDeviceByUserIdAndSn(long userId, String SN) {
        boolean result = false;
        if (!TextUtils.isEmpty(SN)) {
            DataUserDevice userDevice = queryUserDeviceByUserIdAndSN(userId, SN);
            if (userDevice != null) {
                getUserDeviceDao().delete(userDevice.getUserDeviceEntity());
                result = true;
            }
        }
        return result;
    }
}
