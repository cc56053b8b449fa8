/*
 * Builds a fixed 38-byte body from a hex device ID and a serial, cutting or zero-padding each one
 * to its slot.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.Util;

/**
 * 写入设备ID（0x43）：[设备ID 6 字节][SN 32 字节，不足补 0]
 */
public class DataBodyNetAssignDevIDRequest extends DataBodyNetAppliances {
    private static final int LENGTH_DEVICE_ID = 6;
    private static final int LENGTH_DEVICE_SN = 32;

    //十六进制设备ID
    public String mDeviceID;
    public String mDeviceSN;

    @Override
    public byte[] toBytes() {
        byte[] data = new byte[LENGTH_DEVICE_ID + LENGTH_DEVICE_SN];
        byte[] id = Util.hexStringToBytes(mDeviceID);
        if (id != null) {
            // Only the first 6 ID bytes are kept; if Util.hexStringToBytes returns null, the ID
            // slot stays zero.
            System.arraycopy(id, 0, data, 0, Math.min(id.length, LENGTH_DEVICE_ID));
        }
        if (mDeviceSN != null) {
            byte[] sn = mDeviceSN.getBytes();
            // An SN of 10 bytes fills bytes 6 to 15 and leaves 16 to 37 zero, while an SN of 40
            // bytes is cut to 32.
            System.arraycopy(sn, 0, data, LENGTH_DEVICE_ID, Math.min(sn.length, LENGTH_DEVICE_SN));
        }
        return data;
    }
}
