/*
 * Describes one appliance as the voice layer sees it: its identity, name, type, link flags, last
 * decoded state and a match confidence. fromMap builds an instance from a raw device map and keeps
 * that map, which the query path later passes to sendQueryStatus. Two devices are equal when their
 * device id, SSID and serial number all match; name and state play no part.
 */
package com.branoro.msmart.iot.voice.model;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;

import java.util.Map;

/**
 * Discription:设备实体.
 *
 */
public class VoiceDevice {
    private String deviceId;
    private String deviceSsid;
    private String serialNumber;
    private String deviceName;
    private int deviceType;
    private boolean online;
    private boolean activated;
    private boolean added;
    private short deviceSubType;
    /**
     * Stays null until setDeviceState is called; the control path will not send to a device whose
     * state is still null.
     */
    private DataDeviceState deviceState;
    /**
     * Holds the same map object fromMap was given, not a copy.
     */
    private Map<String,Object> rawData;
    private float confidence;
    /**
     * Read only through isReady; the control path prefers devices for which it is true.
     */
    private boolean ready;
    /**
     * Every key read here must be present: a missing key throws NullPointerException. The flag
     * casts need Boolean values and the sub-type cast needs a Short.
     */
    public static VoiceDevice fromMap(Map<String,Object> data) {
        VoiceDevice device = new VoiceDevice();
        device.setRawData(data);
        device.setDeviceId(data.get("deviceID").toString());
        device.setDeviceSsid(data.get("deviceSSID").toString());
        device.setSerialNumber(data.get("SN").toString());
        device.setDeviceName(data.get("deviceName").toString());
        // deviceType holds a hex string with a two-character prefix, which is cut off before
        // parsing; for example, "0x1A" becomes 26.
        device.setDeviceType(Integer.valueOf(data.get("deviceType").toString().substring(2), 16));
        device.setOnline((Boolean) data.get("isOnline"));
        device.setActivated((Boolean) data.get("isActivated"));
        device.setAdded((Boolean) data.get("isAdded"));
        device.setDeviceSubType((Short) data.get("deviceSubType"));
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceState(DataDeviceState deviceState) {
        this.deviceState = deviceState;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSubType(short deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceSsid(String deviceSsid) {
        this.deviceSsid = deviceSsid;
    }

    public void setRawData(Map<String, Object> data) {
        rawData = data;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isOnline() {
        return online;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isAdded() {
        return added;
    }

    public DataDeviceState getDeviceState() {
        return deviceState;
    }

    public float getConfidence() {
        return confidence;
    }

    public boolean isReady() {
        return ready ;
    }

    public Map<String, Object> getRawData() {
        return rawData;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        VoiceDevice that = (VoiceDevice) obj;

        // Two devices with the same id but a different SSID or serial number are not equal.
        // hashCode combines the same three fields, so hash sets and maps agree with equals.
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null)
            return false;
        if (deviceSsid != null ? !deviceSsid.equals(that.deviceSsid) : that.deviceSsid != null)
            return false;
        return serialNumber != null ? serialNumber.equals(that.serialNumber) : that.serialNumber == null;

    }

    @Override
    public int hashCode() {
        int result = deviceId != null ? deviceId.hashCode() : 0;
        result = 31 * result + (deviceSsid != null ? deviceSsid.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        return result;
    }

    /**
     * Gives the name followed by 在线 (online) or 离线 (offline).
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append(deviceName);
        if(online){
            builder.append("在线");
        }else{
            builder.append("离线");
        }
        return builder.toString();
    }
}
