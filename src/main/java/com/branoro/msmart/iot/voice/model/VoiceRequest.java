/*
 * Carries one parsed voice command: the numeric ids from recognition, the raw text, and flags that
 * shape how the command is carried out. The interceptors read it to pick devices and pages, and
 * state processors use it to encode commands. A reference to it is kept in each pending
 * ControlRecord, so the reply can be related back to the request.
 */
package com.branoro.msmart.iot.voice.model;

/**
 * Discription:
 * <p>
 * 设备分区ID, 实体：区域-客厅\卧室   deviceAreaId
 * 设备类型ID，实体：家电类型-空调\冰箱，deviceTypeId
 * 设备子类型ID，实体：家电子类型-美居模式\模式，deviceSubTypeId
 * 设备属性ID，实体：家电属性-开关\档位，devicePropertyId
 * 设备操作ID，实体：设备操作-打开，deviceOperatorId
 * 设备值ID，实体：设备参数-高\低\最高温度 deviceValueId
 * 设备值参数，实体：数字value
 * 设备值单位ID，deviceUnitId
 */
public class VoiceRequest {
    private int deviceAreaId;
    /**
     * A type id of 0 means no device type was named; the query path answers such a request with a
     * prompt.
     */
    private int deviceTypeId;
    private int deviceSubTypeId;
    private int devicePropertyId;
    /**
     * Operator id 19000 marks a status query for DeviceQueryInterceptor.
     */
    private int deviceOperatorId;
    private int deviceValueId;
    private int value;
    private int deviceUnitId;
    private String voiceText;
    /**
     * When set, the control path marks each spoken reply it queues as silent.
     */
    private boolean silent;
    /**
     * When set, a successful control send is not stored as pending, so no device reply is matched
     * to it.
     */
    private boolean skipTracking;

    /**
     * Starts at 500 and changes only through setTimeout.
     */
    private int timeout = 500;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }

    public void setSkipTracking(boolean skipTracking) {
        this.skipTracking = skipTracking;
    }

    public void setDeviceAreaId(int deviceAreaId) {
        this.deviceAreaId = deviceAreaId;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSkipTracking() {
        return skipTracking;
    }

    public int getDeviceAreaId() {
        return deviceAreaId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDevicePropertyId(int devicePropertyId) {
        this.devicePropertyId = devicePropertyId;
    }

    public int getDevicePropertyId() {
        return devicePropertyId;
    }

    public void setDeviceOperatorId(int deviceOperatorId) {
        this.deviceOperatorId = deviceOperatorId;
    }

    public int getDeviceOperatorId() {
        return deviceOperatorId;
    }

    public void setDeviceValueId(int deviceValueId) {
        this.deviceValueId = deviceValueId;
    }

    public int getDeviceValueId() {
        return deviceValueId;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setDeviceUnitId(int deviceUnitId) {
        this.deviceUnitId = deviceUnitId;
    }

    public int getDeviceUnitId() {
        return deviceUnitId;
    }

    public void setDeviceSubTypeId(int deviceSubTypeId) {
        this.deviceSubTypeId = deviceSubTypeId;
    }

    /**
     * The text is not checked for null here, and the interceptors call contains on it directly, so
     * it must be set before a request is handled.
     */
    public String getVoiceText() {
        return voiceText;
    }

    public int getDeviceSubTypeId() {
        return deviceSubTypeId;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * Lists the ids and the text on one line; silent, skipTracking and timeout are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" deviceAreaId :").append(deviceAreaId);
        builder.append(" deviceTypeId :").append(deviceTypeId);
        builder.append(" deviceSubTypeId :").append(deviceSubTypeId);
        builder.append(" devicePropertyId :").append(devicePropertyId);
        builder.append(" deviceOperatorId :").append(deviceOperatorId);
        builder.append(" deviceValueId :").append(deviceValueId);
        builder.append(" value :").append(value);
        builder.append(" deviceUnitId :").append(deviceUnitId);
        builder.append(" voiceText :").append(voiceText);
        return builder.toString();
    }
}
