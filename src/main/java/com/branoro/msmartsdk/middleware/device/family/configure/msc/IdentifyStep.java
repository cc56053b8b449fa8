/*
 * Lists the three identification steps in order; toString returns each step's label, so printing a
 * step shows that text.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

/**
 * 设备鉴权的步骤；第2步开始鉴权（界面从此开始倒计时）
 */
public enum IdentifyStep {
    FIND_DEVICE_IN_ROUTER("在路由器中查找家电"),
    START_IDENTIFICATION("开始鉴权"),
    GET_IDENTIFICATION_RESULT("获取鉴权结果");

    private String mContent;

    IdentifyStep(String content) {
        mContent = content;
    }

    @Override
    public String toString() {
        return mContent;
    }
}
