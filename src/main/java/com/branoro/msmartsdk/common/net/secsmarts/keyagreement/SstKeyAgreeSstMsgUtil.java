/*
 * Static helpers for the key agreement frames: a fixed 8-byte header, the R3 key derived from
 * Wi-Fi credentials and the device MAC, and slicing of plaintext bodies out of received frames.
 * Each method works on its arguments alone and keeps no state.
 */
package com.branoro.msmartsdk.common.net.secsmarts.keyagreement;

import com.branoro.msmartsdk.common.net.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

public class SstKeyAgreeSstMsgUtil {

    /**
     * 获取SST报文头
     *
     * @param buf
     * @return
     */
    protected static byte[] getHead(byte[] buf) {
        byte[] mark = {(byte) 0x83, (byte) 0x70};
        byte[] type = {(byte) 0x20, (byte) 0x00};
        byte[] head = new byte[8];
        // The length field is fixed at 0x0040 (64) and the type bytes at 0x20 0x00, whatever buf
        // holds. Byte 5 stays 0 here, while UDP replies are required to carry 0x01 there.
        byte[] length = {(byte) 0x00, (byte) 0x40};

        System.arraycopy(mark, 0, head, 0, mark.length);
        System.arraycopy(length, 0, head, 2, length.length);
        System.arraycopy(type, 0, head, 4, type.length);
        head[5] = (byte) 0x00;
        head[6] = (byte) 0x00;
        head[7] = (byte) 0x00;

        return head;
    }

    /**
     * 通过SSID以及密码计算R3
     *
     * @param ssid
     * @param pwd
     * @return
     * @throws SstException
     */
    protected static String getR3(String ssid, String pwd, byte[] mac) throws SstException {

        LogUtils.d("sstwzs", "getR3 ssid:" + ssid + " mac：" + Util.bytesToHexString2(mac));
        // getBytes uses the platform default charset. The hash input is the ssid, then the
        // password, then the MAC bytes, and the hash is returned hex-encoded.
        byte[] ssidAndPwdBytes = (ssid + pwd).getBytes();
        byte[] data = new byte[ssidAndPwdBytes.length + mac.length];

        System.arraycopy(ssidAndPwdBytes, 0, data, 0, ssidAndPwdBytes.length);
        System.arraycopy(mac, 0, data, ssidAndPwdBytes.length, mac.length);
        byte[] R3Bytes = SstAlgorithmHash.computeHash(data);
        String R3 = SstUtil.bytesToHexString(R3Bytes);

        return R3;
    }

    protected static byte[] getUdpPlainText(byte[] sstbuf) {

        // Drops the 8-byte header and the 16-byte tail, so sstbuf must hold at least 24 bytes.
        int len = sstbuf.length - 16 - 8;
        byte[] plainText = new byte[len];
        System.arraycopy(sstbuf, 8, plainText, 0, len);

        return plainText;
    }

    protected static byte[] getTcpPlainText(byte[] sstbuf) {

        int len = sstbuf.length - 8;
        byte[] plainText = new byte[len];
        System.arraycopy(sstbuf, 8, plainText, 0, len);

        return plainText;
    }

}
