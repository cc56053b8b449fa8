/*
 * Plain public-field holder for a device's ID, name and item code.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 设备列表项，以 JSON 交给插件网页
 */
public class DataDevices {
    public String deviceID;
    public String deviceName;
    public String itemCode;
}
