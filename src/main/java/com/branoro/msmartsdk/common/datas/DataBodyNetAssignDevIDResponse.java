/*
 * Keeps the reply body as it was received and returns that same array from toBytes, or null if
 * none was set.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 写入设备ID的回复（0x8043），内容不解析
 */
public class DataBodyNetAssignDevIDResponse extends DataBodyNetAppliances {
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
