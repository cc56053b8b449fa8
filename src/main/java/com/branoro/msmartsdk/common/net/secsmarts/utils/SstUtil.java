/*
 * Static byte helpers that keep no state: hex conversion through Util, byte-wise OR of two arrays,
 * a prefix check, and hex logging through LogUtils.
 */
package com.branoro.msmartsdk.common.net.secsmarts.utils;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

/**
 * SST字节工具
 */
public class SstUtil {

    /** 空文本返回null */
    public static byte[] hexStringToBytes(String hex) {
        return hex == null || hex.isEmpty() ? null : Util.hexStringToBytes(hex);
    }

    /** 小写十六进制，空数组返回null */
    public static String bytesToHexString(byte[] bytes) {
        return Util.bytesToHexString(bytes);
    }

    /**
     * 两个字节数组按位或（并集），长度取较短者
     */
    public static byte[] oR(byte[] a, byte[] b) {
        // Extra bytes of the longer array are dropped, so OR of {0x01,0x02,0x03} and {0x10,0x20}
        // gives {0x11,0x22}.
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
        // Null on either side, or b shorter than a, gives false; an empty a matches any non-null
        // b.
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
