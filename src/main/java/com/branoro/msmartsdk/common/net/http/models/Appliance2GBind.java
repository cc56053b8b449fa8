/*
 * Holds one appliance record from an HTTP response as raw strings and converts it into a
 * DataDevice. The getters do the conversion: the model number is parsed into a short, the serial
 * is decoded with Util.decodeAES128, and the online flag is compared with "1". getDevice combines
 * these results and derives the SSID from the decoded serial and the type byte.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.utils.Util;

public class Appliance2GBind {

    private String applianceId;
    private String applianceType;
    private String modelNumber;
    private String applianceSn;
    private String applianceName;
    private String onlineStatus;
    
    public String getApplianceId() {
        return applianceId;
    }
    
    public String getApplianceType() {
        return applianceType;
    }

    /**
     * An empty model number becomes "0". A non-numeric value such as "A1" is logged and also
     * yields 0. A null modelNumber throws NullPointerException before the try can catch it.
     */
    public short getModelNumber() {
        int mode = 0;
        try {
            mode = Integer.valueOf(modelNumber.equals("") ? "0" : modelNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return Util.intToShort(mode);
    }

    public String getApplianceSn() {
        return Util.decodeAES128(applianceSn);
    }

    public String getApplianceName() {
        return applianceName;
    }

    public boolean isOnline() {
        // Only the exact string "1" counts as online, and a null onlineStatus throws.
        return onlineStatus.equals("1");
    }
    /**
     * The record has no activation or description fields, so the device is always marked activated
     * and given an empty description.
     */
    public DataDevice getDevice() {
        byte type = Util.hexStringToByte(getApplianceType());
        String sn = getApplianceSn();
        // The SSID is derived from the decoded serial, so getApplianceSn must run before this
        // call.
        String ssid = Util.getSSIDFromSN(sn, type);
        short subType = getModelNumber();
        DataDevice device = new DataDevice();
        device.setDeviceId(getApplianceId());
        device.setSN(sn);
        device.setType(type);
        device.setSubType(subType);
        device.setWanOnlineStatus(isOnline());
        device.setName(getApplianceName());
        device.setActivateStatus(true);
        device.setDescription("");

        device.setSSID(ssid);

        return device;
    }
}
