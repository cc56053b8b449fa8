/*
 * Serializable detail record for a single appliance, including its bind state, its home group and
 * the bound user. Getters decode the serial, parse the hex type and model number, and map status
 * strings to booleans. getDevice assembles a DataDevice from these values, but unlike the list
 * results it does not set a device id, an activation status or a family id.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;

public class ApplianceInfoGetResult implements Serializable {
    /**
     * Marker for the unbound state. It is compared with bindStatus in isNotBind.
     */
    private final String NOT_IS_BIND = "0";
    private String sn;
    private String onlineStatus;
    private String type;
    private String modelNumber;
    private String name;
    private String des;
    private String activeStatus;
    private String bindStatus;
    private String homegroupId;
    private String homegroupNumber;
    private String homegroupName;
    private String userId;
    private String userAccount;
    private String userName;

    public String getSn() {
        return Util.decodeAES128(sn);
    }

    public boolean isOnline() {
        return onlineStatus.equals("1");
    }

    public byte getType() {
        return Util.hexStringToByte(type);
    }

    public short getModelNumber() {
        int mode = 0;
        try {
            mode = Integer.valueOf(modelNumber.equals("") ? "0" : modelNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return Util.intToShort(mode);
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public boolean isActivated() {
        return activeStatus.equals("1");
    }

    public String getBindStatus() {
       return bindStatus;
    }

    public boolean isNotBind() {
       // equalsIgnoreCase returns false for a null bindStatus, so a missing status is not reported
       // as unbound.
       return NOT_IS_BIND.equalsIgnoreCase(bindStatus);
    }

    public Long getHomeId() {
        // A null homegroupId yields -1, which is autoboxed to Long. An empty or non-numeric id
        // still throws NumberFormatException.
        return homegroupId == null ? -1 : Long.valueOf(homegroupId);
    }

    public String getHomeNumber() {
        return  homegroupNumber;
    }

    public String getHomeName() {
        return  homegroupName;
    }

    public Long getUserId() {
        // Unlike getHomeId there is no null guard, so a missing userId throws
        // NumberFormatException.
        return  Long.valueOf(userId);
    }

    public String getUserAccount() {
        return  userAccount;
    }

    public String getUserName() {
        return  userName;
    }

    /**
     * activeStatus and homegroupId are not read here. Callers that need them use isActivated and
     * getHomeId separately.
     */
    public DataDevice getDevice() {
        String sn = getSn();
        byte type = getType();
        String ssid = Util.getSSIDFromSN(sn, type);
        short subType = getModelNumber();
        DataDevice device = new DataDevice();
        device.setSN(sn);
        device.setType(type);
        device.setSubType(subType);
        device.setWanOnlineStatus(isOnline());
        device.setName(name);
        device.setDescription(des);

        device.setSSID(ssid);

        return device;
    }
}
