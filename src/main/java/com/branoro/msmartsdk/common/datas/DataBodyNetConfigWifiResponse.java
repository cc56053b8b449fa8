/*
 * Parses the one-byte result reply; toObject returns null for a null or empty array and otherwise
 * reads only the first byte.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 写入 Wi-Fi 配置的回复（0x8068）：[结果]，0 为成功
 */
public class DataBodyNetConfigWifiResponse extends DataBodyNetAppliances {
    public byte result;

    @Override
    public byte[] toBytes() {
        return new byte[]{result};
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        if (data == null || data.length < 1) {
            return null;
        }
        result = data[0];
        return this;
    }
}
