/*
 * Parses the reply that carries a login error code and two keys. The body must be exactly 56
 * bytes: a 4-byte error code, then a 36-byte sign key, then a 16-byte data key. Both keys are kept
 * as hex strings. toObject fills this instance and returns it, and toBytes hands back the same
 * body array it was given.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.Util;

/**
 * 获取加密字段响应数据包
 */
public class DataBodyNetLoginServerResponse extends DataBodyNetAppliances {

    //数据字段
    private byte[] mData;

    //错误码
    private int mErrorCode;
    public static final int LENGTH_ERROR_CODE = 4;

    //签名key
    public String mSignKey;
    public static final int LENGTH_SIGN_KEY = 36;

    //数据加密key
    public String mDataKey;
    public static final int LENGTH_DATA_KEY = 16;

    @Override
    public byte[] toBytes() {
        return mData;
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        // Any length other than 4 + 36 + 16 = 56 returns null and leaves every field unchanged.
        if (null == data || data.length != LENGTH_ERROR_CODE
                + LENGTH_SIGN_KEY + LENGTH_DATA_KEY) {
            return null;
        }
        // Keeps the caller's array itself rather than a copy, so later changes to that array show
        // up through toBytes.
        mData = data;

        //获取错误码
        byte[] temp = new byte[LENGTH_ERROR_CODE];
        System.arraycopy(data, 0, temp, 0, temp.length);
        mErrorCode = Util.bytesToInt(temp);

        //获取签名KEY
        temp = new byte[LENGTH_SIGN_KEY];
        System.arraycopy(data, LENGTH_ERROR_CODE, temp, 0, temp.length);
        // The 36 sign-key bytes become a 72-character hex string.
        mSignKey = Util.bytesToHexString(temp);

        //获取数据加密key
        temp = new byte[LENGTH_DATA_KEY];
        System.arraycopy(data, LENGTH_ERROR_CODE + LENGTH_SIGN_KEY, temp, 0, temp.length);
        // The 16 data-key bytes become a 32-character hex string.
        mDataKey = Util.bytesToHexString(temp);

        return this;
    }
}
