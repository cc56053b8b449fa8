/*
 * Checks scanned QR code text against fixed length and content rules and extracts a network SSID
 * from it. Every check first goes through getQRCodeWithoutMode, which drops one trailing "&mode=1"
 * and lowercases the rest, so all later matching works on lowercase text.
 */
package com.branoro.ai.b2b.models;

import com.branoro.ai.b2b.utility.HelperLog;

public class QRCodeManager {
    private static final String MODE = "&mode=1";
    private static final String TAG = "QRCodeManager";

    /**
     * 检测二维码是否有效
     */
    public boolean checkValid(String code) {
        // Null or empty text is rejected and logged before any parsing.
        if (code == null || code.equals("")) {
            HelperLog.d(TAG, "check valid failed : QRCode is null");
            return false;
        }
        return isQRCodeValid(code);
    }

    private boolean isQRCodeValid(String code){
        boolean isMatchQRCode = false;
        if (code != null){
            String codeWithoutMode = getQRCodeWithoutMode(code);
            // Only lengths 22, 64, 69, 70, 106 or 109 after stripping can pass.
            if(codeWithoutMode != null && (codeWithoutMode.length() == 22 || codeWithoutMode.length() == 106
                    || codeWithoutMode.length() == 64 || codeWithoutMode.length() == 109 || codeWithoutMode.length() == 70
                    || codeWithoutMode.length() == 69)){
                // Text containing "http:" must also contain "cd=" or "id=info"; text without it
                // passes only at length 22, so a 64-character code without "http:" fails.
                if(codeWithoutMode.contains("http:")) {
                    isMatchQRCode = codeWithoutMode.contains("cd=") || codeWithoutMode.contains("id=info");
                } else
                    isMatchQRCode = (codeWithoutMode.length() == 22);
            }
        }

        return isMatchQRCode;
    }

    /**
     * 检测是否是京东二维码
     */
    public boolean isJDQRCode(String code) {
        String codeWithoutMode = getQRCodeWithoutMode(code);
        // Needs more than 31 characters and the fixed download address prefix, compared on the
        // lowercased text.
        return (codeWithoutMode != null && codeWithoutMode.length() > 31 &&
                codeWithoutMode.startsWith("http://smart.jd.com/download?d="));
    }
    /**
     * 获取设备SSID
     */
    public String getSSID(String code) {
        String ssid = "";
        String codeWithoutMode = getQRCodeWithoutMode(code);
        // Lengths 22, 64, 69 and 70 give a fixed prefix plus the last four characters, so a code
        // ending in "ab12" yields that prefix plus "ab12"; lengths 106 and 109 give the last
        // thirteen characters; any other length gives "".
        if (codeWithoutMode.length() == 22 || codeWithoutMode.length() == 64
                || codeWithoutMode.length() == 70 || codeWithoutMode.length() == 69) {
            ssid = "midea_ac_" + codeWithoutMode.substring(codeWithoutMode.length() - 4, codeWithoutMode.length());
        } else if (codeWithoutMode.length() == 106 || codeWithoutMode.length() == 109) {
            ssid = codeWithoutMode.substring(codeWithoutMode.length() - 13, codeWithoutMode.length());
        }
        return ssid;
    }


    public String getQRCodeWithoutMode(String code) {
        // The suffix check is case-sensitive because lowercasing comes after it, and only one
        // trailing suffix is removed; code must be non-null.
        code = code.endsWith(MODE) ? code.substring(0, code.length() - MODE.length()) : code;
        return code.toLowerCase();
    }
}
