/*
 * Wraps a persisted user-device link and carries extra device details (ID, names, type, subtype
 * and family) on the wrapper only. Of the setters, only the bind user ID one writes through to the
 * entity.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.UserDevice;

import java.io.Serializable;

/**
 * 包装持久化的 UserDevice 实体（用户ID、设备SN、绑定用户ID）。设备ID、名称、类型只保存在包装类上。
 */
public class DataUserDevice implements Serializable {
    private UserDevice mUserDevice;
    private String mDeviceId;
    private String mDeviceName;
    private String mDeviceNickName;
    private short mDeviceSubType;
    private byte mDeviceType;
    /**
     * Starts at DataFamily.INVALID_FAMILY_ID until setFamilyId is called.
     */
    private Long mFamilyId = DataFamily.INVALID_FAMILY_ID;

    public DataUserDevice() {
        mUserDevice = new UserDevice();
    }

    /**
     * Keeps the given entity by reference, so setBindUserId changes it in place.
     */
    public DataUserDevice(UserDevice userDevice) {
        mUserDevice = userDevice;
    }

    /**
     * @param userId     拥有该设备的用户ID
     * @param sn         设备SN
     * @param bindUserId 绑定（分享）该设备的用户ID
     */
    public DataUserDevice(String userId, String sn, Long bindUserId) {
        // Long.valueOf throws NumberFormatException when userId is null or not a decimal number;
        // the first entity argument is null.
        mUserDevice = new UserDevice(null, Long.valueOf(userId), sn, bindUserId);
    }

    public UserDevice getUserDeviceEntity() {
        return mUserDevice;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setDeviceNickName(String deviceNickName) {
        mDeviceNickName = deviceNickName;
    }

    public void setDeviceSubType(short deviceSubType) {
        mDeviceSubType = deviceSubType;
    }

    public void setDeviceType(byte deviceType) {
        mDeviceType = deviceType;
    }

    public void setBindUserId(Long bindUserId) {
        mUserDevice.setBind_user_id(bindUserId);
    }

    public void setFamilyId(Long familyId) {
        mFamilyId = familyId;
    }
}
