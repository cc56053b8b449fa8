/*
 * Holds one appliance message: header fields set by the constructors or directly, and a body
 * attached through the chainable setDataBody; toString prints the types in hex for logs.
 */
package com.branoro.msmartsdk.common.datas;

import java.io.Serializable;

/**
 * 一条家电消息：帧头中的设备信息、消息类型、消息ID，以及消息体
 */
public class DataMessageAppliances implements Serializable {
    public DataBodyAppliances mDataBody;
    //十六进制设备ID
    public String mDeviceID;
    public int mMessageId;
    public short mMessageType;
    public byte mDeviceType;
    public short mDeviceSubType;
    public byte mDeviceProtocol;

    public DataMessageAppliances() {
    }

    public DataMessageAppliances(byte deviceType, String deviceId, short messageType) {
        mDeviceType = deviceType;
        mDeviceID = deviceId;
        mMessageType = messageType;
    }

    /**
     * Chains to the three-argument constructor, then adds protocol and subtype; any field not
     * passed stays zero or null.
     */
    public DataMessageAppliances(byte deviceType, String deviceId, byte deviceProtocol, short deviceSubType, short messageType) {
        this(deviceType, deviceId, messageType);
        mDeviceProtocol = deviceProtocol;
        mDeviceSubType = deviceSubType;
    }

    public DataMessageAppliances setDataBody(DataBodyAppliances dataBody) {
        mDataBody = dataBody;
        return this;
    }

    @Override
    public String toString() {
        // Masking before toHexString keeps negative values short: a message type of (short) 0x8043
        // prints as 8043, not ffff8043, and a device type of (byte) 0xAC prints as ac.
        return "DataMessageAppliances{mDeviceID=" + mDeviceID
                + ", mMessageId=" + mMessageId
                + ", mMessageType=0x" + Integer.toHexString(mMessageType & 0xFFFF)
                + ", mDeviceType=0x" + Integer.toHexString(mDeviceType & 0xFF)
                + ", mDeviceSubType=" + mDeviceSubType
                + ", mDeviceProtocol=" + mDeviceProtocol
                + ", mDataBody=" + mDataBody + "}";
    }
}
