/*
 * Builds and parses the appliance message frame: a 40-byte header that starts with 0x5A5A, then a
 * body, then a 16-byte trailer. getLanEncrypt fills the instance fields and AES-encrypts the body;
 * getBytesFromSelf then lays the fields out at fixed offsets and appends an MD5 digest.
 * getWanEncrypt lays out the plain body instead and AES-encodes the whole frame as a decimal
 * string. The three decrypt methods read the device ID, message ID and type from fixed offsets,
 * cut out the body and pass the result to BodyManager.parse. Each encrypt call sets the fields
 * that getBytesFromSelf reads, and every instance shares the static messageId counter.
 */
package com.branoro.msmartsdk.common.utils;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataBodyBytesAppliances;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 数据加密解密工具类，通过加密协议加密发送数据，解密接收的数据
 *
 */
public class SecurityUtils {

    private final static String TAG = SecurityUtils.class.getSimpleName();

    // 局域网超时时间
    protected final static short TIMEOUT_LAN = 10;
    // 外网超时时间
    protected final static short TIMEOUT_WAN = 10;
    // 直连局域网网标志
    protected final static byte DIRECT_LAN = 0x00;
    // 直连外网标志
    protected final static byte DIRECT_WAN = 0x01;

    // 不摘要
    protected final static byte SING_FLAG_NULL = 0x00;
    // MD5
    protected final static byte SING_FLAG_MD5 = 0x01;

    // 不加密
    protected final static byte ENCRYPT_FLAG_NULL = 0x00;
    // AES128
    protected final static byte ENCRYPT_FLAG_AES128 = 0x01;


    /**
     * Six-byte device ID, written at offset 20 of the frame; it stays zero-filled from the
     * constructor, and again when the ID converts to null.
     */
    private byte[] mAppliancesID;//设备ID
    //协议头部标记，固定为ZZ
    private short mProtocolHead;

    private byte mProtocolVersion;

    private byte mEncryptFlag;//加密标志
    private byte mDigital;//摘要标志
    /**
     * Total frame length: body plus 40 header bytes plus 16 trailer bytes; it also sizes the
     * output array in getBytesFromSelf.
     */
    private short mMessageLength;

    private short mMessageTypeFlag;
    /**
     * Message ID written as four bytes at offset 8; it comes from the caller or from
     * plusMessageId.
     */
    private int mMessageFlag;

    /**
     * Eight bytes from getTimeStamp, written at offset 12.
     */
    private byte[] mTimestamp;
    /**
     * Written at offset 26; LAN frames set it to 0 and WAN frames to 10.
     */
    private short mResponseTimeout;
    private byte[] mReserve;// 预留字段3字节
    /**
     * Written at offset 34; both encrypt methods set it to 0.
     */
    private short mMessageCheck;
    /**
     * Written at offset 36; bit 1 (0x02) marks a frame that needs a response.
     */
    private byte mFlagAssembly;//协议标志集结合，不同标志不同的位
    private byte[] mMessageBody;
    /**
     * Static, so one counter is shared by every instance; plusMessageId never produces 0 from it.
     */
    private static short messageId = 0;// 消息ID，自动递增

    /**
     * Allocates the fixed-size ID and reserve arrays, so getBytesFromSelf can copy them even
     * before an encrypt call sets the ID.
     */
    public SecurityUtils() {
        mAppliancesID = new byte[6];
        mReserve = new byte[3];
    }

    /**
     * 获取设备ID
     * @param msg
     * @return
     */
    public static String getDeviceId(byte[] msg) {
        String deivceId = null;
        // 26 bytes is the least needed to reach the end of the ID field at offsets 20..25; null or
        // shorter input returns null.
        if (msg != null && msg.length >= 26) {
            byte[] applianceIDB = new byte[6];
            System.arraycopy(msg, 20, applianceIDB, 0, applianceIDB.length);
            deivceId = Util.bytesToHexString(applianceIDB);
        }
        return deivceId;
    }

    /**
     * 获取消息ID
     * @return
     */
    public static short getMessageId() {
        return messageId;
    }

    /**
     * Advances the shared counter and wraps from Short.MAX_VALUE back to 1, so IDs stay positive:
     * 32766 becomes 32767, and 32767 becomes 1.
     */
    private static short plusMessageId() {
        if (messageId == Short.MAX_VALUE) {
            messageId = 1;
        } else {
            messageId++;
        }

        return messageId;
    }

    /**
     * 内网通信协议加密
     *
     * @param applianceId 设备ID
     * @param reqMessageTypeFlag 请求类型
     * @param reqMessageId 消息id
     * @param reqMessageBody 消息体(byte)
     * @return byte
     */
    public byte[] getLanEncrypt(String applianceId, short reqMessageTypeFlag, short reqMessageId, byte[] reqMessageBody) {
        byte[] mBytes = null;
        if (!TextUtils.isEmpty(applianceId) && reqMessageBody != null) {
            mProtocolHead = 0x5A5A;
            mProtocolVersion = 0x01;
            mEncryptFlag = ENCRYPT_FLAG_AES128;
            mDigital = SING_FLAG_MD5;
            mMessageTypeFlag = reqMessageTypeFlag;
            // A reqMessageId of 0 means the next automatic ID: with the counter at 5, mMessageFlag
            // becomes 6 and so does the counter. A non-zero ID such as 100 is used as is and also
            // reseeds the counter, so the next automatic ID is 101.
            messageId = reqMessageId == 0 ? messageId : reqMessageId;
            mMessageFlag = reqMessageId == 0 ? plusMessageId() : reqMessageId;
            mTimestamp = getTimeStamp();
            mResponseTimeout = 0;

            // 将十进制设备ID转换为十六进制字节；ID为0（未分配）时decToHexString返回null，保留6个0字节
            String hexId = Util.decToHexString(applianceId);
            mAppliancesID = hexId == null ? new byte[6] : Util.hexStringToBytes(hexId);

            mMessageCheck = 0;
            // DIRECT_LAN is 0, so this OR leaves the bits unchanged; flags are ORed into whatever
            // value this instance already holds.
            mFlagAssembly = (byte) (mFlagAssembly | DIRECT_LAN);

            // Type 64 (0x40) leaves bit 1 clear; every other type sets bit 1 (0x02).
            byte mNeedResponse = 64 == reqMessageTypeFlag ? SING_FLAG_NULL : (byte) (1 << 1);

            mFlagAssembly = (byte) (mFlagAssembly | mNeedResponse);

            mMessageBody = reqMessageBody;

            // The body is encrypted before the length is computed, so the header carries the
            // length of the encrypted bytes actually sent.
            mMessageBody = encrypt(mEncryptFlag, mMessageBody, 0, mMessageBody.length);

            // 40 header bytes plus the 16-byte trailer; the short cast caps the frame at 32767
            // bytes, a body of at most 32711 bytes after encryption.
            mMessageLength = (short) (mMessageBody.length + 56);

            // true makes getBytesFromSelf append the MD5 digest of the header plus the encrypted
            // body.
            mBytes = getBytesFromSelf(true);

        } else {
            LogUtils.e(TAG, "getLanEncrypt failed : params is invalid");
        }
        return mBytes;
    }

    /**
     * 内网协议解密
     * @param reqMessageBody 返回的数据(byte)
     * @return {@link DataMessageAppliances}
     */
    public DataMessageAppliances getLanDecrypt(byte[] reqMessageBody) {
        DataMessageAppliances msg = null;
        // Only a frame whose first two bytes are 'Z' 'Z' passes, because GetMessageHeader must
        // return offset 0.
        if (reqMessageBody != null && reqMessageBody.length >= 46 && GetMessageHeader(reqMessageBody) == 0) {// Check valid

            msg = new DataMessageAppliances();
            msg.mDeviceID = getDeviceId(reqMessageBody);
            // 设置协议消息ID
            byte[] requestId = new byte[4];
            // The message ID is the four bytes at offset 8, converted with Util.byteToShort.
            System.arraycopy(reqMessageBody, 8, requestId, 0, requestId.length);
            msg.mMessageId = Util.byteToShort(requestId);

            byte[] msgTypeFlag = new byte[2];
            // The message type is the two bytes at offset 6.
            System.arraycopy(reqMessageBody, 6, msgTypeFlag, 0, 2);
            msg.mMessageType = Util.byteToShort(msgTypeFlag);

            byte[] flagAssembly = new byte[1];
            System.arraycopy(reqMessageBody, 3, flagAssembly, 0, flagAssembly.length);
            // Byte 3 packs the digest flag in the high nibble and the encryption flag in the low
            // one; a frame built by getLanEncrypt holds 0x11, which gives signFlag 0x10 and
            // encFlag 0x01.
            byte signFlag = (byte) (flagAssembly[0] & 0xf0);// 摘要
            byte encFlag = (byte) (flagAssembly[0] & 0x0f);// 加密

            // Any non-zero digest nibble means a 16-byte trailer follows the body, so the frame
            // must hold at least 40 + 16 bytes.
            if (signFlag != SING_FLAG_NULL && reqMessageBody.length < 40 + 16) {
                return null;
            }
            // signFlag decides whether GetMessageBody drops the final 16 bytes.
            byte[] mBodyByte = GetMessageBody(signFlag, reqMessageBody);
            // encFlag 0x01 runs AES decryption; any other value leaves the body bytes as they are.
            mBodyByte = decrypt(encFlag, mBodyByte, 0, mBodyByte.length);
            DataBodyBytesAppliances tmp = new DataBodyBytesAppliances();
            tmp.mBytes = mBodyByte;
            msg.mDataBody = tmp;

            BodyManager mBodyManager = new BodyManager();
            // msg is passed to BodyManager.parse and then returned.
            mBodyManager.parse(msg);
        }

        return msg;
    }

    /**
     * 外网发送给服务器前的协议加密
     * @param applianceId 设备ID(DeviceId)
     * @param reqMessageId 消息id
     * @param reqMessageBody 消息体(byte)
     * @return String
     */
    public String getWanEncrypt(String applianceId, short reqMessageId, byte[] reqMessageBody) {
        String msg = null;
        if (reqMessageBody != null && !TextUtils.isEmpty(applianceId)) {

            // applianceId to decimal bytes
            String hexId = Util.decToHexString(applianceId);
            mAppliancesID = hexId == null ? new byte[6] : Util.hexStringToBytes(hexId);

            mProtocolHead = 0x5A5A;
            mProtocolVersion = 0x01;
            mEncryptFlag = ENCRYPT_FLAG_AES128;
            mDigital = SING_FLAG_MD5;
            // WAN frames always carry type 0x0020 and a response timeout of 10, and set the
            // response bit whatever the type.
            mMessageTypeFlag = 0x0020;

            messageId = reqMessageId == 0 ? messageId : reqMessageId;
            mMessageFlag = reqMessageId == 0 ? plusMessageId() : reqMessageId;
            mTimestamp = getTimeStamp();
            mResponseTimeout = 10;
            mMessageCheck = 0;

            mFlagAssembly = (byte) (mFlagAssembly | DIRECT_LAN);

            byte mNeedResponse = (byte) (1 << 1);

            mFlagAssembly = (byte) (mFlagAssembly | mNeedResponse);

            // Unlike the LAN path, the body is not encrypted here; the whole frame is encoded
            // below instead.
            mMessageBody = reqMessageBody;
            // The length still reserves 16 trailer bytes, but getBytesFromSelf(false) writes no
            // digest, so those bytes stay zero.
            mMessageLength = (short) (mMessageBody.length + 56);

            // The frame becomes a decimal string through Util.bytesToDecString, and that string is
            // AES-encoded; getWanDecrypt undoes the two steps in reverse order.
            String msg_sign = Util.bytesToDecString(getBytesFromSelf(false));

            msg = Util.encodeAES128(msg_sign);
        } else {
            LogUtils.e(TAG, "getWanEncrypt failed : params invalid");
        }

        return msg;
    }

    /**
     * 外网协议解密
     * @param data 需要解密的数据
     * @return {@link DataMessageAppliances}
     */
    public DataMessageAppliances getWanDecrypt(String data) {

        DataMessageAppliances msg = null;

        if (data != null) {
            // Reverses getWanEncrypt: AES-decode the string, then turn the decimal string back
            // into bytes.
            byte[] reqMessageBody = Util.decStringToBytes(Util.decodeAES128(data));
            if (reqMessageBody != null && reqMessageBody.length >= 46 && reqMessageBody.length >= 40 + 16
                    && GetMessageHeader(reqMessageBody) == 0) {// Check
                msg = new DataMessageAppliances();

                msg.mDeviceID = getDeviceId(reqMessageBody);

                // 设置协议消息ID
                byte[] requestId = new byte[4];
                System.arraycopy(reqMessageBody, 8, requestId, 0, requestId.length);
                msg.mMessageId = Util.byteToShort(requestId);

                byte[] msgTypeFlag = new byte[2];
                System.arraycopy(reqMessageBody, 6, msgTypeFlag, 0, 2);
                msg.mMessageType = Util.byteToShort(msgTypeFlag);

                byte[] flagAssembly = new byte[1];
                System.arraycopy(reqMessageBody, 3, flagAssembly, 0, flagAssembly.length);

                // The body is bytes 40 up to the final 16, which are dropped whatever the flags
                // say; it is not passed to decrypt, since the whole frame was decoded above.
                byte[] mBodyByte = new byte[reqMessageBody.length - 40 - 16];
                System.arraycopy(reqMessageBody, 40, mBodyByte, 0, reqMessageBody.length - 40 - 16);

                DataBodyBytesAppliances tmp = new DataBodyBytesAppliances();
                tmp.mBytes = mBodyByte;
                msg.mDataBody = tmp;

                BodyManager mBodyManager = new BodyManager();
                mBodyManager.parse(msg);
            }
        }
        return msg;
    }

    /**
     * Generator push
     * @param data 解密的数据
     * @return {@link DataMessageAppliances}
     */
    public DataMessageAppliances getPushDecrypt(String data) {
        DataMessageAppliances msg = null;
        if (data != null) {

            // Push data is a decimal string without the AES layer, and only the 56-byte minimum is
            // checked, not the header.
            byte[] reqMessageBody = Util.decStringToBytes(data);
            if (reqMessageBody == null || reqMessageBody.length < 40 + 16) {
                LogUtils.e(TAG, "getPushDecrypt failed : data length is invalid");
                return null;
            }

            msg = new DataMessageAppliances();

            msg.mDeviceID = getDeviceId(reqMessageBody);

            // 设置协议消息ID
            byte[] requestId = new byte[4];
            System.arraycopy(reqMessageBody, 8, requestId, 0, requestId.length);
            msg.mMessageId = Util.byteToShort(requestId);

            byte[] msgTypeFlag = new byte[2];
            System.arraycopy(reqMessageBody, 6, msgTypeFlag, 0, 2);
            msg.mMessageType = Util.byteToShort(msgTypeFlag);

            byte[] flagAssembly = new byte[1];
            System.arraycopy(reqMessageBody, 3, flagAssembly, 0, flagAssembly.length);

            // Same body slice as in getWanDecrypt: offset 40 up to the final 16 bytes.
            byte[] mBodyByte = new byte[reqMessageBody.length - 40 - 16];
            System.arraycopy(reqMessageBody, 40, mBodyByte, 0, reqMessageBody.length - 40 - 16);

            DataBodyBytesAppliances tmp = new DataBodyBytesAppliances();
            tmp.mBytes = mBodyByte;
            msg.mDataBody = tmp;

            BodyManager mBodyManager = new BodyManager();
            mBodyManager.parse(msg);

        }

        return msg;
    }

    /**
     * 解密数据是否有效
     *
     * @param mMessage 需要解密的数据(byte)
     * @return boolean
     */
    @SuppressWarnings("unused")
    private boolean isDataValid(byte[] mMessage) {
        boolean isValid = true;
        if (mMessage == null || mMessage.length < 46) {
            isValid = false;
        }
        if (GetMessageHeader(mMessage) != 0) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Fills eight bytes from the current local time, least significant first: index 0 holds the
     * milliseconds and index 7 the first two digits of the year.
     */
    private byte[] getTimeStamp() {
        byte[] mTimeStamp_Tmp = new byte[8];
        Calendar calendar = Calendar.getInstance();

        String year = String.valueOf(calendar.get(Calendar.YEAR));

        // A four-digit year is split into its first two and last two digits, each stored as a
        // plain number in one byte.
        byte mm = (byte) Integer.parseInt(year.substring(0, 2));
        mTimeStamp_Tmp[7] = mm;

        mm = (byte) Integer.parseInt(year.substring(2, 4));
        mTimeStamp_Tmp[6] = mm;

        // Calendar.MONTH counts from 0, so January is stored as 0.
        byte month = (byte) (calendar.get(Calendar.MONTH));
        mTimeStamp_Tmp[5] = month;

        byte date = (byte) calendar.get(Calendar.DATE);
        mTimeStamp_Tmp[4] = date;

        byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        mTimeStamp_Tmp[3] = hour;

        byte minute = (byte) calendar.get(Calendar.MINUTE);
        mTimeStamp_Tmp[2] = minute;

        byte sec = (byte) calendar.get(Calendar.SECOND);
        mTimeStamp_Tmp[1] = sec;

        // Milliseconds run from 0 to 999, so the byte cast keeps only the low 8 bits.
        byte msec = (byte) calendar.get(Calendar.MILLISECOND);
        mTimeStamp_Tmp[0] = msec;

        return mTimeStamp_Tmp;
    }

    /**
     * get Message Header
     *
     * @param message 获取的消息
     * @return int
     */
    public static int GetMessageHeader(byte[] message) {
        // Returns the index of the first 'Z','Z' pair (0x5A 0x5A, the protocol head), or -1 for
        // null, input under two bytes, or no pair.
        if (message == null || message.length < 2)
            return -1;
        for (int i = 1; i < message.length; i++) {
            if (message[i] == 'Z' && message[i - 1] == 'Z') {
                return i - 1;
            }
        }
        return -1;
    }

    private byte[] sign(byte flagsign, byte[] message, int start, int size) {

        byte[] signByte = null;
        if (flagsign == SING_FLAG_MD5) {
            // copyOfRange takes an end index, so with start 0 the digest covers bytes 0 to size -
            // 1; a flag other than MD5 returns null and nothing is appended.
            byte[] message_tmp = Arrays.copyOfRange(message, start, size);
            signByte = EncodeAndDecodeUtils.getInstance().emd5WithoutKey(message_tmp);
        }
        return signByte;
    }

    private byte[] encrypt(byte flagSign, byte[] message, int start, int size) {
        if (flagSign == ENCRYPT_FLAG_AES128) {

            // With any flag other than AES128 the message comes back unchanged; otherwise the
            // encrypted copy is returned.
            byte[] message_tmp = Arrays.copyOfRange(message, start, size);

            LogUtils.d(TAG, "encrypt bytes:" + Util.bytesToSpaceHexString(message_tmp));
            message = EncodeAndDecodeUtils.getInstance().eaes32WithoutKey(message_tmp);
        }
        return message;
    }

    private byte[] decrypt(byte flagencrypt, byte[] message, int start, int size) {

        // Counterpart of encrypt, keyed on the low nibble of byte 3.
        if (flagencrypt == ENCRYPT_FLAG_AES128) {
            byte[] message_tmp = Arrays.copyOfRange(message, start, size);

            LogUtils.d(TAG, "decrypt bytes:" + Util.bytesToHexString(message_tmp));
            message = EncodeAndDecodeUtils.getInstance().daes32WithoutKey(message_tmp);

        }
        return message;
    }

    private byte[] getBytesFromSelf(boolean isLan) {

        // The header is a fixed 40 bytes; the body starts right after it and the digest right
        // after the body.
        int sect1 = 40;
        int sect2 = mMessageBody.length;

        byte[] size_tmp = null;

        // Sized from mMessageLength, so that value must already equal body length + 56; bytes
        // 28..33 are never written and stay zero.
        byte[] msgbyte = new byte[mMessageLength];

        byte[] protoheadbyte = Util.shortToByte(mProtocolHead);
        System.arraycopy(protoheadbyte, 0, msgbyte, 0, protoheadbyte.length);

        msgbyte[2] = mProtocolVersion;

        // Encryption flag in the low nibble, digest flag in the high one: 0x01 | (0x01 << 4) =
        // 0x11.
        msgbyte[3] = (byte) (mEncryptFlag | (mDigital << 4));

        size_tmp = Util.shortToByte(mMessageLength);
        System.arraycopy(size_tmp, 0, msgbyte, 4, size_tmp.length);

        size_tmp = Util.shortToByte(mMessageTypeFlag);
        System.arraycopy(size_tmp, 0, msgbyte, 6, size_tmp.length);

        size_tmp = Util.intToBytes(mMessageFlag);
        System.arraycopy(size_tmp, 0, msgbyte, 8, size_tmp.length);

        size_tmp = mTimestamp;
        System.arraycopy(size_tmp, 0, msgbyte, 12, size_tmp.length);

        // Copied whole, so mAppliancesID must be 6 bytes to fit between offsets 20 and 26.
        System.arraycopy(mAppliancesID, 0, msgbyte, 20, mAppliancesID.length);

        size_tmp = Util.shortToByte(mResponseTimeout);
        System.arraycopy(size_tmp, 0, msgbyte, 26, size_tmp.length);

        size_tmp = Util.shortToByte(mMessageCheck);
        System.arraycopy(size_tmp, 0, msgbyte, 34, size_tmp.length);

        msgbyte[36] = mFlagAssembly;

        System.arraycopy(mReserve, 0, msgbyte, 37, mReserve.length);

        System.arraycopy(mMessageBody, 0, msgbyte, sect1, mMessageBody.length);

        // 局域网通讯在消息体后追加MD5摘要
        if (isLan) {
            // The digest covers the header and body (bytes 0 to 40 + body length - 1) and goes
            // into the space after the body.
            byte[] msg_tmp = sign(mDigital, msgbyte, 0, sect1 + sect2);
            if (msg_tmp != null) {
                System.arraycopy(msg_tmp, 0, msgbyte, sect1 + sect2, msg_tmp.length);
            }
        }
        return msgbyte;
    }

    private byte[] GetMessageBody(byte flagEncrypt, byte[] read) {

        byte[] mMessageBody = null;
        // A digest flag of 0 keeps everything after byte 40; any other value also drops the final
        // 16 bytes, so the input must hold at least 56 bytes.
        if (flagEncrypt == SING_FLAG_NULL) {
            mMessageBody = new byte[read.length - 40];
            System.arraycopy(read, 40, mMessageBody, 0, read.length - 40);
        } else {
            if (read == null) {
                mMessageBody = null;
            } else {
                mMessageBody = new byte[read.length - 40 - 16];
                System.arraycopy(read, 40, mMessageBody, 0, read.length - 40 - 16);
            }

        }

        return mMessageBody;
    }

}
