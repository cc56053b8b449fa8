package com.branoro.msmartsdk.common.utils;

/**
 * 在字节流中定位家电消息帧（"ZZ" 协议头，字节 4、5 为帧长，按 SecurityUtils 写入时的字节序读取）
 */
public class MessageManager {

    /**
     * @return "ZZ" 协议头的位置，没有时为 -1
     */
    public static int GetMessageHeader(byte[] message) {
        return SecurityUtils.GetMessageHeader(message);
    }

    /**
     * @return 帧头中的帧长，数据不足 6 字节时为 -1
     */
    public static int GetMessageLength(byte[] message) {
        if (message == null || message.length < 6) {
            return -1;
        }
        return Util.byteToShort(new byte[]{message[4], message[5]}) & 0xFFFF;
    }
}
