/*
 * Builds the one-byte body that holds command 0xA0; toObject ignores its input and returns the
 * same object.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 查询家电基本信息（A0）请求，回复为 {@link DataBodyDevGetInformationResponse}
 */
public class DataBodyDevGetInformationRequest extends DataBodyDevAppliances {
    public static final byte COMMAND = (byte) 0xA0;

    @Override
    public byte[] toBytes() {
        return new byte[]{COMMAND};
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        return this;
    }
}
