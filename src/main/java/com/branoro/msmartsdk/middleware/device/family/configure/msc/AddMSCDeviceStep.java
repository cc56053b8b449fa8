/*
 * The two stages of an MSC quick-connect add: multicast the packets, then get a UDP reply;
 * toString gives each label.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

/**
 * 快连（MSC）添加设备的步骤
 */
public enum AddMSCDeviceStep {
    MSC_MULTI_BROADCAST("组播数据包"),
    GET_UDP_RESPONSE("得到UDP的响应");

    private String mContent;

    AddMSCDeviceStep(String content) {
        mContent = content;
    }

    @Override
    public String toString() {
        return mContent;
    }
}
