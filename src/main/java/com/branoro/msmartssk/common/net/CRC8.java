package com.branoro.msmartssk.common.net;

/**
 * CRC-8 over the payload bytes ahead of the last one (Dallas/Maxim: reflected poly 0x8C, init 0).
 */
public class CRC8 {

    public static byte calcCrc8(byte[] data, int offset, int len) {
        int crc = 0;
        for (int i = offset; i < offset + len; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x01) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return (byte) crc;
    }
}
