/*
 * Static format checks for phone numbers, email addresses and passwords; null or empty input is
 * always rejected.
 */
package com.branoro.msmartsdk.common.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 账号格式校验（手机号、邮箱的规则与 msmartssk Util 中的相同，密码长度与登录、注册界面一致：6 至 16 位）
 */
public class RegularManager {
    /**
     * matches() needs the whole string: eleven digits, a 1, then a digit from 3 to 8, then nine
     * more digits.
     */
    private static final Pattern MOBILE_NUMBER_PATTERN = Pattern.compile("^[1][3-8]\\d{9}");
    private static final Pattern EMAIL_FORMAT_PATTERN = Pattern.compile("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
    /**
     * Any 6 to 16 non-whitespace characters; a space anywhere fails.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^\\S{6,16}$");

    public static boolean checkMobileNumber(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE_NUMBER_PATTERN.matcher(mobile).matches();
    }

    public static boolean checkMailRegular(String email) {
        return !TextUtils.isEmpty(email) && EMAIL_FORMAT_PATTERN.matcher(email).matches();
    }

    public static boolean checkPassword(String password) {
        return !TextUtils.isEmpty(password) && PASSWORD_PATTERN.matcher(password).matches();
    }
}
