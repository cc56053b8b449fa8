/*
 * Names the two steps of reading a device's subtype; toString on each step returns its own label
 * text.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

/**
 * 获取设备子类型的步骤
 */
public enum GetDeviceSubTypeStep {
    FIND_DEVICE_IN_ROUTER("在路由器中查找家电"),
    GET_AO_INFORMATION("获取A0信息");

    private String mContent;

    GetDeviceSubTypeStep(String content) {
        mContent = content;
    }

    @Override
    public String toString() {
        return mContent;
    }
}
