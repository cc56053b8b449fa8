/*
 * Makes a random id by hashing 256 SecureRandom bytes with MD5.
 */
package com.evtetec.hrp2p;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class IdGenerator {

    public static String generateId()
    {
        String id;
        byte[] salt = new byte[256];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        try {
            MessageDigest bytes = MessageDigest.getInstance("MD5");
            bytes.update(salt);
            // The 16-byte digest encodes to 22 URL-safe characters, and 12 are kept, giving 14
            // characters with the prefix. The fallback appends a random float instead.
            id = "HR" + Base64.encodeToString(bytes.digest(), Base64.URL_SAFE|Base64.NO_PADDING).substring(0,12);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            id = "HR" + random.nextFloat();
        }
        return id;
    }
}
