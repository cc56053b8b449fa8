package com.branoro.msmartsdk.common.net.secsmarts.utils;

/**
 * SST设置
 */
public class SstSetting {
    /**
     * 是否支持不带安全协议的旧设备，为true时旧设备的TCP和UDP数据明文收发
     */
    public static boolean SUPPORT_LEGACY = true;
}
