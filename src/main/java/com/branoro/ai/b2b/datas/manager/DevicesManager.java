/*
 * Caches the device count read from MainApplication and notifies Observable observers whenever it
 * is refreshed. initDevicesSize refreshes the count on the caller's thread. DeviceDataObserver
 * instead schedules the refresh on a background HandlerThread owned by the singleton. Each content
 * change cancels any pending message 0 and posts it again 400 ms later, so a burst of changes
 * leads to a single read.
 */
package com.branoro.ai.b2b.datas.manager;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branoro.ai.b2b.utilitys.MainApplication;

import java.util.Observable;

public class DevicesManager extends Observable {
    private static DevicesManager sInstance = null;
    private int deviceSize = 0;

    private DevicesManager() {
        mHandlerThread = new HandlerThread("HandlerThread_" + getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
               syncGetDevicesSize();
               return true;
            }
        });
    }

    public static DevicesManager getInstance() {
        if (sInstance == null) {
            sInstance = new DevicesManager();
        }
        return sInstance;
    }

    public void initDevicesSize() {
        syncGetDevicesSize();
    }

    private void syncGetDevicesSize() {
        deviceSize = MainApplication.getDevicesSize();
        setChanged();
        notifyObservers();
    }

    public int getDeviceSize(){
        return deviceSize;
    }

    class DeviceDataObserver extends ContentObserver {
        DeviceDataObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Dropping the pending message first is what merges rapid changes into one refresh,
            // 400 ms after the last change.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 400);
        }
    }

    private HandlerThread mHandlerThread;
    private Handler mHandler;
}
