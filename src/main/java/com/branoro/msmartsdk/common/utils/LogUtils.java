/*
 * All output goes through print, which drops everything while logging is disabled, writes to
 * logcat, and then, holding the class lock, appends a timestamped line to the open file writer if
 * there is one. create must run before startSaveLogs, which otherwise does nothing; the file is
 * named by the current day and opened for append, so several starts on one day add to one file.
 * State is static and shared by the whole process.
 */
package com.branoro.msmartsdk.common.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK logger: silent until enableLog(true). Between startSaveLogs and stopSaveLogs every line is
 * also appended to a file in the directory chosen by create(Context).
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "MSmartSDK";

    private static boolean sEnabled = false;
    private static File sLogDir;
    private static Writer sWriter;

    public static void enableLog(boolean enabled) {
        sEnabled = enabled;
    }

    public static void v(String msg) {
        print(Log.VERBOSE, DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void d(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        print(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    /**
     * A call with exactly two strings binds to i(tag, msg), not to this format form, because Java
     * prefers non-varargs overloads.
     */
    public static void i(String format, Object... args) {
        print(Log.INFO, DEFAULT_TAG, String.format(format, args));
    }

    public static void w(String msg) {
        print(Log.WARN, DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int level, String tag, String msg) {
        if (!sEnabled) {
            return;
        }
        // String.valueOf makes a null message log as "null".
        Log.println(level, tag, String.valueOf(msg));
        synchronized (LogUtils.class) {
            if (sWriter != null) {
                try {
                    // A new formatter is made on each call because SimpleDateFormat is not
                    // thread-safe; flushing each line keeps the file current if the process ends.
                    sWriter.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                            + " " + tag + ": " + msg + "\n");
                    sWriter.flush();
                } catch (IOException ex) {
                    Log.e(DEFAULT_TAG, "save log failed: " + ex);
                }
            }
        }
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Chooses the log directory: the app's external files directory, "logs". */
    public static void create(Context context) {
        sLogDir = new File(context.getExternalFilesDir(null), "logs");
    }

    public static synchronized void startSaveLogs() {
        // Already saving, or no directory chosen yet, means nothing happens.
        if (sWriter != null || sLogDir == null) {
            return;
        }
        sLogDir.mkdirs();
        try {
            sWriter = new FileWriter(new File(sLogDir,
                    new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log"), true);
        } catch (IOException ex) {
            Log.e(DEFAULT_TAG, "open log file failed: " + ex);
        }
    }

    public static synchronized void stopSaveLogs() {
        if (sWriter != null) {
            try {
                sWriter.close();
            } catch (IOException ignored) {
            }
            sWriter = null;
        }
    }
}
