package com.branoro.msmartsdk.middleware.device.family.configure.msc;

/**
 * 京东方式配置设备的步骤
 */
public enum AddJDDeviceStep {
    CONNECT_DEVICE_AP("连接家电AP"),
    GET_BASE_INFORMATION("获取家电基本信息"),
    WRITE_WIFI_CONFIGURE("写Wifi配置"),
    SWIFT_AP_TO_STA("AP切换到STA"),
    CONNECT_ROUTER_AP("连接路由器"),
    FIND_DEVICE_IN_ROUTER("在路由器中查找家电");

    private String mContent;

    AddJDDeviceStep(String content) {
        mContent = content;
    }

    @Override
    public String toString() {
        return mContent;
    }
}
