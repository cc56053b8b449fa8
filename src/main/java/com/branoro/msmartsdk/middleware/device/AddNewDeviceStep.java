/*
 * Each stage of adding a new device carries a display label, and toString returns that label
 * instead of the constant's name.
 */
package com.branoro.msmartsdk.middleware.device;

/**
 * 添加新设备的步骤，顺序即进度顺序；REMOVE_DEVICE_CHANNEL 只在重试时走，放在最后
 */
public enum AddNewDeviceStep {
    ENABLE_WIFI("打开Wifi"),
    FIND_ROUTER_AP("查找路由器"),
    CONNECT_MIDEA_AP("连接家电AP"),
    GET_BASE_INFORMATION("获取家电基本信息"),
    WRITE_DEVICE_ID("写入设备ID"),
    GET_AO_INFORMATION("获取A0信息"),
    WRITE_WIFI_CONFIGURE("写Wifi配置"),
    SWIFT_AP_TO_STA("AP切换到STA"),
    CONNECT_ROUTER_AP("连接路由器"),
    FIND_DEVICE_IN_ROUTER("在路由器中查找家电"),
    CHANNEL_IS_CREATE("建立设备链路"),
    INSERT_SQLITE("添加设备到数据库"),
    REMOVE_DEVICE_CHANNEL("删除设备链路");

    private String mContent;

    AddNewDeviceStep(String content) {
        mContent = content;
    }

    /**
     * Code that needs the constant's identifier must call name(), since this returns the label
     * text.
     */
    @Override
    public String toString() {
        return mContent;
    }
}
