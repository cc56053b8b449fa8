/*
 * Describes a device to bind into a home: its identity, type, online, activation and added flags,
 * and the target family ID, all as Serializable public fields.
 */
package com.branoro.ai.b2b.datas;

import java.io.Serializable;

public class BindHomeDevice implements Serializable {
    public String deviceID;
    public String deviceSSID;
    public String SN;
    public String deviceName;
    public String deviceType;
    public short deviceSubType;
    public boolean isOnline;
    public boolean isActivated;
    public boolean isAdded;
    /**
     * A boxed Long, so it can be null when no family is set; toString then prints null.
     */
    public Long familyId;

    @Override
    public String toString() {
        return "deviceID: " + deviceID + " deviceSSID: " + deviceSSID + " SN: " + SN +
                " deviceName: " + deviceName + " deviceType: " + deviceType +
                " isOnline: " + isOnline + " isActivated: " + isActivated + " isAdded: " + isAdded +
                " deviceSubType: " + deviceSubType + " familyId: " + familyId;
    }
}
