/*
 * Builder that files values under the fixed string keys of the DataDeviceFiled enum and hands back
 * the resulting map.
 */
package com.branoro.msmartsdk.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 以固定的键名把设备字段放入 Map，交给上层
 */
public class ConvertDataDeviceToMap {

    public enum DataDeviceFiled {
        DEVICE_ID("deviceID"),
        DEVICE_NAME("deviceName"),
        DEVICE_SUB_TYPE("deviceSubType"),
        DEVICE_TYPE("deviceType"),
        IS_ACTIVATED("isActivated"),
        IS_ADDED("isAdded"),
        IS_ONLINE("isOnline"),
        PUSH_MESSAGE("pushMessage"),
        SN("SN"),
        SSID("deviceSSID");

        private final String mKey;

        DataDeviceFiled(String key) {
            mKey = key;
        }
    }

    private final Map<String, Object> mMap = new HashMap<String, Object>();

    /**
     * A field set twice keeps the last value; returns this for chaining.
     */
    public ConvertDataDeviceToMap put(DataDeviceFiled filed, Object value) {
        mMap.put(filed.mKey, value);
        return this;
    }

    /**
     * Returns the builder's own map, not a copy, so later put calls still change it.
     */
    public Map<String, Object> build() {
        return mMap;
    }
}
