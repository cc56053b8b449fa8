/*
 * Singleton of stateless crypto helpers. String methods take UTF-8 text and return hex through
 * Util; the WithoutKey methods work on raw bytes with built-in keys. Every AES call uses the MD5
 * of the key string as its key and returns null on failure instead of throwing, while digest
 * failures throw IllegalStateException.
 */
package com.branoro.msmartsdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要与AES加解密。字符串结果为十六进制；AES为ECB/PKCS5，密钥取密钥串的MD5。
 * 局域网报文（*WithoutKey）使用内置密钥，此处为占位值，不是真实密钥。
 */
public class EncodeAndDecodeUtils {
    private static final String TAG = "EncodeAndDecodeUtils";
    public static final String AES_KEY_PLACEHOLDER = "AES_KEY_PLACEHOLDER";
    public static final String MD5_KEY_PLACEHOLDER = "MD5_KEY_PLACEHOLDER";
    private static final EncodeAndDecodeUtils sInstance = new EncodeAndDecodeUtils();

    public static EncodeAndDecodeUtils getInstance() {
        return sInstance;
    }

    public String encodeMD5(String data) {
        return Util.bytesToHexString(digest("MD5", data.getBytes(StandardCharsets.UTF_8)));
    }

    public String encodeSHA(String data) {
        return Util.bytesToHexString(digest("SHA-1", data.getBytes(StandardCharsets.UTF_8)));
    }

    public String encodeAES(String data, String key) {
        return eaesWithKey(data, key);
    }

    public String eaesWithKey(String data, String key) {
        // Ciphertext length is the plaintext's rounded up to the next 16-byte block: 5 bytes give
        // 16, 16 bytes give 32, which is 64 hex characters.
        return Util.bytesToHexString(aes(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key));
    }

    public String daesWithKey(String data, String key) {
        // The input is hex ciphertext; a decryption error, such as bad padding from a wrong key,
        // makes aes return null, which is passed on.
        byte[] plain = aes(Cipher.DECRYPT_MODE, Util.hexStringToBytes(data), key);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    public byte[] eaes32WithoutKey(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, data, AES_KEY_PLACEHOLDER);
    }

    public byte[] daes32WithoutKey(byte[] data) {
        return aes(Cipher.DECRYPT_MODE, data, AES_KEY_PLACEHOLDER);
    }

    /**
     * 报文摘要：MD5(数据 + 内置密钥)，16字节
     */
    public byte[] emd5WithoutKey(byte[] data) {
        byte[] key = MD5_KEY_PLACEHOLDER.getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[data.length + key.length];
        System.arraycopy(data, 0, all, 0, data.length);
        System.arraycopy(key, 0, all, data.length, key.length);
        return digest("MD5", all);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            // Wrapped as unchecked because MD5 and SHA-1 are required of every standard Java
            // platform.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] aes(int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // MD5 always yields 16 bytes, so the cipher runs AES-128 whatever the key string's
            // length.
            cipher.init(mode, new SecretKeySpec(digest("MD5", key.getBytes(StandardCharsets.UTF_8)), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.e(TAG, "aes failed : " + e);
            return null;
        }
    }
}
