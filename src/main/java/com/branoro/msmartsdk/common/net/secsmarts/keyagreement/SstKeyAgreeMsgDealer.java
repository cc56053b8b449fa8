/*
 * Builds and parses the framed messages of the key agreement used by the TCP and UDP flows.
 * Outgoing frames are an 8-byte header from SstKeyAgreeSstMsgUtil.getHead followed either by a raw
 * token or by AES ciphertext plus a hash of the plaintext. Replies are split at fixed offsets,
 * decrypted with a hex-string key, and accepted only if SstAlgorithmHash.checkHash passes.
 * Failures throw SstException 110 for short frames or 115 otherwise.
 */
package com.branoro.msmartsdk.common.net.secsmarts.keyagreement;

import com.branoro.msmartsdk.common.net.secsmarts.algorithmAES.SstAlgorithmAES;
import com.branoro.msmartsdk.common.net.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.net.DatagramPacket;
import java.util.Arrays;

public class SstKeyAgreeMsgDealer {

    /**
     * Shared AES helper from SstAlgorithmAES.getInstance; every encrypt and decrypt here goes
     * through it.
     */
    private SstAlgorithmAES aesInstance = SstAlgorithmAES.getInstance();

    /**
     * KA报文封装
     *
     * @param token token
     * @return
     */
    protected byte[] kaToken2Sst(byte[] token) {
        byte sstBuf[] = null;
        if (token == null) {
            LogUtils.e("token is null");
            return sstBuf;
        } else {
            // The copy needs a token of 32 to 64 bytes. This buffer only feeds getHead, whose
            // output ignores it.
            byte[] encryMsg = new byte[32];
            System.arraycopy(token, 0, encryMsg, 0, token.length - 32);
            byte[] sendHead = SstKeyAgreeSstMsgUtil.getHead(encryMsg);
            sstBuf = new byte[sendHead.length + token.length];
            System.arraycopy(sendHead, 0, sstBuf, 0, sendHead.length);
            System.arraycopy(token, 0, sstBuf, sendHead.length, token.length);
        }
        return sstBuf;
    }

    /**
     * KA报文封装
     *
     * @param sendMsg 需要生成的报文
     * @param key
     * @return
     */
    protected byte[] kaMsg2Sst(byte[] sendMsg, String key)
        throws SstException {

        // The hash covers the plaintext and is placed after the ciphertext; the hex key is turned
        // into raw bytes for AES.
        byte[] sendHead = SstKeyAgreeSstMsgUtil.getHead(sendMsg);
        byte[] sendHash = SstAlgorithmHash.computeHash(sendMsg);
        byte[] encryBuf = aesInstance.encryptAES(sendMsg, SstUtil.hexStringToBytes(key));
        byte[] sstBuf = new byte[sendHead.length + encryBuf.length + sendHash.length];

        System.arraycopy(sendHead, 0, sstBuf, 0, sendHead.length);
        System.arraycopy(encryBuf, 0, sstBuf, sendHead.length, encryBuf.length);
        System.arraycopy(sendHash, 0, sstBuf, sendHead.length + encryBuf.length, sendHash.length);

        return sstBuf;
    }

    /**
     * 分析Udp数据并返回解密后的明文
     *
     * @param recvPacket
     * @param key
     * @return
     * @throws SstException
     */
    protected byte[] kaUdpAnalyze(DatagramPacket recvPacket, String key) throws SstException {

        byte[] sstBuf = Arrays.copyOfRange(recvPacket.getData(), 0, recvPacket.getLength());
        // 88 = 8 header + 32 ciphertext + 32 hash + 16 trailing bytes; shorter frames fail with
        // code 110.
        if (sstBuf.length < 8 + 32 + 32 + 16) {
            LogUtils.e("kagreement", "udp packet too short");
            throw new SstException(110);
        }
        byte[] encryptMsg = this.getUdpCipher(sstBuf);
        // For an 88-byte packet the ciphertext is bytes 8-39, the hash is bytes 40-71, and bytes
        // 72-87 are skipped.
        byte[] hashInPacket = Arrays.copyOfRange(sstBuf, 40, sstBuf.length - 16);//获取传回的hash值
        byte[] checkHash = new byte[64];
        byte[] decryBuf = aesInstance.decryptAES(encryptMsg, SstUtil.hexStringToBytes(key));
        // Plaintext over 32 bytes would leave no room for the 32 hash bytes in the 64-byte check
        // buffer.
        if (decryBuf == null || decryBuf.length > checkHash.length - 32) {
            LogUtils.e("kagreement", "udp hash校验失败");
            throw new SstException(115);
        }
        System.arraycopy(decryBuf, 0, checkHash, 0, decryBuf.length);
        System.arraycopy(hashInPacket, 0, checkHash, decryBuf.length, 32);

        if (SstAlgorithmHash.checkHash(checkHash) == false) {
            LogUtils.e("kagreement", "udp hash校验失败");
            throw new SstException(115);
        }
        return decryBuf;
    }

    public byte[] kaTcpAnalyze(byte[] recvData, String key) throws SstException {
        LogUtils.d("kagreement", "收到的Tcp报文为：" + SstUtil.bytesToHexString(recvData));
        // A TCP reply has no 16-byte tail: 72 = 8 header + 32 ciphertext + 32 hash, and the hash
        // runs from offset 40 to the end.
        if (recvData == null || recvData.length < 8 + 32 + 32) {
            LogUtils.d("kagreement", "tcp packet too short");
            throw new SstException(110);
        }
        byte[] encryptMsg = this.getTcpCipher(recvData);
        byte[] plainText = aesInstance.decryptAES(encryptMsg, SstUtil.hexStringToBytes(key));
        if (plainText == null || plainText.length > 64 - 32) {
            LogUtils.d("kagreement", "tcp hash校验失败");
            throw new SstException(115);
        }
        byte[] hashInPacket = Arrays.copyOfRange(recvData, 40, recvData.length);
        byte[] checkHash = new byte[64];
        System.arraycopy(plainText, 0, checkHash, 0, plainText.length);
        System.arraycopy(hashInPacket, 0, checkHash, plainText.length, 32);

        if (SstAlgorithmHash.checkHash(checkHash) == false) {
            LogUtils.d("kagreement", "tcp hash校验失败");
            throw new SstException(115);
        }
        LogUtils.d("kagreement", "tcp hash校验成功");
        return plainText;
    }

    private byte[] getUdpCipher(byte[] sstBuf) {
        // The ciphertext sits between the 8-byte header and the final 48 bytes of hash and tail.
        return Arrays.copyOfRange(sstBuf, 8, sstBuf.length - 32 - 16);
    }

    private byte[] getTcpCipher(byte[] sstBuf) {
        return Arrays.copyOfRange(sstBuf, 8, sstBuf.length - 32);
    }
}
