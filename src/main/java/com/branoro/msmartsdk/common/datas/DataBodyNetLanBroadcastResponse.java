/*
 * Decodes the fixed-layout byte body of a device's LAN broadcast reply into typed fields, which
 * the getters then expose. toObject walks the array from front to back with a running end offset.
 * It reads each field only when the array is long enough to hold it. The SSID is the one
 * variable-length part, and its size comes from the single byte just before it. Parsing writes
 * into this instance and returns it, so one object is both the parser and the result.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * 【广播】响应数据包
 */
public class DataBodyNetLanBroadcastResponse extends DataBodyNetAppliances {

    private static final String TAG = "DataBodyNetLanBroadcastResponse";

    //IP
    private String mDeviceIP = "";
    private static final int LENGTH_DEVICE_IP = 4;

    //端口
    private int mDevicePort;
    private static final int LENGTH_DEVICE_PORT = 4;

    //设备SN号码
    private String mDeviceSN = "";
    private static final int LENGTH_DEVICE_SN = 32;

    //SSID长度
    private byte mSSIDLength;
    private static final int LENGTH_SSID_SIZE = 1;

    //SSID内容
    private String mSSID = "";

    //设备识别 (0:设备本身，1:SDK, 默认：-1)
    private int mIdentificationType = DEFAULT_TYPE;
    /**
     * The identification byte packs two values: bit 4 holds the identification type and the low
     * four bits hold the timeout.
     */
    private static final int LENGTH_IDENTIFICATION_SIZE = 1;

    //设备识别超时时间
    private int mIdentificationTimeOut = DEFAULT_TIMEOUT;

    //设备识别 预留（连续的3个字节）
    private byte[] mIdentificationReserve;
    private static final int LENGTH_IDENTIFICATION_RESERVE_SIZE = 3;

    //UDP版本号
    private int mUdpVersion = 0;
    private static final int LENGTH_UDP_VERSION_SIZE = 4;

    // 协议版本
    private byte mProtocolCode;
    private static final int LENGTH_PROTOCOL_CODE_SIZE = 1;

    //方法预留（连续3个字节）
    private byte[] mFunctionReserve;
    private static final int LENGTH_FUNCTION_RESERVE_SIZE = 3;

    //厂商ID号
    private int mManufacturerCode;
    private static final int LENGTH_MANUFACTURER_HIGH_SIZE = 1;
    private static final int LENGTH_MANUFACTURER_LOW_SIZE = 1;

    //类型
    private byte mType;
    private static final int LENGTH_TYPE_SIZE = 1;

    //子类型
    private int mSubType;
    private static final int LENGTH_SUBTYPE_HIGH_SIZE = 1;
    private static final int LENGTH_SUBTYPE_LOW_SIZE = 1;

    //类型预留
    private byte[] mReserve; //保留字段
    private static final int LENGTH_TYPE_RESERVE_SIZE = 1;

    //保留字段（四个字节）
    private static final int LENGTH_SUBTYPE_RESERVE_SIZE = 4;
    /**
     * Covers the four reserved bytes at the very end of the body, which are kept in mReserve. The
     * four subtype reserve bytes above are only skipped over and are not stored.
     */
    private static final int LENGTH_RESERVE_SIZE = 4;

    //MAC
    private byte[] mMAC;
    private static final int LENGTH_MAC_SIZE = 6;

    //协议版本
    private String mProtocolVersion;
    private static final int LENGTH_VERSION_SIZE = 6;

    //是否已与服务器连接
    private boolean isConnectServer;
    private static final int LENGTH_IS_CONNECT_SERVER_SIZE = 1;

    //TCP最大连接数量
    private int mMaxTcpCount;
    private static final int LENGTH_TCP_MAX_SIZE = 1;

    //TCP当前连接数量
    private int mCurrentTcpCount;
    private static final int LENGTH_TCP_CURRENT_SIZE = 1;

    //随机码
    private String mRandomCode;
    private static final int LENGTH_RANDOM_CODE_SIZE = 16;

    //已连接服务器的标志值
    private static final int IS_CONNECT_SERVER = 1;

    /**
     * Values for a device's network-configuration generation, 0 to 2, as listed in DataDevice's
     * configure-type docs.
     */
    public static final int CONFIGURATION_TYPE_FIRST_GENERATION = 0;
    public static final int CONFIGURATION_TYPE_SECOND_GENERATION = 1;
    public static final int CONFIGURATION_TYPE_THIRD_GENERATION = 2;


    /**
     * 设备由SDK辨别
     */
    public static final int IDENTIFICATION_TYPE_SDK = 0x0001;
    /**
     * toObject extracts 0 or 1 from bit 4, matching these two values. DEFAULT_TYPE (-1) and
     * DEFAULT_TIMEOUT (0) remain when the body is too short to reach the identification byte.
     */
    public static final int IDENTIFICATION_TYPE_DEVICE = 0x0000;
    public static final int DEFAULT_TYPE = -1;
    public static final int DEFAULT_TIMEOUT = 0;

    @Override
    public byte[] toBytes() {
        return null;
    }

    /**
     * Reads the fields in wire order. For an SSID of n bytes the layout is: IP 0-3, port 4-7, SN
     * 8-39, SSID length at 40, SSID, then 57 fixed bytes, for 98 + n in total (106 for n = 8).
     * Because curLen only grows, once one length check fails every later check fails too. Those
     * fields keep whatever value they held before, which on a fresh object are the initial values.
     */
    @Override
    public DataBodyNetLanBroadcastResponse toObject(byte[] data) {
        // Only null is rejected here. An empty array passes, every length check fails, and the
        // object comes back with its initial values.
        if (null == data) {
            LogUtils.e(TAG, "byte's length is 0!");
            return null;
        }
        int maxLen = data.length;
        int curLen = 0;
        int location = 0;

        //获取设备IP
        curLen += LENGTH_DEVICE_IP;
        // location is the field's start offset, found as the new end offset minus the field
        // length; every later step uses the same pattern.
        location = curLen - LENGTH_DEVICE_IP;
        if (maxLen >= curLen) {
            byte[] head = new byte[LENGTH_DEVICE_IP];
            // The four address bytes are used in reverse order. For example, wire bytes 0x64 0x01
            // 0xA8 0xC0 become 192.168.1.100.
            head[0] = data[location + 3];
            head[1] = data[location + 2];
            head[2] = data[location + 1];
            head[3] = data[location + 0];
            try {
                mDeviceIP = InetAddress.getByAddress(head).getHostAddress();
            } catch (UnknownHostException e) {
                LogUtils.e(TAG, e.getMessage());
                return null;
            }
        }

        //获取设备端口号
        curLen += LENGTH_DEVICE_PORT;
        location = curLen - LENGTH_DEVICE_PORT;
        if (maxLen >= curLen) {
            byte[] head = new byte[LENGTH_DEVICE_PORT];
            head[0] = data[location + 0];
            head[1] = data[location + 1];
            head[2] = data[location + 2];
            head[3] = data[location + 3];
            // The port bytes go to Util.bytesToInt in wire order, unlike the reversed IP bytes.
            mDevicePort = Util.bytesToInt(head);
        }

        //获取设备SN号
        curLen += LENGTH_DEVICE_SN;
        location = curLen - LENGTH_DEVICE_SN;
        if (maxLen >= curLen) {
            // All 32 bytes are decoded with the platform default charset, and no padding is
            // trimmed.
            mDeviceSN = new String(data, location, LENGTH_DEVICE_SN);
        }

        //获取SSID长度
        curLen += LENGTH_SSID_SIZE;
        location = curLen - LENGTH_SSID_SIZE;
        if (maxLen >= curLen) {
            mSSIDLength = data[location];
        }

        //获取SSID内容
        int ssidLength = mSSIDLength & 0xFF;
        curLen += ssidLength;
        location = curLen - ssidLength;
        if (maxLen >= curLen) {
            mSSID = new String(data, location, ssidLength);
        }

        //获取设备识别
        curLen += LENGTH_IDENTIFICATION_SIZE;
        location = curLen - LENGTH_IDENTIFICATION_SIZE;
        if (maxLen >= curLen) {
            byte temp = data[location];
            // For example, 0x15 gives type (0x15 >> 4) & 1 = 1 and timeout 0x15 & 0x0F = 5. Bits 5
            // to 7 are ignored.
            mIdentificationType = (temp >> 4) & 0x01;  //识别类型
            mIdentificationTimeOut = temp & 0x0f; //识别超时时间
        }

        //获取设备识别 预留
        curLen += LENGTH_IDENTIFICATION_RESERVE_SIZE;
        location = curLen - LENGTH_IDENTIFICATION_RESERVE_SIZE;
        if (maxLen >= curLen) {
            mIdentificationReserve = new byte[LENGTH_IDENTIFICATION_RESERVE_SIZE];
            System.arraycopy(data, location, mIdentificationReserve, 0, LENGTH_IDENTIFICATION_RESERVE_SIZE);
        }

        //获取UDP版本号
        curLen += LENGTH_UDP_VERSION_SIZE;
        location = curLen - LENGTH_UDP_VERSION_SIZE;
        if (maxLen >= curLen) {
            byte[] temp = new byte[LENGTH_UDP_VERSION_SIZE];
            System.arraycopy(data, location, temp, 0, LENGTH_UDP_VERSION_SIZE);
            mUdpVersion = Util.bytesToInt(temp);
        }

        //获取协议版本号
        curLen += LENGTH_PROTOCOL_CODE_SIZE;
        location = curLen - LENGTH_PROTOCOL_CODE_SIZE;
        if (maxLen >= curLen) {
            mProtocolCode = data[location];
        }

        //获取方法预留
        curLen += LENGTH_FUNCTION_RESERVE_SIZE;
        location = curLen - LENGTH_FUNCTION_RESERVE_SIZE;
        if (maxLen >= curLen) {
            mFunctionReserve = new byte[LENGTH_FUNCTION_RESERVE_SIZE];
            System.arraycopy(data, location, mFunctionReserve, 0, LENGTH_FUNCTION_RESERVE_SIZE);
        }

        //获取厂商ID号
        curLen += LENGTH_MANUFACTURER_HIGH_SIZE;
        location = curLen - LENGTH_MANUFACTURER_HIGH_SIZE;
        // Both bytes must be present before either is read. With an 8-byte SSID the manufacturer
        // ID sits at 61-62, so the array needs at least 63 bytes.
        curLen += LENGTH_MANUFACTURER_LOW_SIZE;
        if (maxLen >= curLen) {
            // The two bytes fill the first two slots of a zero-padded four-byte buffer, which is
            // then converted by Util.bytesToInt.
            byte[] temp = new byte[]{data[location], data[location + 1], 0, 0};
            mManufacturerCode = Util.bytesToInt(temp);
        }

        //获取类型（后跟1字节类型预留）
        curLen += LENGTH_TYPE_SIZE;
        location = curLen - LENGTH_TYPE_SIZE;
        // The one-byte type reserve counts toward the length check but is not stored. With n = 8
        // the type is at 63, so it is read only if the array holds at least 65 bytes.
        curLen += LENGTH_TYPE_RESERVE_SIZE;
        if (maxLen >= curLen) {
            mType = data[location];
        }

        //子类型（后跟4字节子类型预留）
        curLen += LENGTH_SUBTYPE_HIGH_SIZE;
        location = curLen - LENGTH_SUBTYPE_HIGH_SIZE;
        curLen += LENGTH_SUBTYPE_LOW_SIZE;
        // The subtype and its four reserve bytes are checked together. With n = 8 the subtype is
        // at 65-66 and the reserve at 67-70, so 71 bytes are needed.
        curLen += LENGTH_SUBTYPE_RESERVE_SIZE;
        if (maxLen >= curLen) {
            byte[] temp = new byte[]{data[location], data[location + 1], 0, 0};
            mSubType = Util.bytesToInt(temp);
        }

        //获取mac
        curLen += LENGTH_MAC_SIZE;
        location = curLen - LENGTH_MAC_SIZE;
        if (maxLen >= curLen) {
            mMAC = new byte[LENGTH_MAC_SIZE];
            System.arraycopy(data, location, mMAC, 0, LENGTH_MAC_SIZE);
        }

        //保存设备信息协议版本
        curLen += LENGTH_VERSION_SIZE;
        location = curLen - LENGTH_VERSION_SIZE;
        if (maxLen >= curLen) {
            byte[] temp = new byte[LENGTH_VERSION_SIZE];
            System.arraycopy(data, location, temp, 0, LENGTH_VERSION_SIZE);
            // The six version bytes are turned into a string by BCD decoding through Util.bcd2Str.
            mProtocolVersion = Util.bcd2Str(temp);
        }

        //是否已链接M服
        curLen += LENGTH_IS_CONNECT_SERVER_SIZE;
        location = curLen - LENGTH_IS_CONNECT_SERVER_SIZE;
        if (maxLen >= curLen) {
            byte temp = data[location];
            // Only the exact value 1 counts as connected, so 0 or 2 both give false.
            isConnectServer = temp == IS_CONNECT_SERVER;
        }

        // 保存TCP最大连接数量和当前连接数量
        curLen += LENGTH_TCP_MAX_SIZE;
        location = curLen - LENGTH_TCP_MAX_SIZE;
        curLen += LENGTH_TCP_CURRENT_SIZE;
        // Both counts are read together, so both bytes must be present.
        if (maxLen >= curLen) {
            mMaxTcpCount = data[location];
            mCurrentTcpCount = data[location + 1];
        }

        // 设备随机码16字节
        curLen += LENGTH_RANDOM_CODE_SIZE;
        location = curLen - LENGTH_RANDOM_CODE_SIZE;
        if (maxLen >= curLen) {
            byte[] temp = new byte[LENGTH_RANDOM_CODE_SIZE];
            System.arraycopy(data, location, temp, 0, LENGTH_RANDOM_CODE_SIZE);
            // The 16 random-code bytes become a hex string through Util.bytesToHexString.
            mRandomCode = Util.bytesToHexString(temp);
        }

        //【保留字段】
        curLen += LENGTH_RESERVE_SIZE;
        location = curLen - LENGTH_RESERVE_SIZE;
        if (maxLen >= curLen) {
            mReserve = new byte[LENGTH_RESERVE_SIZE];
            System.arraycopy(data, location, mReserve, 0, LENGTH_RESERVE_SIZE);
        }
        // Returns this even for a truncated body, so the return value alone does not show which
        // fields were filled.
        return this;
    }

    // Getters

    public byte[] getMAC() {
        return mMAC;
    }

    public int getCurrentTcpCount() {
        return mCurrentTcpCount;
    }

    public String getDeviceIP() {
        return mDeviceIP;
    }

    public int getDevicePort() {
        return mDevicePort;
    }

    public String getDeviceSN() {
        return mDeviceSN;
    }

    public byte[] getFunctionReserve() {
        return mFunctionReserve;
    }

    public byte[] getIdentificationReserve() {
        return mIdentificationReserve;
    }

    public int getIdentificationTimeOut() {
        return mIdentificationTimeOut;
    }

    public int getIdentificationType() {
        return mIdentificationType;
    }

    public int getManufacturerCode() {
        return mManufacturerCode;
    }

    public int getMaxTcpCount() {
        return mMaxTcpCount;
    }

    public byte getProtocolCode() {
        return mProtocolCode;
    }

    public String getProtocolVersion() {
        return mProtocolVersion;
    }

    public String getSSID() {
        return mSSID;
    }

    public byte getSSIDLength() {
        return mSSIDLength;
    }

    public int getSubType() {
        return mSubType;
    }

    public byte getType() {
        return mType;
    }

    public boolean isConnectServer() {
        return isConnectServer;
    }

    public int getUdpVersion() {
        return mUdpVersion;
    }

    public String getRandomCode() {
        return mRandomCode;
    }

    public byte[] getReserve() {
        return mReserve;
    }

    /**
     * Reserve and MAC arrays are printed with Arrays.toString, which prints "null" for an array
     * never filled. The output ends with the superclass's own text.
     */
    @Override
    public String toString() {

        final StringBuilder sb = new StringBuilder("DataBodyNetLanBroadcastResponse{");
        sb.append(" mDeviceIP='").append(mDeviceIP).append("'").append(" | ");
        sb.append(" mDevicePort=").append(mDevicePort).append(" | ");
        sb.append(" mDeviceSN='").append(mDeviceSN).append("'").append(" | ");
        sb.append(" mSSIDLength=").append(mSSIDLength).append(" | ");
        sb.append(" mSSID='").append(mSSID).append("'").append(" | ");
        sb.append(" mIdentificationType=").append(mIdentificationType).append(" | ");
        sb.append(" mIdentificationTimeOut=").append(mIdentificationTimeOut).append(" | ");
        sb.append(" mIdentificationReserve=").append(Arrays.toString(mIdentificationReserve)).append(" | ");
        sb.append(" mProtocolCode=").append(mProtocolCode).append(" | ");
        sb.append(" mFunctionReserve=").append(Arrays.toString(mFunctionReserve)).append(" | ");
        sb.append(" mManufacturerCode=").append(mManufacturerCode).append(" | ");
        sb.append(" mType=").append(mType).append(" | ");
        sb.append(" mSubType=").append(mSubType).append(" | ");
        sb.append(" mMAC=").append(Arrays.toString(mMAC)).append(" | ");
        sb.append(" mProtocolVersion='").append(mProtocolVersion).append("'").append(" | ");
        sb.append(" isConnectServer=").append(isConnectServer).append(" | ");
        sb.append(" mMaxTcpCount=").append(mMaxTcpCount).append(" | ");
        sb.append(" mCurrentTcpCount=").append(mCurrentTcpCount).append(" | ");
        sb.append(" mUdpVersion=").append(mUdpVersion).append(" | ");
        sb.append(" mRandomCode='").append(mRandomCode).append("'").append(" | ");
        sb.append(" mReserve=").append(Arrays.toString(mReserve)).append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }


}
