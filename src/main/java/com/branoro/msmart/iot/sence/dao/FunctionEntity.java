/*
 * Holds one row of the function table: a generated id, a device type and a description.
 */
package com.branoro.msmart.iot.sence.dao;

/**
 * Entity mapped to table "function" (功能：设备类型、功能描述).
 */
public class FunctionEntity {

    /**
     * Null until the row is inserted; FunctionDao then copies the generated row id here.
     */
    private Long id;
    /**
     * Primitive, so it defaults to 0 and is never null.
     */
    private int deviceType;
    private String functionDesc;

    public FunctionEntity() {
    }

    public FunctionEntity(Long id, int deviceType, String functionDesc) {
        this.id = id;
        this.deviceType = deviceType;
        this.functionDesc = functionDesc;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getFunctionDesc() {
        return functionDesc;
    }

    public void setFunctionDesc(String functionDesc) {
        this.functionDesc = functionDesc;
    }
}
