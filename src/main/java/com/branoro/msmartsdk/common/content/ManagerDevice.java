/*
 * Holds one MANAGER_DEVICE row, which pairs a manager id with a device type. ManagerDeviceDao
 * copies it field by field to and from SQLite, and id stays null until that DAO inserts the row
 * and writes the row id back.
 */
package com.branoro.msmartsdk.common.content;

/**
 * Entity mapped to table "MANAGER_DEVICE": 管理组与设备类型的关联.
 */
public class ManagerDevice implements java.io.Serializable {

    private Long id;
    private Long manager_id;
    /**
     * This field is primitive, so it is never null; the DAO stores it in a NOT NULL INTEGER
     * column.
     */
    private byte device_type;

    public ManagerDevice() {
    }

    public ManagerDevice(Long id, Long manager_id, byte device_type) {
        this.id = id;
        this.manager_id = manager_id;
        this.device_type = device_type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getManager_id() {
        return manager_id;
    }

    public void setManager_id(Long manager_id) {
        this.manager_id = manager_id;
    }

    public byte getDevice_type() {
        return device_type;
    }

    public void setDevice_type(byte device_type) {
        this.device_type = device_type;
    }
}
