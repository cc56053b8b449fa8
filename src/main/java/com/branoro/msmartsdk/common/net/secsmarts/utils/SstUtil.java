package com.branoro.msmartsdk.common.net.secsmarts.utils;

import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * SST字节工具
 */
public class SstUtil {

    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 两个字节数组按位或（并集），长度取较短者
     */
    public static byte[] oR(byte[] a, byte[] b) {
        byte[] result = new byte[Math.min(a.length, b.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (a[i] | b[i]);
        }
        return result;
    }

    /**
     * b是否以a开头
     */
    public static boolean compareBytes(byte[] a, byte[] b) {
        if (a == null || b == null || b.length < a.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    public static void printBytes(String tag, byte[] bytes) {
        LogUtils.d(tag, bytesToHexString(bytes));
    }
}
