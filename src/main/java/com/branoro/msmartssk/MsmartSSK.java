/*
 * Starts the SSK side of the SDK: a lazily created shared instance keeps the context passed to
 * initialize, then touches DeviceStateManager's instance and starts TaskService. initialize has to
 * run before getAppContext returns anything but null, and before DBManager is first loaded,
 * because that class reads this context only once.
 */
package com.branoro.msmartssk;

import android.content.Context;
import android.content.Intent;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.openapi.device.DeviceStateManager;
import com.branoro.msmartssk.system.service.TaskService;

public class MsmartSSK {

    private final static String TAG = "MsmartSSK";

    private static MsmartSSK instance = null;
    private Context mContext;
    public static MsmartSSK getInstance() {
        if (instance == null) {
            instance = new MsmartSSK();
        }
        return instance;
    }

    public MsmartSSK() {

    }

    private void startService() {
        // start TaskService if it is not running yet
        if (null == mContext) {
            LogUtils.e(TAG, "startService() failed! mContext is null");
        } else if (!TaskService.isRunning()) {
            Intent intent = new Intent();
            intent.setClass(mContext, TaskService.class);
            mContext.startService(intent);
            LogUtils.i(TAG, "startService() TaskService.class successfully.");
        }
    }

    public Context getAppContext() {

        return mContext;
    }
    /**
     * The context is stored first because startService reads it and only logs an error when it is
     * null.
     */
    public void initialize(Context context) {
        this.mContext = context;

        DeviceStateManager.getInstance();
        startService();
    }

}
