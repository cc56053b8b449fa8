package com.branoro.ai.b2b.utility;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * App logger over android.util.Log. Lines below DEFAULT_LOG_LEVEL are dropped; with SAVE_TO_FILE
 * and the writer thread running they are also appended to a file under getLogPath().
 */
public class HelperLog {

    public static int DEFAULT_LOG_LEVEL = Log.VERBOSE;
    public static boolean SAVE_TO_FILE = false;

    private static final LinkedBlockingQueue<String> sLines = new LinkedBlockingQueue<String>();
    private static Thread sWriter;

    public static void d(String tag, Object msg) {
        print(Log.DEBUG, tag, String.valueOf(msg), null);
    }

    public static void d(String tag, String msg, Object extra) {
        print(Log.DEBUG, tag, msg + extra, null);
    }

    public static void i(String tag, Object msg) {
        print(Log.INFO, tag, String.valueOf(msg), null);
    }

    public static void i(String tag, String msg, Object extra) {
        print(Log.INFO, tag, msg + extra, null);
    }

    public static void w(String tag, Object msg) {
        print(Log.WARN, tag, String.valueOf(msg), null);
    }

    public static void e(String tag, Object msg) {
        print(Log.ERROR, tag, String.valueOf(msg), null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void logi(String tag, Object msg) {
        print(Log.INFO, tag, String.valueOf(msg), null);
    }

    public static void logi(String tag, String method, String msg) {
        print(Log.INFO, tag, method + ": " + msg, null);
    }

    public static void loge(String tag, Object msg) {
        print(Log.ERROR, tag, String.valueOf(msg), null);
    }

    public static void log(String tag, String method, String msg) {
        print(Log.DEBUG, tag, method + ": " + msg, null);
    }

    /** result: 0 for success, other values for failure. */
    public static void log(String tag, String method, int result, String msg) {
        print(result == 0 ? Log.DEBUG : Log.WARN, tag, method + "(" + result + "): " + msg, null);
    }

    private static void print(int level, String tag, String msg, Throwable tr) {
        if (level < DEFAULT_LOG_LEVEL) {
            return;
        }
        if (tr != null) {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(level, tag, msg);
        if (SAVE_TO_FILE) {
            sLines.offer(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + tag + ": " + msg + "\n");
        }
    }

    /** Logs an uncaught exception before the previous handler ends the process. */
    public static void collectApplicationCrash() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                e("crash", "uncaught exception in " + thread.getName(), ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static boolean isSDCardAvaible() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getLogPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/b2b/log/";
    }

    public static synchronized void startWriterThread() {
        if (sWriter != null) {
            return;
        }
        sWriter = new Thread("HelperLogWriter") {
            @Override
            public void run() {
                File dir = new File(getLogPath());
                dir.mkdirs();
                File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
                try {
                    while (!isInterrupted()) {
                        String line = sLines.take();
                        try {
                            FileWriter writer = new FileWriter(file, true);
                            try {
                                writer.write(line);
                            } finally {
                                writer.close();
                            }
                        } catch (IOException ex) {
                            Log.e("HelperLog", "write log failed: " + ex);
                        }
                    }
                } catch (InterruptedException ignored) {
                }
            }
        };
        sWriter.start();
    }

    public static synchronized void stopWriteLogs() {
        if (sWriter != null) {
            sWriter.interrupt();
            sWriter = null;
        }
        sLines.clear();
    }
}
