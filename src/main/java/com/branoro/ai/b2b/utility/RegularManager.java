package com.branoro.ai.b2b.utility;

import java.util.regex.Pattern;

/**
 * Input rules of the account, home and device screens.
 */
public class RegularManager {

    /** Mainland mobile number: 11 digits starting with 13-19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern MAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** Home and device names: Chinese characters, letters, digits and underscore. */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

    private RegularManager() {
    }

    public static boolean checkMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean checkMailRegular(String mail) {
        return mail != null && MAIL.matcher(mail).matches();
    }

    public static boolean checkName(String name) {
        return name != null && NAME.matcher(name).matches();
    }
}
