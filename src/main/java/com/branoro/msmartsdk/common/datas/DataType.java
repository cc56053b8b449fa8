/*
 * Wraps a device type entity and exposes its type byte and a name chosen by the device locale.
 */
package com.branoro.msmartsdk.common.datas;

import android.content.Context;

import com.branoro.msmartsdk.common.content.DeviceTypeName;

import java.io.Serializable;
import java.util.Locale;

/**
 * 设备类型及其中英文名称
 */
public class DataType implements Serializable {
    private DeviceTypeName mDeviceTypeName;

    /**
     * The entity is kept by reference and every getter reads through it.
     */
    public DataType(DeviceTypeName deviceTypeName) {
        mDeviceTypeName = deviceTypeName;
    }

    public DeviceTypeName getDeviceTypeEntity() {
        return mDeviceTypeName;
    }

    public byte getDeviceType() {
        return mDeviceTypeName.getDevice_type();
    }

    /**
     * 中文环境返回中文名称，其余返回英文名称
     */
    public String getDeviceName(Context context) {
        // Only the language code is compared, so both zh-CN and zh-TW get the Chinese name and
        // every other language gets English.
        Locale locale = context.getResources().getConfiguration().locale;
        if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            return mDeviceTypeName.getDevice_chs_name();
        }
        return mDeviceTypeName.getDevice_eng_name();
    }
}
