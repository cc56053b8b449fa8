/*
 * Holds one DEVICE_TYPE_NAME row: a row id, a device type code and two display names.
 * DeviceTypeNameDao reads and writes it through the constructor, getters and setters.
 */
package com.branoro.msmartsdk.common.content;

/**
 * Entity mapped to table "DEVICE_TYPE_NAME": 设备类型名称.
 */
public class DeviceTypeName implements java.io.Serializable {

    /**
     * Null until the row is inserted; DeviceTypeNameDao then fills it with the SQLite rowid.
     */
    private Long id;
    /**
     * Primitive, so it always has a value and maps to a NOT NULL column. It is 0 when the object
     * is built with the no-argument constructor.
     */
    private byte device_type;
    private String device_chs_name;
    private String device_eng_name;

    public DeviceTypeName() {
    }

    /**
     * The argument order matches the column order that DeviceTypeNameDao.readEntity passes
     * positionally.
     */
    public DeviceTypeName(Long id, byte device_type, String device_chs_name, String device_eng_name) {
        this.id = id;
        this.device_type = device_type;
        this.device_chs_name = device_chs_name;
        this.device_eng_name = device_eng_name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte getDevice_type() {
        return device_type;
    }

    public void setDevice_type(byte device_type) {
        this.device_type = device_type;
    }

    public String getDevice_chs_name() {
        return device_chs_name;
    }

    public void setDevice_chs_name(String device_chs_name) {
        this.device_chs_name = device_chs_name;
    }

    public String getDevice_eng_name() {
        return device_eng_name;
    }

    public void setDevice_eng_name(String device_eng_name) {
        this.device_eng_name = device_eng_name;
    }
}
