/*
 * Verifies and computes SHA-256 digests for messages that end with their own 32-byte digest.
 * checkHash splits off the tail, hashes the rest with computeHash, and compares the two.
 */
package com.branoro.msmartsdk.common.net.secsmarts.algorithmAES;

import android.annotation.SuppressLint;

import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SstAlgorithmHash {

  @SuppressLint("NewApi")
  public static boolean checkHash(byte[] originData)
    throws SstException
  {
    // An input shorter than 32 bytes gives a negative position, and copyOfRange then throws
    // IllegalArgumentException.
    int pos = originData.length - 32;
    byte[] data = Arrays.copyOfRange(originData, 0, pos);
    byte[] digest = Arrays.copyOfRange(originData, pos, originData.length);

    // Equality is decided by SstUtil.compareBytes on the fresh digest and the stored 32 bytes.
    return SstUtil.compareBytes(computeHash(data), digest);
  }

  public static byte[] computeHash(byte[] data) throws SstException
  {
    MessageDigest sha;
    try {
      sha = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      LogUtils.e("encryptAES error", e.getMessage());
      // Code 22 is the only failure this method maps.
      throw new SstException(22);
    }
    sha.update(data);
    return sha.digest();
  }
}
