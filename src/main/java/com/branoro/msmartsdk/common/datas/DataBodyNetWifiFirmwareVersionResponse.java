/*
 * Parses the version reply into fields read through getters, and keeps the raw array so that
 * toBytes returns it unchanged; with fewer than 6 bytes, toObject returns null and sets nothing.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Wi-Fi 模块固件版本（0x8087）：[功能码][硬件与协议 2 字节，低字节在前][版本][年][周]
 */
public class DataBodyNetWifiFirmwareVersionResponse extends DataBodyNetAppliances {
    private byte[] mData;
    private byte mFunctionCode;
    private short mHardwareAndProtocol;
    private byte mVersion;
    private byte mYear;
    private byte mWeeks;

    @Override
    public byte[] toBytes() {
        return mData;
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        if (data == null || data.length < 6) {
            return null;
        }
        mData = data;
        mFunctionCode = data[0];
        // Bytes 1 and 2 form a little-endian short, so 0x34 then 0x12 give 0x1234; masking byte 1
        // stops its sign bit from filling the high byte.
        mHardwareAndProtocol = (short) ((data[1] & 0xFF) | (data[2] << 8));
        mVersion = data[3];
        mYear = data[4];
        mWeeks = data[5];
        return this;
    }

    public byte getFunctionCode() {
        return mFunctionCode;
    }

    public short getHardwareAndProtocol() {
        return mHardwareAndProtocol;
    }

    public byte getVersion() {
        return mVersion;
    }

    public byte getYear() {
        return mYear;
    }

    public byte getWeeks() {
        return mWeeks;
    }
}
