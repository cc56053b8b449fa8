package com.branoro.ai.b2b.models;

import android.content.Context;

import com.branoro.ai.b2b.utility.HelperLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the system log of the app to a file while the log switch of the settings is on:
 * a "logcat" process writes into the log folder of HelperLog.
 */
public class LogcatFileManager {

    private static final String TAG = "LogcatFileManager";
    private static LogcatFileManager sInstance;
    private Process mProcess;

    private LogcatFileManager() {
    }

    public static synchronized LogcatFileManager getInstance() {
        if (sInstance == null) {
            sInstance = new LogcatFileManager();
        }
        return sInstance;
    }

    public synchronized void startLogcatManager(Context context) {
        if (mProcess != null) {
            return;
        }
        File dir = new File(HelperLog.getLogPath());
        dir.mkdirs();
        String name = "logcat_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
        try {
            mProcess = new ProcessBuilder("logcat", "-v", "time", "-f", new File(dir, name).getPath()).start();
        } catch (IOException e) {
            HelperLog.e(TAG, "logcat not started", e);
        }
    }

    public synchronized void stopLogcatManager() {
        if (mProcess != null) {
            mProcess.destroy();
            mProcess = null;
        }
    }
}
