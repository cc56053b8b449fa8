/*
 * Decodes a fixed 42-byte reply: a 4-byte error code, a 32-byte serial number and a 6-byte device
 * id.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.Util;

public class DataBodyNetGetDevIDResponse extends DataBodyNetAppliances {

    public static final int LENGTH_ERROR_CODE = 4;

    public static final int LENGTH_DEVICE_SN = 32;

    public static final int LENGTH_DEVICE_ID = 6;

    private static final long serialVersionUID = 1637071464280370423L;


    public byte[] mData;

    public int mErrorCode;

    public String mDeviceSN;

    public String mDeviceID;


    @Override
    public byte[] toBytes() {
        return mData;
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        // Any length other than exactly 4 + 32 + 6 = 42 returns null.
        if (data == null || data.length != (LENGTH_ERROR_CODE + LENGTH_DEVICE_SN + LENGTH_DEVICE_ID)) {
            return null;
        }

        mData = data;

        byte[] errorCode = new byte[LENGTH_ERROR_CODE];
        System.arraycopy(data, 0, errorCode, 0, errorCode.length);
        mErrorCode = Util.bytesToInt(errorCode);

        // Serial number and device id are only filled when the error code is 0; on any other code
        // they keep their earlier values. All 32 serial bytes are turned into the string,
        // including any trailing zero bytes, and the 6-byte id is converted to a number and then
        // to decimal text.
        if (mErrorCode == 0) {
            byte[] deviceSN = new byte[LENGTH_DEVICE_SN];
            System.arraycopy(data, LENGTH_ERROR_CODE, deviceSN, 0, deviceSN.length);
            mDeviceSN = new String(deviceSN);

            byte[] deviceID = new byte[LENGTH_DEVICE_ID];
            System.arraycopy(data, (LENGTH_ERROR_CODE + LENGTH_DEVICE_SN), deviceID, 0, deviceID.length);

            mDeviceID = String.valueOf(Util.bytesToLong(deviceID));
        }

        return this;
    }
}
