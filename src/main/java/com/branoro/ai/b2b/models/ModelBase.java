package com.branoro.ai.b2b.models;

import android.content.Context;
import android.os.AsyncTask;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.utilitys.MainApplication;

/*
 * 抽象类,ModelBase就是对模型层的抽象
 * 该类为界面中使用的数据提供数据访问接口
 */
public abstract class ModelBase implements IModleResult {
    protected Context mContext;

    protected ModelBase() {
        this.mContext = MainApplication.getApplicationInstance();
    }

    /**
     * Runs AsyncdoInBackground on the AsyncTask worker thread, then reports on the UI thread.
     * mCallback is dereferenced without a check, so it must be non-null when execute is used.
     */
    protected void execute(final ModelParams modelParams) {
        new AsyncTask<ModelParams, Integer, Integer>() {
            @Override
            protected Integer doInBackground(ModelParams... params) {
                return AsyncdoInBackground(modelParams);
            }

            @Override
            protected void onPostExecute(Integer status) {
                // A null or -1 status becomes onError(-1, asyn_error). Any other status gives
                // onFinish with a ModelData holding only the request type.
                if ((status != null) && (status.intValue() != -1)) {
                    modelParams.mCallback.onFinish(new ModelData(
                            modelParams.type));
                } else {
                    modelParams.mCallback.onError(-1,
                            mContext.getString(R.string.asyn_error));
                }
            }
        }.execute();
    }

    protected void call(final ModelParams modelParams) {
        // Runs synchronously on the caller's thread, with no AsyncTask.
        callOnUiThread(modelParams);
    }

    /**
     * This method Obtain data resources in the background thread, making some
     * regular data processing.
     *
     * @param modelParams encapsulates user input data
     * @return 处理结果状态码
     */
    protected abstract Integer AsyncdoInBackground(ModelParams modelParams);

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
            // Unlike ModelBaseManager.notNull, a null argument stops the caller here.
            throw new IllegalArgumentException(name
                    + " should not be null!");
        }
        return argument;
    }
}
