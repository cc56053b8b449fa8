/*
 * Collects rules by kind and keeps only devices that satisfy all of them; getFilterMap reports the
 * rules, or a one-entry ALL map when none are set.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 局域网广播结果的过滤条件。规则种类："SSID"、"DID"（十进制设备ID）、"SN"；没有规则时为 "ALL"（不过滤）。
 */
public class BroadcastFilter {
    public static final String RULE_ALL = "ALL";
    public static final String RULE_SSID = "SSID";
    public static final String RULE_DID = "DID";
    public static final String RULE_SN = "SN";

    private final Map<String, String> mRules = new HashMap<String, String>();

    public void addRules(String kind, String value) {
        // A repeated kind replaces the earlier value, so each kind holds one value.
        mRules.put(kind, value);
    }

    public Map<String, String> getFilterMap() {
        // The ALL map is new on each call; otherwise the rule map itself is returned, so changes
        // made to it change this filter.
        if (mRules.isEmpty()) {
            Map<String, String> all = new HashMap<String, String>();
            all.put(RULE_ALL, "");
            return all;
        }
        return mRules;
    }

    /**
     * @return 满足全部规则的设备
     */
    public ArrayList<DataDevice> filterResults(List<DataDevice> devices) {
        ArrayList<DataDevice> results = new ArrayList<DataDevice>();
        if (devices == null) {
            return results;
        }
        for (DataDevice device : devices) {
            // A kind with no rule accepts any value; with only SN="A1" set, a device passes when
            // getSN() equals "A1", whatever its SSID or device ID.
            if (matches(RULE_SSID, device.getSSID()) && matches(RULE_DID, device.getDecDeviceId())
                    && matches(RULE_SN, device.getSN())) {
                results.add(device);
            }
        }
        return results;
    }

    private boolean matches(String kind, String value) {
        return !mRules.containsKey(kind) || mRules.get(kind).equals(value);
    }
}
