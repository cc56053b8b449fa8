package com.branoro.ai.b2b.utility;

import java.util.Locale;

public class Util {

    private Util() {
    }

    /**
     * App type as the cloud writes it: 0xAC gives "0xAC".
     */
    public static String intToAppType(int appType) {
        return String.format(Locale.US, "0x%02X", appType & 0xFF);
    }

    /**
     * "0xac" gives (byte) 0xAC. Characters 2 and 3 are read as hex, so at least 4 are needed.
     */
    public static byte StringToByte(String str) {
        return (byte) Integer.parseInt(str.substring(2, 4), 16);
    }
}
