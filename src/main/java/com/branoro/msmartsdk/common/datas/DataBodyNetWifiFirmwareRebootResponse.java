/*
 * Keeps the reply body as it was received; toObject accepts any array, even null, and toBytes
 * returns it unchanged.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 重启Wi-Fi模块的回复（0x8082），内容不解析
 */
public class DataBodyNetWifiFirmwareRebootResponse extends DataBodyNetAppliances {
    public byte[] mData;

    @Override
    public byte[] toBytes() {
        return mData;
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        mData = data;
        return this;
    }
}
