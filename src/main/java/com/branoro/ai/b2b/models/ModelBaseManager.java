package com.branoro.ai.b2b.models;

import android.content.Context;

import com.branoro.ai.b2b.common.Runner;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;

public abstract class ModelBaseManager implements IModleResult {
    protected Context mContext;

    protected ModelBaseManager() {
        this.mContext = MainApplication.getApplicationInstance();
    }

    protected void execute(final ModelParams modelParams) {

        // Runs doInBackground on a new Runner thread, after Runner's own run().
        new Runner() {
            @Override
            public void run() {
                super.run();
                doInBackground(modelParams);
            }
        }.start();
    }

    protected void call(final ModelParams modelParams) {
        // Does not use execute(), so the subclass work runs on the caller's thread.
        callOnUiThread(modelParams);
    }

    /**
     * This method Obtain data resources in the background thread, making some
     * regular data processing.
     *
     * @param modelParams encapsulates user input data
     */
    protected abstract void doInBackground(ModelParams modelParams);

    /**
     * This method Obtain data resources in the ui thread, the method must be
     * rewritten by the subclass if the subclass want to make a network request
     *
     * @param modelParams encapsulates user input data
     */
    protected abstract void callOnUiThread(ModelParams modelParams);

    /**
     * This method use to determine whether the incoming data is empty
     *
     * @param argument argument must not be null
     * @param name     the name of this argument
     * @return the argument itself
     */
    public <T> T notNull(T argument, String name) {
        if (argument == null) {
            // only logs, does not throw
            HelperLog.e("ModelBaseManager", name + " should not be null!");
        }
        // The argument is returned even when null, so callers still need their own check.
        return argument;
    }
}
