/*
 * Runs background work supplied by a CallNetTaskInterface on an AsyncTask and routes the outcome
 * back on the main thread, with null going to onError and any other result to onSuccess along with
 * the command id fixed at construction.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.content.Context;
import android.os.AsyncTask;

import com.branoro.msmartsdk.common.net.http.models.BaseResult;

/**
 * 在后台线程执行一次网络请求，结果回到主线程；index 为页面的命令id
 */
public class NetTask {

    private final Context mContext;
    private final String mCommandId;
    private final CallNetTaskInterface mCallback;
    /**
     * Holds the task from the latest go call so cancelNetTask can reach it; each go replaces it.
     */
    private AsyncTask<Object, Void, BaseResult> mTask;

    public NetTask(Context context, String commandId, CallNetTaskInterface callback) {
        mContext = context;
        mCommandId = commandId;
        mCallback = callback;
    }

    public void go(Object params) {
        mTask = new AsyncTask<Object, Void, BaseResult>() {
            @Override
            protected BaseResult doInBackground(Object... objects) {
                return mCallback.doInBackground();
            }

            @Override
            protected void onPostExecute(BaseResult result) {
                // A BaseResult that carries an error code still counts as success here; only null
                // reaches onError.
                if (result == null) {
                    mCallback.onError();
                } else {
                    mCallback.onSuccess(result, mCommandId);
                }
            }
        };
        mTask.execute(params);
    }

    public void cancelNetTask() {
        if (mTask != null) {
            // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask skips
            // onPostExecute, so neither callback fires.
            mTask.cancel(true);
        }
    }

    /**
     * doInBackground runs off the main thread; onError and onSuccess run on it.
     */
    public interface CallNetTaskInterface {
        void onError();

        BaseResult doInBackground();

        void onSuccess(BaseResult bean, String index);
    }
}
