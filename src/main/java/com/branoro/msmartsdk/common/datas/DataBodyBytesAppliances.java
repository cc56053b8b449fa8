/*
 * Carries a body as raw bytes: toBytes returns exactly the array that toObject stored, with no
 * copy and no check.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 未解析的原始消息体
 */
public class DataBodyBytesAppliances extends DataBodyAppliances {
    public byte[] mBytes;

    @Override
    public byte[] toBytes() {
        return mBytes;
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        mBytes = data;
        return this;
    }
}
