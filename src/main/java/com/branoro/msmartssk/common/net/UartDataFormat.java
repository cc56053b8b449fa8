/*
 * Builds and parses a UART frame laid out as a fixed 0xAA header, a length byte, device type,
 * three reserved bytes, flag, two protocol versions, a type code, an optional payload and a
 * trailing check byte. toBytes derives the length and check byte from the current fields before
 * laying them out, so callers set only the content fields. toObject goes the other way: it rejects
 * buffers that are too short, lack the header or declare a length beyond the buffer, then copies
 * the fixed fields and the payload into a new instance.
 */
package com.branoro.msmartssk.common.net;

import java.io.Serializable;

public class UartDataFormat implements IUartMessageFlag, Serializable {
    public byte header = (byte) 0xAA;     // 8bit，数据头固定值为 0xAA
    public byte messageLength;            // 8bit，数据长度，为有效数据长度加 10
    public byte deviceType;               // 8bit，表示设备种类
    public byte[] reverse = new byte[3];  // 保留区，3字节
    public byte messageFlag;              // 8bit，消息标识
    public byte applianceProtocolVersion; // 8bit，协议版本
    public byte deviceProtocolVersion;    // 8bit，设备协议版本
    public byte messageTypeCode;          // 8bit，消息类型
    public byte[] message;                // 有效数据内容
    public byte messageCheckCode;         // 8bit，数据校验位。计算除数据头以外的所有字段总和，取反加1

    /**
     * Smallest buffer toObject accepts: ten fixed bytes, one payload byte and the check byte.
     */
    public static final int MIN_DATA_LENGTH = 12;

    public byte[] toBytes() {
        // Length must be set before the check code, because the check sum includes messageLength.
        setMessageLength();
        setMagCheckCode();
        // messageLength counts every byte except the header, so a 3-byte payload gives 13 and a
        // 14-byte array: header at 0, fixed fields at 1 to 9, payload at 10 to 12, check byte at
        // 13.
        byte[] data = new byte[1 + messageLength];
        int i = 0;
        data[i++] = header;
        data[i++] = messageLength;
        data[i++] = deviceType;
        // Exactly three reserved bytes are copied; when reverse is null those positions stay zero.
        if (reverse != null) System.arraycopy(reverse, 0, data, i, 3);
        i += 3;
        data[i++] = messageFlag;
        data[i++] = applianceProtocolVersion;
        data[i++] = deviceProtocolVersion;
        data[i++] = messageTypeCode;
        if (message != null) System.arraycopy(message, 0, data, i, message.length);
        data[data.length - 1] = messageCheckCode;
        return data;
    }

    private void setMessageLength() {
        if (message == null) messageLength = 0x0a;
        else messageLength = ((byte) (0x0a + message.length));
    }

    /**
     * Adds every byte after the header as signed ints, then negates the total in two's complement
     * and keeps the low byte, so the low byte of all those bytes plus the check byte is zero; a
     * total of 0x0E gives ~0x0E + 1 = -14, stored as 0xF2.
     */
    private void setMagCheckCode() {
        int magCheckCode = 0;
        magCheckCode += messageLength + deviceType;
        if (reverse != null)
            for (int i = 0; i < reverse.length; i++) {
                magCheckCode += reverse[i];
            }
        magCheckCode += messageFlag + applianceProtocolVersion + deviceProtocolVersion + messageTypeCode;
        if (message != null)
            for (int i = 0; i < message.length; i++) {
                magCheckCode += message[i];
            }
        magCheckCode = (~magCheckCode + 0x01);
        this.messageCheckCode = (byte) magCheckCode;
    }

    /**
     * Returns null for a null or short buffer, a wrong header, or a length under 11 or beyond the
     * buffer.
     */
    public static UartDataFormat toObject(byte[] data) {
        UartDataFormat dataFormat = null;
        if (data != null && data.length >= MIN_DATA_LENGTH) {
            dataFormat = new UartDataFormat();
            int i = 0;
            dataFormat.header = data[i++];
            dataFormat.messageLength = data[i++];
            // A length of at least 0x0b guarantees one payload byte after the ten fixed bytes.
            if (dataFormat.header != (byte) 0xaa || dataFormat.messageLength < 0x0b) return null;
            // Keeps the payload copy, which ends at index messageLength - 1, inside the buffer.
            if (dataFormat.messageLength > data.length) return null;
            dataFormat.deviceType = data[i++];
            if (dataFormat.reverse == null) dataFormat.reverse = new byte[3];
            System.arraycopy(data, i, dataFormat.reverse, 0, 3);
            i += 3;
            dataFormat.messageFlag = data[i++];
            dataFormat.applianceProtocolVersion = data[i++];
            dataFormat.deviceProtocolVersion = data[i++];
            dataFormat.messageTypeCode = data[i++];
            // i is 10 here, so a length of 13 yields a 3-byte payload from indices 10 to 12; the
            // check byte at index messageLength is not read into messageCheckCode.
            int messageLength = dataFormat.messageLength - i;
            if (messageLength > 0) {
                dataFormat.message = new byte[messageLength];
                System.arraycopy(data, i, dataFormat.message, 0, dataFormat.message.length);
            }
        }
        return dataFormat;
    }
}
