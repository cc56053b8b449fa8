/*
 * Builds the one-byte body from action, which is written as set, with no check against the two
 * constants.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 设备鉴权（0x6A）：[动作]，1 为开始鉴权，2 为获取鉴权结果
 */
public class DataBodyNetIdentifyRequest extends DataBodyNetAppliances {
    public static final byte ACTION_START = 1;
    public static final byte ACTION_GET_RESULT = 2;

    public byte action;

    @Override
    public byte[] toBytes() {
        return new byte[]{action};
    }
}
