/*
 * Holds the device id assigned by the cloud in a bind reply, kept as a string.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * 绑定设备的结果：云端分配的设备ID（十进制）
 */
public class BindDeviceResult implements Serializable {
    private String id;

    public String getId() {
        return id;
    }
}
