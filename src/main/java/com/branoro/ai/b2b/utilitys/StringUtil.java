package com.branoro.ai.b2b.utilitys;

/**
 * Null-safe string checks.
 */
public class StringUtil {

    private StringUtil() {
    }

    /** Equal texts, or both null. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Also treats blank text and the text "null" as empty. */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }
}
