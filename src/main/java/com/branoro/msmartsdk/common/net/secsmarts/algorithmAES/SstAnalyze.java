/*
 * Slices fields out of a received frame by fixed offsets. Bytes 0–1 and 2–3 are big-endian 16-bit
 * values, byte 5 packs a count in its high nibble, and the frame ends with a 32-byte hash. UDP
 * frames carry an extra 16-byte trailer after that hash. The constructor sets the trailer length
 * once, and every tail offset subtracts it.
 */
package com.branoro.msmartsdk.common.net.secsmarts.algorithmAES;

public class SstAnalyze
{
    protected int UDPID_LEN = 0;
    protected int HEAD_LEN = 6;

    /**
     * Any type other than "udp", including null, leaves the trailer length at zero.
     */
    public SstAnalyze(String type) {
        if ("udp".equals(type))
            UDPID_LEN = 16;
    }

    protected byte[] getCiphertext(byte[] sstBuf)
    {
        // The ciphertext lies between the 6-byte head and the hash (plus any trailer); for
        // example, a 70-byte TCP frame yields 70 − 32 − 0 − 6 = 32 bytes.
        int len = sstBuf.length - 32 - UDPID_LEN - HEAD_LEN;
        byte[] cipherText = new byte[len];
        System.arraycopy(sstBuf, HEAD_LEN, cipherText, 0, len);
        return cipherText;
    }

    protected byte[] getPlainText(byte[] sstbuf) {
        // Starts at offset 8 and drops only the trailer, so everything after byte 8 is returned,
        // including any trailing bytes.
        int len = sstbuf.length - UDPID_LEN - 8;
        byte[] plainText = new byte[len];
        System.arraycopy(sstbuf, 8, plainText, 0, len);
        return plainText;
    }

    protected byte[] getHead(byte[] sstbuf)
    {
        byte[] head = new byte[HEAD_LEN];
        System.arraycopy(sstbuf, 0, head, 0, HEAD_LEN);
        return head;
    }

    protected byte[] getCmd(byte[] sstbuf) {
        int len = 1;
        byte[] cmd = new byte[len];
        System.arraycopy(sstbuf, 5, cmd, 0, len);
        return cmd;
    }

    protected byte[] getUdpID(byte[] sstbuf) {
        // Returns null when no trailer is configured; otherwise it returns the last 16 bytes.
        byte[] tail = UDPID_LEN == 0 ? null : new byte[16];

        if (UDPID_LEN == 0) {
            return tail;
        }
        System.arraycopy(sstbuf, sstbuf.length - UDPID_LEN, tail, 0, UDPID_LEN);
        return tail;
    }
    protected byte[] getHash(byte[] sstbuf) {
        byte[] hash = new byte[32];
        System.arraycopy(sstbuf, sstbuf.length - UDPID_LEN - 32, hash, 0, 32);
        return hash;
    }

    protected int getAddNum(byte[] sstbuf) {
        byte b = sstbuf[5];
        // The shift sign-extends, but masking with 0xF keeps only the former high nibble; for
        // example, 0xA6 gives 10.
        b = (byte)((byte)(b >> 4) & 0xF);
        return b;
    }

    protected int getCount(byte[] sstbuf) {
        byte[] count = new byte[2];
        System.arraycopy(sstbuf, 0, count, 0, 2);
        // Reads bytes 0 and 1 as an unsigned big-endian value; for example, 0x01 0x02 gives 258.
        return (count[1] & 0xFF | count[0] << 8 & 0xFF00);
    }

    public int getLength(byte[] sstHeader)
    {
        byte[] count = new byte[2];
        System.arraycopy(sstHeader, 2, count, 0, 2);
        return (count[1] & 255 | count[0] << 8 & 65280) ;
    }

    protected byte[] setLength(byte[] sstbuf) {
        byte[] length = new byte[2];
        System.arraycopy(sstbuf, 2, length, 0, 2);
        int len = bytesToInt(length, 0);
        // Rewrites bytes 2–3 of the passed array in place to exclude the 16-byte UDP trailer, and
        // returns that same array.
        len -= UDPID_LEN;
        byte[] newlength = intToBytes2(len);
        System.arraycopy(newlength, 0, sstbuf, 2, 2);
        return sstbuf;
    }

    protected int bytesToInt(byte[] src, int offset) {
        return (src[offset] & 0xFF) << 8 | src[(offset + 1)] & 0xFF;
    }

    protected byte[] intToBytes2(int value) { byte[] src = new byte[2];
        src[0] = (byte)(value >> 8 & 0xFF);
        src[1] = (byte)(value & 0xFF);
        return src;
    }
}
