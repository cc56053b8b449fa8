/*
 * Stateless helpers for Wi-Fi devices that are identified by QR codes and SSIDs: they parse a
 * scanned QR string into an SSID, a hex device type and a serial number, recognise device SSIDs,
 * pick the strongest scan result and ping a host. Many helpers convert between hex strings, byte
 * arrays and int, long or short values. The multi-byte conversions store the lowest byte first, so
 * intToBytes pairs with bytesToInt, longToBytes with bytesToLong and shortToByte with byteToShort.
 * The device-id helpers build a 12-char id from an SN hash and the SSID's type digits, then
 * classify ids as initial, temporary or formal.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.branoro.ai.b2b.utility.HelperLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Utils {

    private static final String TAG = "Utils";

    public static final String MIDEA = "midea";

    /**
     * 美的wifi默认密码
     */
    public static final String DEFAULT_MIDEA_PASSWORD = "12345678";

    /**
     * 默认的二维码示例
     */
    public static final String DEFAULT_QR_CODE = "http://www.qrcode.example/midea_XX/index.html?cd=1234567890123456789012345678901234567890&SSID=midea_XX_YYYY";

    /**
     * Returns the argument unchanged so the check can be used inline; a null argument throws
     * IllegalArgumentException with a message that starts with name.
     */
    public static <T> T notNull(T argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " should not be null!");
        }
        return argument;
    }

    /**
     * 十六进制字符串转为字节数组
     *
     * @param hexString 输入的十六进制字符串
     * @return 对应的字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Each pair of characters becomes one byte, so "0aFF" gives {0x0a, -1}; an odd trailing
        // character is ignored, and a non-hex pair throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = Integer.valueOf(hexString.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return bytes;
    }

    /* 十六进制字符串转字节字符串 */
    public static String hexStringToByteString(String hexString) {
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            // The & 0xFF leaves the byte value unchanged; the bytes are then decoded with the
            // platform default charset.
            bytes[i] = (byte) (Integer.valueOf(hexString.substring(i * 2, i * 2 + 2), 16).byteValue() & 0xFF);
        }
        return new String(bytes);
    }

    public static String covertScanResultToString(ScanResult scanResult) {
        return null == scanResult ? "null\n" :
                ("SSID = " + scanResult.SSID + " | " +
                        "BSSID = " + scanResult.BSSID + " | " +
                        "capabilities = " + scanResult.capabilities + " | " +
                        "level = " + scanResult.level + "\n");
    }

    public static int calculateWifiSignalLevel(ScanResult scanResult) {
        // A null result gives 0 and a level of Integer.MAX_VALUE gives -1; otherwise WifiManager
        // buckets the RSSI into 4 levels, 0 to 3.
        return null == scanResult ? 0 : (scanResult.level == Integer.MAX_VALUE) ? -1 :
                WifiManager.calculateSignalLevel(scanResult.level, 4);
    }

    /**
     * The suffix is matched case-insensitively; its presence marks an MSC code in
     * isMSCDeviceFromQRCode, and it is stripped before any length-based parsing.
     */
    private static final String MODE = "&mode=1";

    /**
     * 去掉二维码末尾的"&mode=1"
     */
    private static String getQRCodeWithoutMode(String qrCode) {
        // Lowercases only for the test, then cuts exactly MODE.length() characters from the
        // original string, so "&MODE=1" is removed as well.
        return qrCode.toLowerCase().endsWith(MODE) ? qrCode.substring(0, qrCode.length() - MODE.length()) : qrCode;
    }

    /**
     * 从二维码提取SSID<br>
     * 规则:<br>
     * 二维码长度有6种,22/64/70/69/106/109<br>
     * 22/64/70/69长度:取最后4位字符串,SSID前缀为"midea_ac_"<br>
     * 106/109长度:取最后13位字符串作为SSID<br>
     * 其他长度返回空字符串
     */
    public static String getSSIDFromQRCode(String qrCodeVal) {
        String qrCode = getQRCodeWithoutMode(qrCodeVal);
        // Lengths are measured after the mode suffix is removed; a 109-char code, for example,
        // yields its last 13 characters, which is the SSID shape that isMideaDevice accepts.
        if (qrCode.length() == 22 || qrCode.length() == 64 || qrCode.length() == 70 || qrCode.length() == 69) {
            return "midea_ac_" + qrCode.substring(qrCode.length() - 4, qrCode.length());
        } else if (qrCode.length() == 106 || qrCode.length() == 109) {
            return qrCode.substring(qrCode.length() - 13, qrCode.length());
        }
        return "";
    }

    /**
     * 从二维码获取设备类型<br>
     * 二维码长度有6种,22/64/70/69/106/109<br>
     * 22/64/70/69长度:DeviceType取值为0xac<br>
     * 106/109长度:取倒数第7,6字符生成DeviceType<br>
     * 其他长度返回空字符串
     */
    public static String getDeviceTypeFromQRCode(String qrCodeVal) {
        String qrCode = getQRCodeWithoutMode(qrCodeVal);
        if (qrCode.length() == 22 || qrCode.length() == 64 || qrCode.length() == 70 || qrCode.length() == 69) {
            return "0xac";
        } else if (qrCode.length() == 106 || qrCode.length() == 109) {
            // The two characters sit 7 and 6 from the end, which are positions 6 and 7 of the
            // trailing 13-char SSID, the same hex digits that getDeviceTypeFromSSID reads.
            return "0x" + qrCode.substring(qrCode.length() - 7, qrCode.length() - 5);
        }
        return "";
    }

    /**
     * 是否为MSC设备
     *
     * @return true:MSC;否则false
     */
    public static boolean isMSCDeviceFromQRCode(String qrCodeValue) {
        // Tests the raw value before any stripping, looking for the case-insensitive mode suffix.
        return qrCodeValue.toLowerCase().endsWith(MODE);
    }

    public static String getSSIDFromWifiInfo(WifiInfo wifiInfo) {
        if (null == wifiInfo) {
            return null;
        }
        String ssid = wifiInfo.getSSID();
        // API 17版本后和SDK 16以前,SSID返回值的引号不相同
        return Build.VERSION.SDK_INT >= 17 && ssid.startsWith("\"") && ssid.endsWith("\"") ?
                ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /**
     * 是否是13位的美的设备SSID：以"midea_XX_YYYY" 命名，其中“XX”是十六进制的设备类型。
     *
     * @param param 待检测的SSID
     * @return 根据长度和格式，判断是否符合格式
     */
    public static boolean isMideaDevice(String param) {
        // Accepts exactly 13 characters: 0 to 4 are the MIDEA prefix (case-sensitive), 5 and 8 are
        // '_', 6 and 7 are hex digits in either case, and 9 to 12 are not checked; null gives
        // false.
        return null != param && param.length() == 13 && param.charAt(5) == '_' && param.charAt(8) == '_'
                && param.startsWith(MIDEA) && ((param.charAt(6) >= '0' && param.charAt(6) <= '9')
                || (param.charAt(6) >= 'A' && param.charAt(6) <= 'F') || (param.charAt(6) >= 'a' && param.charAt(6) <= 'f'))
                && ((param.charAt(7) >= '0' && param.charAt(7) <= '9')
                || (param.charAt(7) >= 'A' && param.charAt(7) <= 'F') || (param.charAt(7) >= 'a' && param.charAt(7) <= 'f'));
    }

    public static ScanResult getMaxLevel(List<ScanResult> scanResults) {
        if (null == scanResults || 0 == scanResults.size()) return null;
        // Starts from the first element and replaces it only on a strictly higher level, so ties
        // keep the earliest result.
        ScanResult result = scanResults.get(0);
        for (ScanResult scanResult : scanResults) {
            if (scanResult.level > result.level)
                result = scanResult;
        }
        return result;
    }

    public static boolean ping(String hostIp, int timeOut) {
        boolean status = false;
        HelperLog.d(TAG, "ping host timeout:" + hostIp + timeOut);
        long s = System.currentTimeMillis();

        Process p = null;
        try {
            // Sends one packet, with -w as the deadline in seconds; waitFor blocks until the ping
            // process exits, and exit code 0 means a reply came back.
            p = Runtime.getRuntime().exec(
                    new String[]{"ping", "-c", "1", "-w", String.valueOf(timeOut), hostIp});
            int exitValue = p.waitFor();
            status = (exitValue == 0) ? true : false;
            HelperLog.d(TAG, "ping  host status:" + hostIp + exitValue);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            if (p != null) {
                // Frees the child process whether or not waitFor completed.
                p.destroy();
            }
        }

        s = System.currentTimeMillis() - s;
        // Logs 1 when the elapsed milliseconds reached the timeout (timeOut seconds times 1000),
        // and 0 otherwise.
        HelperLog.d(TAG, "ping  " + (s >= timeOut * 1000 ? 1 : 0) + "  host time:" + hostIp + s);

        return status;
    }

    public static String byteToHexString(byte src) {
        StringBuilder stringBuilder = new StringBuilder("");

        // Masking with 0xFF treats the byte as unsigned, so -1 prints as "ff", and 5 is
        // zero-padded to "05".
        int v = src & 0xFF;
        String hv = Integer.toHexString(v);
        if (hv.length() < 2) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hv);
        return stringBuilder.toString();
    }

    /**
     * 检测是否为中文
     */
    public static boolean checkChineseLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = config.locale;
        String nowLanguage = locale.getLanguage();
        // Any language whose code does not start with "en" returns true, so a French locale also
        // gives true.
        return !nowLanguage.startsWith("en");
    }

    /**
     * 字节数组转为十六进制字符串
     *
     * @param src 字节数组
     * @return 对应的十六进制字符串
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static String bytesToHexString(byte[] src, String split) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            // The separator follows every byte, including the last, so {1, 2} with ":" gives
            // "01:02:".
            stringBuilder.append(hv + split);
        }
        return stringBuilder.toString();
    }

    public static String bytesToSpaceHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            // Like the split variant, this leaves a trailing space after the last byte.
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    /*函数说明：  int转成byte数组的方法
     * 参数:  intValue: 32位int型数据
     */
    public static byte[] intToBytes(int intValue) {
        int temp = intValue;
        byte[] b = new byte[4];

        for (int i = 0; i < b.length; i++) {
            // Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
            b[i] = Integer.valueOf(temp & 0xff).byteValue();//   将最低位保存在b[0]中
            temp = temp >> 8;//   向右移8位
        }

        return b;
    }

    /*函数说明：  byte数组转换为int
     * 参数:  snValue: 最多4个字节的数组,低位在前
     */
    public static int bytesToInt(byte[] snValue) {
        if (snValue == null) return 0;
        int result = 0;
        int per[] = new int[4];

        int i = 0;
        // Only the first 4 bytes are read, and a shorter array leaves the high bytes 0, so {0x34,
        // 0x12} gives 0x1234; the result is negative when byte 3 is 0x80 or above.
        for (i = 0; i < snValue.length && i < per.length; i++) {
            per[i] = (snValue[i] & 0xFF);
        }

        for (i = 0; i < per.length; i++) {
            result = result | (per[i] << 8 * i);
        }

        return result;

    }

    /* char转换成byte */
    public static byte charToByte(char c) {
        // Returns the index in the uppercase digit table, so 'B' gives 11, while lowercase letters
        // and non-hex characters give -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static byte getDeviceTypeFromSSID(String ssid) {
        byte deviceType;

        if (ssid != null && ssid.length() > 7) {
            // SSID characters 6 and 7 are parsed as one hex byte, so "1a" gives 26; an SSID of 7
            // or fewer characters gives -1, and non-hex characters there throw
            // NumberFormatException.
            deviceType = hexStringToBytes(ssid.substring(6, 8))[0];
        } else {
            deviceType = -1;
        }

        return deviceType;
    }

    public static String getDeviceType(byte deviceType) {
        // Produces a lowercase two-digit form, so 26 gives "0x1a".
        return "0x" + byteToHexString(deviceType);
    }

    public static byte getDeviceType(String device) {
        byte deviceType;

        if (device != null && device.length() > 7) {
            // Same parsing as getDeviceTypeFromSSID, applied to any string of at least 8
            // characters.
            deviceType = hexStringToBytes(device.substring(6, 8))[0];
        } else {
            deviceType = -1;
        }

        return deviceType;
    }

    /**
     * 生成临时设备ID：SN哈希值的十六进制 + SSID中的设备类型 + "ff"，
     * 参数不合法时返回初始ID "000000000000"
     */
    public static String getDeviceId(String ssid, String sn) {
        StringBuilder deviceId = new StringBuilder("");
        if (ssid != null && ssid.length() == 13 && sn != null) {
            // The SN hash is added as 4 little-endian bytes (8 hex chars), then the SSID's two
            // type characters, then "ff", for 12 characters in all; an ssid that is not exactly 13
            // long, or a null sn, gives the all-zero initial id.
            deviceId.append(bytesToHexString(intToBytes(sn.hashCode())));
            deviceId.append(ssid.substring(6, 8));
            deviceId.append("ff");
        } else {
            deviceId.append("000000000000");
        }
        return deviceId.toString();
    }

    public static boolean isInitialDeviceId(String deviceId) {
        // Compares against the id that getDeviceId builds for null arguments, so the two methods
        // must change together.
        return deviceId.length() == 12 && getDeviceId(null, null).equals(deviceId);
    }

    public static boolean isTemporaryDeviceId(String deviceId) {
        // The match is case-sensitive, so an id ending in "FF" is not temporary and counts as
        // formal.
        return deviceId.length() == 12 && deviceId.substring(10, 12).equals("ff");
    }

    public static boolean isFormalDeviceId(String deviceId) {
        // Formal means any other 12-char id; an id of any other length belongs to none of the
        // three kinds.
        return deviceId.length() == 12 && !isInitialDeviceId(deviceId) && !isTemporaryDeviceId(deviceId);
    }

    public static boolean isHexWepKey(String wepKey) {
        int len = wepKey.length();
        // Only lengths 10, 26 and 58 pass; the characters themselves are not checked for hex
        // digits.
        return len == 10 || len == 26 || len == 58;
    }

    /**
     * 从二维码提取SN：URL形式时取"cd="参数的值，或含"id=info"时取最后22位
     */
    public static String getSNFromQRCode(String scanCode) {
        String sn = getQRCodeWithoutMode(scanCode);
        try {
            if (sn.toLowerCase().contains("http:")) {
                if (sn.contains("cd=")) {
                    // Takes the text after the first "cd=" and cuts it at the next "&", so
                    // "...?cd=ABC&SSID=x" gives "ABC".
                    String[] codeParts = sn.split("cd=");
                    if (codeParts.length > 1) {
                        String snTemp = codeParts[1];
                        String[] snParts = snTemp.split("&");
                        if (snParts.length > 1) {
                            sn = snParts[0];
                        } else {
                            sn = snTemp;
                        }
                    }
                } else if (sn.contains("id=info")) {
                    // Takes the last 22 characters; on a shorter string the substring throws, and
                    // the catch returns the mode-stripped code unchanged, which is also what any
                    // code without "http:" gets.
                    sn = sn.substring(sn.length() - 22, sn.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sn;
    }

    private static final String HEX_UC = "0123456789ABCDEF";
    private static final String HEX_LC = "0123456789abcdef";

    public static String byteToUcHexString(byte source) {
        StringBuffer stringBuffer = new StringBuffer();
        // The shift is followed by a 0x0F mask so sign bits never reach the index, so (byte)0xAB
        // gives "AB".
        stringBuffer.append(HEX_UC.charAt((source >> 4) & 0x0F)).append(HEX_UC.charAt((source) & 0x0F));
        return stringBuffer.toString();
    }

    public static String byteToLcHexString(byte source) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(HEX_LC.charAt((source >> 4) & 0x0F)).append(HEX_LC.charAt((source) & 0x0F));
        return stringBuffer.toString();
    }

    public static String bytesToUcHexString(byte[] bytes) {
        String result = null;
        if (bytes != null) {
            // Null input gives null, but an empty array gives "", unlike bytesToHexString.
            StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                stringBuffer.append(byteToUcHexString(bytes[i]));
            }
            result = stringBuffer.toString();
        }
        return result;
    }

    public static String bytesToLcHexString(byte[] bytes) {
        String result = null;
        if (bytes != null) {
            StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                stringBuffer.append(byteToLcHexString(bytes[i]));
            }
            result = stringBuffer.toString();
        }
        return result;
    }

    /**
     * 生成0~0xFFFF之间的随机数的十六进制字符串
     *
     * @return
     */
    public static String getRandomNumber() {
        Random random = new Random();
        // The value ranges from 0 to 0xFFFF and is not zero-padded, so the result is 1 to 4
        // lowercase hex characters.
        int num = random.nextInt(0x10000);
        return Integer.toHexString(num);
    }

    public static byte[] longToBytes(long number) {
        long temp = number;
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            // Stops once the remaining value is zero, so 0x0100 gives {0x00, 0x01} and 0 gives an
            // empty array; a negative number shifts in sign bits, never reaches zero and keeps all
            // 8 bytes.
            if (temp == 0L) {
                byte[] bb = new byte[i];
                System.arraycopy(b, 0, bb, 0, bb.length);
                return bb;
            }
            b[i] = Long.valueOf(temp & 0xFF).byteValue();// 将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    /**
     * byte[]转换为long
     *
     * @param snValue
     * @return
     */
    public static long bytesToLong(byte[] snValue) {
        if (snValue == null) return 0;
        long result = 0L;
        long[] per = new long[8];

        int i = 0;
        for (i = 0; i < snValue.length && i < per.length; i++) {
            per[i] = (snValue[i] & 0xFF);
        }

        for (i = 0; i < per.length; i++) {
            // Little-endian like bytesToInt, but over up to 8 bytes; bytes past the eighth are
            // ignored.
            result = result | (per[i] << 8 * i);
        }

        return result;
    }

    /**
     * int转为byte数组
     *
     * @param intValue 32位的int数据
     * @return byte数组
     */
    public static byte[] intToByte(int intValue) {
        int temp = intValue;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            // Same little-endian layout as intToBytes.
            b[i] = Integer.valueOf(temp & 0xff).byteValue();// 将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    /**
     * 将short数据转为byte数组
     *
     * @param intValue 16位int型数据
     * @return byte数组
     */
    public static byte[] shortToByte(short intValue) {
        int temp = intValue;
        byte[] b = new byte[2];

        for (int i = 0; i < b.length; i++) {
            // Low byte first: 0x1234 gives {0x34, 0x12}, which byteToShort turns back into 0x1234.
            b[i] = Integer.valueOf(temp & 0xff).byteValue();
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    /**
     * 将byte数组转为short数据
     *
     * @param byteArray 字节数组
     * @return short类型数据
     */
    public static short byteToShort(byte[] byteArray) {
        // Needs at least 2 bytes and reads index 0 as the low byte.
        short number1 = (short) (byteArray[0] & 0xff);
        short number2 = (short) (byteArray[1] & 0xff);
        number2 = (short) (number2 << 8);
        return (short) (number1 | number2);
    }

    public static String timeFormat(int timeInt) {
        StringBuilder time = new StringBuilder();
        // Splits a minute count into hours and minutes and pads each to two digits, so 75 gives
        // "01:15"; Math.abs drops the sign, so -75 gives the same.
        String hString = String.valueOf((short) Math.abs(timeInt / 60));
        String mString = String.valueOf((short) Math.abs(timeInt % 60));
        if (hString.length() < 2) {
            time.append("0");
            time.append(hString);
        } else {
            time.append(hString);
        }
        time.append(":");
        if (mString.length() < 2) {
            time.append("0");
            time.append(mString);
        } else {
            time.append(mString);
        }
        return time.toString();
    }

    /**
     * 十六进制转换为无符号的long
     *
     * @param hexStr
     * @return
     */
    public static String hexToDecString(String hexStr) {
        byte[] b_bytes = Utils.hexStringToBytes(hexStr);
        long unSign_value = Utils.bytesToLong(b_bytes);
        // The hex string is read lowest byte first, so "ff00" gives 255 and "00ff" gives 65280.
        return unSign_value + "";
    }

    public static String decToHexString(String decStr) {
        long nValue = Long.parseLong(decStr);
        // The output is little-endian with high zero bytes trimmed, so "256" gives "0001"; "0"
        // gives an empty array and therefore null.
        byte[] bytes = Utils.longToBytes(nValue);
        return Utils.bytesToHexString(bytes);
    }

    public static byte[] decStringToBytes(String decString) {

        if (decString == null) return null;
        byte[] bytes;
        String[] szDec = decString.split(",");
        bytes = new byte[szDec.length];
        for (int nIndex = 0; nIndex < szDec.length; nIndex++) {

            try {
                // Each comma-separated decimal is narrowed to a byte, so "255" gives -1; an entry
                // that fails to parse is logged and left as 0, which keeps the array length equal
                // to the number of entries.
                int value = Integer.parseInt(szDec[nIndex]);
                bytes[nIndex] = (byte) value;
            } catch (Exception e) {
                HelperLog.i("decStringToBytes", e.getMessage());
            }

        }
        return bytes;
    }

    public static String bytesToDecString(byte[] bytes) {
        String szBytes = "";
        for (int nIndex = 0; nIndex < bytes.length; nIndex++) {
            // Bytes are written as signed values, so the bytes from decStringToBytes("255") read
            // back as "-1".
            szBytes += bytes[nIndex];
            if (nIndex != (bytes.length - 1)) {
                szBytes += ",";
            }

        }
        return szBytes;
    }

    public static byte[] combine(byte[] first, byte[] second) {
        byte[] total = null;
        if (first == null || second == null) {
            // When one side is null, the other array itself is returned, not a copy.
            total = first == null ? second : first;    // 如果任意一个是null，则返回另外一个，都为null，则返回null
        } else {
            total = new byte[first.length + second.length];
            System.arraycopy(first, 0, total, 0, first.length);
            System.arraycopy(second, 0, total, first.length, second.length);
        }

        return total;
    }

    /**
     * 取字符串第3、4位的十六进制字符作为设备类型
     *
     * @param str 形如"0xXX"的十六进制字符串
     * @return 设备类型
     */
    public static byte StringToByte(String str) {
        // Parses characters 2 and 3 as hex, so "0x1a" gives 26; the string needs at least 4
        // characters.
        int tempStr = Integer.parseInt(str.substring(2, 4), 16);
        byte devType = (byte) tempStr;
        return devType;
    }

    public static boolean isASCII(String str) {
        boolean ret = true;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only characters 33 to 126 pass, so a space fails, and an empty string returns true.
            if (c < 33 || c > 126) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    public static boolean isRaise6AndroidSystem() {
        // 是否为Android 6.0及以上系统
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
