/*
 * Parses the one-byte upgrade result and returns null from toObject when no byte arrives;
 * getResult widens the byte to int with its sign, so a result of 0xFF reads as -1.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 局域网升级 Wi-Fi 模块固件的回复（0x8088）：[结果]，0 为成功
 */
public class DataBodyNetLanWifiFirmwareUpgradeResponse extends DataBodyNetAppliances {
    private byte mResult;

    @Override
    public byte[] toBytes() {
        return new byte[]{mResult};
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        if (data == null || data.length < 1) {
            return null;
        }
        mResult = data[0];
        return this;
    }

    public int getResult() {
        return mResult;
    }
}
