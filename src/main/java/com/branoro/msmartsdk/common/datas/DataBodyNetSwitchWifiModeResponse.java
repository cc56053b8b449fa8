/*
 * Parses result and mode from the first two reply bytes; for shorter input toObject returns null,
 * and both fields keep their earlier values.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 切换 Wi-Fi 模式的回复（0x8081）：[结果][切换后的模式]
 */
public class DataBodyNetSwitchWifiModeResponse extends DataBodyNetAppliances {
    public byte result;
    public byte mode;

    @Override
    public byte[] toBytes() {
        return new byte[]{result, mode};
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        if (data == null || data.length < 2) {
            return null;
        }
        result = data[0];
        mode = data[1];
        return this;
    }
}
