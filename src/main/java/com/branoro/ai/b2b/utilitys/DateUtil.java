package com.branoro.ai.b2b.utilitys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of news items.
 */
public class DateUtil {

    private DateUtil() {
    }

    /** seconds since 1970 as "yyyy-MM-dd". */
    public static String getDateToString(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
