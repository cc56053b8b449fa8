/*
 * Holds the reply body unparsed: toObject stores the given array and toBytes returns it unchanged.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 设备配置的回复（0x8070），内容不解析
 */
public class DataBodyNetConfigureDeviceResponse extends DataBodyNetAppliances {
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
