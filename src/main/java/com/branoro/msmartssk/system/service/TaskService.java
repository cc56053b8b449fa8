/*
 * Android service that owns a list of background tasks, starting them when the service is created
 * and stopping them when it is destroyed. onCreate builds the list and starts each task, onDestroy
 * stops each and empties the list, and bound clients reach the running service through its binder.
 */
package com.branoro.msmartssk.system.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.system.task.AssistantDataVersionTask;
import com.branoro.msmartssk.system.task.BaseTask;

import java.util.ArrayList;

/**
 * 任务服务
 *
 */
public class TaskService extends Service {

    public static final String TAG = "TaskService";
    private ArrayList<BaseTask> mTaskList;

    /**
     * Static, so it can be queried without a service reference; set only in onStartCommand, so a
     * service that is only bound reports false.
     */
    private static boolean isRunning = false;

    private void initTask() {
        BaseTask assistantDataVersionTask = new AssistantDataVersionTask();
        mTaskList.add(assistantDataVersionTask);
        if (mTaskList != null) {
            for (int i = 0; i < mTaskList.size(); i++) {
                mTaskList.get(i).startTask();
            }
        }
    }

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, all pointing at this same service instance.
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.v(TAG, "onCreate()");
        if (mTaskList == null) {
            mTaskList = new ArrayList<>();
        }
        initTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.v(TAG, "onDestroy()");
        isRunning = false;
        unInitTask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        LogUtils.v(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    public class MyBinder extends Binder {

        public TaskService getService() {
            return TaskService.this;
        }

    }

    private void unInitTask() {
        if (mTaskList != null) {
            for (int i = 0; i < mTaskList.size(); i++) {
                mTaskList.get(i).stopTask();
            }
            mTaskList.clear();
        }
    }

    /**
     * Returns the live list, which is empty after onDestroy.
     */
    public ArrayList<BaseTask> getTaskList() {
        return mTaskList;
    }
}
