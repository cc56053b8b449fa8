/*
 * Static helpers for date formatting and parsing, a package permission check, hex conversion of
 * byte arrays, storing serialized objects as hex strings in SharedPreferences, and regex matching.
 * Writing goes serializableObjToHexString then bytesToHexString; reading goes hexStringToBytes
 * then hexStringToSerlizableObj, and serializeCloneObj runs both to get a copy through
 * serialization.
 */
package com.branoro.msmartssk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class Util {
    /**
     * A character's index in this string is its digit value, which charToByte relies on.
     */
    private static final String HEX_UC = "0123456789ABCDEF";
    private static final String HEX_LC = "0123456789abcdef";

    // 获取当天指定时分秒的时间字符串
    public static String getCurrentSystemTimeStr(int hours, int minutes, int seconds) {
        Date date = new Date(System.currentTimeMillis());
        // Replaces only the time of the current local date, so (8, 30, 0) yields today's date
        // followed by /08:30:00.
        date.setHours(hours);
        date.setMinutes(minutes);
        date.setSeconds(seconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
        return dateFormat.format(date);
    }

    // 将日期字符串转为date
    public static Date getDateFromString(String dateStr, String pattern) {
        Date date;
        SimpleDateFormat sdf;
        // A null, empty or blank pattern falls back to the default date format.
        if (pattern != null && pattern.trim().length() > 0) {
            sdf = new SimpleDateFormat(pattern);
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
        }
        try {
            date = sdf.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    // 判断权限是否允许指定权限：executor:执行的组件，permission:申请的权限
    public static boolean isPermissionGranted(Context executor, String permission, String packageName) {
        // Any null or empty argument gives false; the permission is checked for the named package,
        // not for the executor's own.
        return executor != null && permission != null && !permission.isEmpty() && packageName != null && !packageName.isEmpty() && executor.getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 将字节数组转换为16进制字符串
     *
     * @param bytes 字节数组
     * @return 16进制字符串
     */
    public static String bytesToHexString(byte[] bytes, String spaceStr) {
        StringBuilder ret = new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if (bytes == null || bytes.length <= 0) return null;
        for (int i = 0; i < bytes.length; i++) {
            String append = Integer.toHexString(0xFF & bytes[i]);
            // Pads single digits, so 0x0A becomes "0a"; output digits are lowercase.
            if (append.length() < 2) ret.append(0);
            ret.append(append + spaceStr);
        }
        // Drops the last character when spaceStr is not empty, so {0x01, 0xAB} with " " gives "01
        // ab".
        if (ret.length() > 1 && !spaceStr.equals(""))
            ret.deleteCharAt(ret.length() - 1);
        return ret.toString();
    }

    /**
     * 将十六进制字符串转为字节数组<br>
     * 当十六进制字符串为null或者空("")时，返回null
     *
     * @param hexStr 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexStringToBytes(String hexStr) {
        if (hexStr == null || hexStr.equals("")) {
            return null;
        }
        // Uppercasing lets both cases resolve through HEX_UC.
        hexStr = hexStr.toUpperCase();
        // A trailing odd character is ignored, so "ABC" yields the single byte 0xAB.
        int len = hexStr.length() / 2;
        char[] hexChars = hexStr.toCharArray();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return bytes;
    }

    /**
     * 将两位或四位十六进制字符串转为字节
     *
     * @param hexStr 两位或四位十六进制字符串
     * @return 字节
     */
    public static byte hexStringToByte(String hexStr) {
        byte byteData = 0;
        // Four-character input uses only its last two characters, so "0x1F" gives 0x1F; any other
        // length returns 0.
        if (hexStr != null && (hexStr.length() == 4 || hexStr.length() == 2)) {
            if (hexStr.length() == 4) {
                byteData = hexStringToBytes(hexStr.substring(2))[0];
            } else if (hexStr.length() == 2) {
                byteData = hexStringToBytes(hexStr)[0];
            }
        }
        return byteData;
    }

    private static byte charToByte(char c) {
        return (byte) HEX_UC.indexOf(c);
    }

    // 将序列化对象写入到SharePrefence中
    public static boolean saveObject(Context context, String name, String key, Object obj) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously and reports whether the write succeeded.
        editor.putString(key, serializableObjToHexString(obj));
        return editor.commit();
    }

    // 从SharedPrefence中读取序列化对象
    public static Object readObject(Context context, String name, String key) {
        Object obj = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key returns null without deserializing.
        if (sharedPreferences.contains(key)) {
            obj = hexStringToSerlizableObj(sharedPreferences.getString(key, ""));
        }
        return obj;
    }

    /**
     * 将指定对象序列化为十六进制字符串<br>
     * 序列化失败时返回null
     *
     * @param obj 希望序列化的对象
     * @return 对象的十六进制字符串
     */
    public static String serializableObjToHexString(Object obj) {
        String str = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // A non-Serializable object throws an IOException here, which is caught and leaves the
            // result null.
            oos.writeObject(obj);
            oos.flush();
            byte[] bytes = bos.toByteArray();
            // No separator, because hexStringToBytes reads the digits as contiguous pairs.
            str = bytesToHexString(bytes, "");
            oos.close();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    // 从十六进制数据中反序列化对象
    public static Object hexStringToSerlizableObj(String hexStr) {
        Object obj = null;
        // Null or empty input, and any read or class-lookup failure, return null.
        if (hexStr != null && !hexStr.isEmpty()) {
            byte[] bytes = hexStringToBytes(hexStr);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bis);
                obj = ois.readObject();
                ois.close();
                bis.close();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 序列化一个对象
     *
     * @param obj 要被序列化的对象
     * @return 与被序列化的对象全新的副本
     */
    public static Object serializeCloneObj(Object obj) {
        // Returns null when either serialization or deserialization fails.
        String hexStr = serializableObjToHexString(obj);
        return hexStringToSerlizableObj(hexStr);
    }

    // midea_XX_XXXX
    public static final String MIDEA_DEVICE_SSID_PATTERN = "midea_[0-9A-Fa-f]{2}_[0-9a-zA-Z^oO^Ii]{4}";
    // 中文或英文字母或数字
    public static final String CHINESE_ENGLISH_NUMBER_PATTERN = "[A-Za-z0-9\u4E00-\u9FA5]+";
    // 中文数字
    public static final String CHINESE_NUMBER_PATTER = "(([一二两三四五六七八九]百)?(([零一二两三四五六七八九]十)|([零一二两三四五六七八九十]))?([零一二两三四五六七八九])?)";
    // 英文或数字
    public static final String ENGLISH_NUMBER_PATTERN = "[A-Za-z0-9]+";
    // 六位数字验证码
    public static final String VERIFY_NUMBER_PATTERN = "\\d{6}";
    // 整数
    public static final String INTEGER_NUMBER_PATTERN = "-?\\d+";
    // 小数或整数
    public static final String INTERGER_FLOAT_NUMBER_PATTERN = "^[+-]?([0-9]*\\.?[0-9]+|[0-9]+\\.?[0-9]*)([eE][+-]?[0-9]+)?$";
    // 192.168.xx.xx
    public static final String IPV4_STR_PATTERN = "192\\.168\\.\\d+\\.\\d+";
    // Email
    public static final String EMAIL_FORMAT_PATTERN = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    // 手机号
    public static final String MOBILE_NUMBER_PATTERN = "^[1][3-8]\\d{9}";

    public static final String MIDEA = "midea_";

    /**
     * Optional group of exactly four letters or digits, so it also matches nothing.
     */
    public static final String MIDEA_SUFFIX = "([a-zA-Z0-9]{4})?";

    /**
     * 执行正则匹配
     *
     * @param regexStr  匹配规则字符串
     * @param originStr 原始子串
     * @return 是否能够与匹配规则字符串匹配
     */
    public static boolean match(String regexStr, String originStr) {
        // matches() requires the whole string to fit, so unanchored patterns still cannot match
        // just a substring.
        return Pattern.compile(regexStr).matcher(originStr).matches();
    }
}
