/*
 * Parses a device information reply of at least four bytes into a device type (byte 1) and a
 * two-byte subtype (bytes 2 and 3), keeping the raw array for toBytes.
 */
package com.branoro.msmartsdk.common.datas;

public class DataBodyDevGetInformationResponse extends DataBodyDevAppliances {

    public byte[] mData;

    public byte mDeviceType;

    public short mDeviceSubType;

    @Override
    public DataBodyDevGetInformationResponse toObject(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }

        mData = data;
        mDeviceType = data[1];
        short highByte = (short) (data[3] << 8);
        // Example: data[2]=0x34 and data[3]=0x12 give subtype 0x1234. Without the 0xFF mask, a low
        // byte such as 0xF0 would sign-extend to 0xFFF0 and wipe out the high byte.
        short lowByte = (short) data[2];
        // high byte from data[3], low byte (unsigned) from data[2]
        mDeviceSubType = (short) (highByte | (lowByte & 0xFF));

        return this;
    }

    @Override
    public byte[] toBytes() {
        return mData;
    }
}
