/*
 * Encrypts UTF-8 text to a hex string and decrypts such hex back to text, deriving the key from
 * the key text the same way in both directions, so decode undoes encode only with the same key
 * text.
 */
package com.branoro.ai.b2b.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) with the cipher text as lower-case hex. The key is the MD5 of the
 * key text, as the SDK's Util.encodeAES128 takes it. Failures give null instead of an exception.
 */
public class AES128Coder {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AES128Coder() {
    }

    public static String encode(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                // Each byte becomes two hex digits, high nibble first; the mask drops the sign
                // bits, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decode(String data, String key) {
        // An odd length cannot be whole hex pairs, so it is rejected before parsing; non-hex
        // characters make parseInt throw and also end in null.
        if (data == null || key == null || data.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] in = new byte[data.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        // MD5 always yields 16 bytes, the 128-bit AES key size, whatever the key text's length.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
