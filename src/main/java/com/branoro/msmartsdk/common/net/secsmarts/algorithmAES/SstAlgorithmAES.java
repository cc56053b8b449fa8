/*
 * Wraps the platform AES cipher in CBC mode without padding for both directions, with a
 * block-filling helper for encryption. One instance is built when the class loads and is shared by
 * all callers. Encryption callers must run BlockPaddingAES before encryptAES, and decryption
 * output keeps the filler bytes. Each JCE exception is logged and mapped to a distinct
 * SstException code: 200–205 for encryption and 210–215 for decryption.
 */
package com.branoro.msmartsdk.common.net.secsmarts.algorithmAES;

import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES加密算法
public class SstAlgorithmAES {
    /**
     * Holds no per-call state, so sharing one instance across callers does not carry data between
     * calls.
     */
    private static  SstAlgorithmAES AlgorithmAES;
    public static  SstAlgorithmAES getInstance()
    {
        return AlgorithmAES ;
    }
    /**
     * Runs when the class initializes, so getInstance returns this object from the first call
     * onward.
     */
    static
    {
    	AlgorithmAES=new SstAlgorithmAES();
    }

  public byte[] encryptAES(byte[] sSrc, byte[] sKey) throws SstException {
    try {
      Cipher cipher ;
      SecretKeySpec sKeySpec = new SecretKeySpec(sKey, "AES");
      // NoPadding means doFinal rejects input whose length is not a multiple of 16, which surfaces
      // as code 204.
      cipher = Cipher.getInstance("AES/CBC/NoPadding");
      try {
        // The IV is 16 zero bytes, the same IV decryptAES uses, so the two methods invert each
        // other for the same key.
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, new IvParameterSpec(new byte[16]));
      } catch (InvalidAlgorithmParameterException e) {
        LogUtils.e("encryptAES error", e.getMessage());
        throw new SstException(200);
      }
      return cipher.doFinal(sSrc);
    } catch (NoSuchAlgorithmException e) {
      LogUtils.e("encryptAES error", e.getMessage());
      throw new SstException(201); }
    catch (NoSuchPaddingException e)
    {
      LogUtils.e("encryptAES error", e.getMessage());
      throw new SstException(202); }
    catch (InvalidKeyException e)
    {
      LogUtils.e("encryptAES error", e.getMessage());
      // A key whose length is not a valid AES key size ends up here.
      throw new SstException(203); }
    catch (IllegalBlockSizeException e)
    {
      LogUtils.e("encryptAES error", e.getMessage());
      throw new SstException(204); }
    catch (BadPaddingException e)
    {
      LogUtils.e("encryptAES error", e.getMessage());
      throw new SstException(205); }
  }

  public byte[] BlockPaddingAES(byte[] data)
  {
    // Arrays that are already aligned, including an empty one, are returned as the same object
    // with no copy.
    if (data.length % 16 != 0) {
      // This rounds up to the next multiple of 16; for example, a length of 20 gives 20 + 16 − 4 =
      // 32.
      int totalLen = data.length + 16 - data.length % 16;
      byte[] bt = new byte[totalLen];
      String str = "0123456789abcdef";
      Random random = new Random();
      // Every slot is filled with a random hex-digit character, and the data then overwrites the
      // front, so only the trailing slots keep the filler.
      for (int i = 0; i < totalLen; i++) {
        int r = random.nextInt(16);
        bt[i] = (byte)str.charAt(r);
      }
      System.arraycopy(data, 0, bt, 0, data.length);
      data = bt;
    }
    return data;
  }

  public byte[] decryptAES(byte[] sSrc, byte[] sKey) throws SstException {
    try {
      Cipher cipher ;

      SecretKeySpec sKeySpec = new SecretKeySpec(sKey, "AES");
      cipher = Cipher.getInstance("AES/CBC/NoPadding");
      try {
        // Uses the same zero IV as encryptAES, so any change to one must be made to the other.
        cipher.init(Cipher.DECRYPT_MODE, sKeySpec, new IvParameterSpec(new byte[16]));
      } catch (InvalidAlgorithmParameterException e) {
        LogUtils.e("encryptAES error", e.getMessage());
        throw new SstException(210);
      }
      return cipher.doFinal(sSrc);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      LogUtils.e("encryptAES error", e.getMessage());
      throw new SstException(211); }
    catch (NoSuchPaddingException e)
    {
      e.printStackTrace();
      LogUtils.e("encryptAES error", e.getMessage());
      throw new SstException(212); }
    catch (InvalidKeyException e)
    {
      e.printStackTrace();
      LogUtils.e("encryptAES error", e.getMessage());
      throw new SstException(213); }
    catch (IllegalBlockSizeException e)
    {
      e.printStackTrace();
      LogUtils.e("encryptAES error", e.getMessage());
      throw new SstException(214); }
    catch (BadPaddingException e)
    {
      e.printStackTrace();
      LogUtils.e("encryptAES error", e.getMessage());
      throw new SstException(215); }
  }
  
}
