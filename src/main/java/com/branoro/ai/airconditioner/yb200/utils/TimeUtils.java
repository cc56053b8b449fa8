package com.branoro.ai.airconditioner.yb200.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** Log time text to the second, e.g. "2024-05-01 10:20:30". */
    public static String getFormatSecondTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** Whole seconds since 1970 as text, so two readings a second apart differ by 1. */
    public static String getFormatSecondTimeValue(long millis) {
        return String.valueOf(millis / 1000);
    }
}
