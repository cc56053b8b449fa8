/*
 * Lists the three stages of a share request in the order RequestShareDeviceManager runs them;
 * toString returns the label, which the manager's retry log prints.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

/**
 * @Description: 请求家电分享流程
 */
public enum RequestShareDeviceStep {
    FIND_DEVICE_IN_ROUTER("寻找家电"),
    GET_DEVICE_BIND_INFO("获取设备绑定信息"),
    REQUEST_SHARE_DEVICE("请求家电分享");

    private String mContent;

    RequestShareDeviceStep(String content) {
        mContent = content;
    }

    @Override
    public String toString() {
        return mContent;
    }
}
