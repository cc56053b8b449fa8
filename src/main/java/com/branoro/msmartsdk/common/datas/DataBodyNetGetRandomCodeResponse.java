/*
 * Decodes a fixed 40-byte reply made of a 4-byte error code followed by 36 bytes that are kept as
 * a hex string.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.Util;

public class DataBodyNetGetRandomCodeResponse extends DataBodyNetAppliances {

    public static final int LENGTH_ERROR_CODE = 4;

    public static final int LENGTH_ACCESS_TOKEN = 36;


    public byte[] mData;

    public int mErrorCode;

    public String mRandomCode;


    @Override
    public byte[] toBytes() {
        return mData;
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        // Any length other than 4 + 36 = 40 returns null.
        if (data == null || data.length != (LENGTH_ERROR_CODE + LENGTH_ACCESS_TOKEN)) {
            return null;
        }

        mData = data;

        byte[] errorCode = new byte[LENGTH_ERROR_CODE];
        System.arraycopy(data, 0, errorCode, 0, errorCode.length);
        mErrorCode = Util.bytesToInt(errorCode);

        byte[] randomCode = new byte[LENGTH_ACCESS_TOKEN];
        System.arraycopy(data, LENGTH_ERROR_CODE, randomCode, 0, randomCode.length);
        // Unlike the device id reply, the 36 bytes are converted whatever the error code is.
        mRandomCode = Util.bytesToHexString(randomCode);

        return this;
    }
}
