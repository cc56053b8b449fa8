/*
 * Hashes a clear-text password with SHA256Encoder and lowercases the result using the default
 * locale.
 */
package com.branoro.ai.b2b.utilitys;

import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.SHA256Encoder;

import java.util.Locale;

public class PswEncode {
    private static final String TAG = "LoginEncode";
    public static String encodePsw(String cleartext){
        HelperLog.i(TAG, "getLoginKey");
        String sha256 = SHA256Encoder.encode(cleartext);
        return sha256.toLowerCase(Locale.getDefault());
    }

}
