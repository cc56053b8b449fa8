/*
 * Parses the two-byte reply into action and result; toObject returns null when fewer than two
 * bytes arrive and ignores any bytes past the second, and toBytes rebuilds only those two.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 设备鉴权的回复（0x806A）：[动作][结果]，结果 0 为已鉴权，1 为等待用户在设备上确认
 */
public class DataBodyNetIdentifyResponse extends DataBodyNetAppliances {
    public byte action;
    public byte result;

    @Override
    public byte[] toBytes() {
        return new byte[]{action, result};
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        if (data == null || data.length < 2) {
            return null;
        }
        action = data[0];
        result = data[1];
        return this;
    }
}
