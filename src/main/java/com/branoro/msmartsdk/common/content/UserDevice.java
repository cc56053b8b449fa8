/*
 * Holds one USER_DEVICE row, which links a user id to a device SN and also carries a bind user id.
 * UserDeviceDao stores every field as nullable, and id stays null until an insert writes the row
 * id back.
 */
package com.branoro.msmartsdk.common.content;

/**
 * Entity mapped to table "USER_DEVICE": 用户与设备的关联.
 */
public class UserDevice implements java.io.Serializable {

    private Long id;
    private Long user_id;
    /**
     * DeviceDBImpl collects these SNs to look up Device rows, so an SN with no Device row yields
     * no device.
     */
    private String device_sn;
    private Long bind_user_id;

    public UserDevice() {
    }

    public UserDevice(Long id, Long user_id, String device_sn, Long bind_user_id) {
        this.id = id;
        this.user_id = user_id;
        this.device_sn = device_sn;
        this.bind_user_id = bind_user_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public Long getBind_user_id() {
        return bind_user_id;
    }

    public void setBind_user_id(Long bind_user_id) {
        this.bind_user_id = bind_user_id;
    }
}
