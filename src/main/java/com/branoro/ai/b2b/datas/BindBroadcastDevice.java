/*
 * Describes one device offered for binding: its identity (name, ID, SSID, type, SN), online,
 * activation and added flags, network address and port, and protocol bytes. All are public fields
 * in a Serializable object.
 */
package com.branoro.ai.b2b.datas;

import java.io.Serializable;

public class BindBroadcastDevice implements Serializable {
    public boolean isOnline;//在线
    public boolean isActivated;//激活
    public boolean isAdded;//添加
    public String deviceName;
    public String deviceID;
    public String deviceSSID;
    public String deviceType;
    public short deviceSubType;
    public int port;
    public String SN;
    public int timeout;//超时
    public String ip;
    public int identificationType;
    public byte protocolVersion;//协议版本
    public byte type;//设置类型



    /**
     * Builds a one-line dump of the fields. protocolVersion is left out, so two objects that
     * differ only there print alike.
     */
    @Override
    public String toString() {
        return "deviceName: " + deviceName + " deviceID: " + deviceID + " deviceType: " + deviceType +
                " deviceSubType: " + deviceSubType + " deviceSSID: " + deviceSSID + " SN: " + SN +
                " isOnline: " + isOnline + " isActivated: " + isActivated + " isAdded: " + isAdded +
                " timeout: " + timeout + " identificationType: " + identificationType+ " ip:" +ip+
                " port:" + port+" type:"+type;
    }
}
