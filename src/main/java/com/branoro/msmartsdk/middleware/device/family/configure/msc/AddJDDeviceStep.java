/*
 * Stages of the JD-style device configuration, in their listed order; each constant carries a
 * label that toString returns instead of its name.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

/**
 * 京东方式配置设备的步骤
 */
public enum AddJDDeviceStep {
    CONNECT_DEVICE_AP("连接家电AP"),
    CONFIGURE_DEVICE("写入路由器配置"),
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
