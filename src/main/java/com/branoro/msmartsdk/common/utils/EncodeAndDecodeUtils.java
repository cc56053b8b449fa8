package com.branoro.msmartsdk.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要与加解密。文本结果为小写十六进制；AES 为 AES/ECB/PKCS5Padding，密钥取密钥文本的 MD5（16 字节）。
 * 局域网消息体（*WithoutKey）使用的密钥不在本工程中，以占位常量代替。
 */
public class EncodeAndDecodeUtils {
    private static final String TAG = "EncodeAndDecodeUtils";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    // 局域网消息体加密及摘要的密钥（占位）
    private static final String LAN_KEY_PLACEHOLDER = "AES_KEY_PLACEHOLDER";

    private static final EncodeAndDecodeUtils INSTANCE = new EncodeAndDecodeUtils();

    private EncodeAndDecodeUtils() {
    }

    public static EncodeAndDecodeUtils getInstance() {
        return INSTANCE;
    }

    public String encodeMD5(String data) {
        return data == null ? null : toHex(digest("MD5", data.getBytes(UTF_8)));
    }

    public String encodeSHA(String data) {
        return data == null ? null : toHex(digest("SHA-256", data.getBytes(UTF_8)));
    }

    public String encodeAES(String data, String key) {
        return eaesWithKey(data, key);
    }

    public String eaesWithKey(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        byte[] result = aes(Cipher.ENCRYPT_MODE, data.getBytes(UTF_8), key);
        return result == null ? null : toHex(result);
    }

    public String daesWithKey(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        byte[] result = aes(Cipher.DECRYPT_MODE, fromHex(data), key);
        return result == null ? null : new String(result, UTF_8);
    }

    public byte[] eaes32WithoutKey(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, data, LAN_KEY_PLACEHOLDER);
    }

    public byte[] daes32WithoutKey(byte[] data) {
        return aes(Cipher.DECRYPT_MODE, data, LAN_KEY_PLACEHOLDER);
    }

    /**
     * @return MD5（数据 + 密钥），16 字节
     */
    public byte[] emd5WithoutKey(byte[] data) {
        byte[] key = LAN_KEY_PLACEHOLDER.getBytes(UTF_8);
        byte[] all = Arrays.copyOf(data, data.length + key.length);
        System.arraycopy(key, 0, all, data.length, key.length);
        return digest("MD5", all);
    }

    private byte[] aes(int mode, byte[] data, String key) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(digest("MD5", key.getBytes(UTF_8)), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.e(TAG, "aes failed : " + e.getMessage());
            return null;
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
