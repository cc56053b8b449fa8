/*
 * Builds the 6-byte header for an outgoing message from the body length. Bytes 0–1 hold the fixed
 * mark, bytes 2–3 a big-endian total length, byte 4 the value 32, and byte 5 a filler count in the
 * high nibble with 6 in the low nibble.
 */
package com.branoro.msmartsdk.common.net.secsmarts.algorithmAES;

public class SstMsg2SST
{
  public static byte[] mark = { -125, 112 };

  protected static byte[] getHead(byte[] buf) {
    byte[] type = new byte[2];
    type[0] = 32;
    byte[] head = new byte[6];
    int blockCount;
    int len;
    // Lengths are computed on the body plus 2 bytes; for example, a 14-byte body aligns exactly
    // and gives 14 + 32 = 46.
    if ((buf.length + 2) % 16 == 0) {
      len = buf.length + 32;
    } else {
      blockCount = (buf.length + 2) / 16 + 1;
      // For example, a 20-byte body gives (22 / 16 + 1) × 16 + 30 = 62.
      len = blockCount * 16 + 30;
    }
    byte[] length = { (byte)(len >> 8 & 0xFF), (byte)len };

    System.arraycopy(mark, 0, head, 0, mark.length);
    System.arraycopy(length, 0, head, 2, length.length);
    System.arraycopy(type, 0, head, 4, type.length);
    // This must follow the copy of type, which zeroes byte 5. For a 20-byte body the nibble is 16
    // − 6 = 10, giving 0xA6; when the body is aligned, 16 << 4 truncates to 0, giving 0x06.
    head[5] = (byte)((byte)(((byte)(16 - (buf.length + 2) % 16 & 0xFF)) << 4) | 0x6);
    return head;
  }

  protected static byte[] int2bytes(int count)
  {
    byte[] countb = { (byte)(count >> 8 & 0xFF), (byte)count };
    return countb;
  }
}
