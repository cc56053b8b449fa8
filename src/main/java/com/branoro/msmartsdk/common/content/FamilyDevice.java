/*
 * Holds one FAMILY_DEVICE row that links a family_id to a device serial string, with an activation
 * flag. FamilyDeviceDao reads and writes it positionally.
 */
package com.branoro.msmartsdk.common.content;

/**
 * Entity mapped to table "FAMILY_DEVICE": 家庭与设备的关联.
 */
public class FamilyDevice implements java.io.Serializable {

    /**
     * Null until the row is inserted, then set to the SQLite rowid.
     */
    private Long id;
    private Long family_id;
    private String device_sn;
    /**
     * Primitive, so it is stored in a NOT NULL column as 1 or 0; it defaults to false.
     */
    private boolean is_activated;

    public FamilyDevice() {
    }

    /**
     * Parameter order equals the column order used by FamilyDeviceDao.readEntity.
     */
    public FamilyDevice(Long id, Long family_id, String device_sn, boolean is_activated) {
        this.id = id;
        this.family_id = family_id;
        this.device_sn = device_sn;
        this.is_activated = is_activated;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFamily_id() {
        return family_id;
    }

    public void setFamily_id(Long family_id) {
        this.family_id = family_id;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public boolean getIs_activated() {
        return is_activated;
    }

    public void setIs_activated(boolean is_activated) {
        this.is_activated = is_activated;
    }
}
