/*
 * Provides two ways a fragment runs a ModelParams job. execute runs AsyncdoInBackground on a
 * thread pool worker and reports to the job's callback on the UI thread, while call runs
 * callOnUiThread straight away on whatever thread calls it. The other methods are empty hooks or
 * fixed defaults.
 */
package com.branoro.ai.b2b.fragments.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.models.IModleResult;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelParams;

import java.util.List;

public abstract class IFragmentBase extends FragmentBase implements IModleResult {
    
    protected Context mContext;
    protected String TAG = this.getClass().getSimpleName();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPostExecute reads the error text from this context after the task ends.
        mContext = getActivity();
    }
    
    
    protected abstract ModelParams AsyncdoInBackground(ModelParams modelParams);
    protected abstract void callOnUiThread(ModelParams modelParams);
    protected  void updateFragment(String nickName,String grant,int id, boolean isDelete){};
    protected  void updateFragment(String nickName,int id, boolean isDelete){};
    protected  void setViewBg(String remark, String nickName, String productCode){}
    protected void setProgress(boolean isVisble){}
    protected void IsNotDataTip(boolean bool){}
    protected void addFrgament(String name, String id, String remark, String productCode){}
    protected List<ExDataDevice> getDeviceList(){return null;};
    
    public int getCurrentPagerIdx(){
        return 0;
    }
    
    protected void onRefreshFrgament(int position){};
    protected void onRefreStatusFrgament(String deviceId){}
    
    protected void removeFragment(String id){};
    
    /**
     * The job's mCallback must be set, because both outcomes call it. A null result, or one whose
     * type is -1, counts as failure; otherwise the result's data is wrapped in a ModelData with 0.
     */
    protected void execute(final ModelParams modelParams) {
        new AsyncTask<ModelParams, Integer, ModelParams>() {
            @Override
            protected ModelParams doInBackground(ModelParams... params) {
                // Uses the captured modelParams; the varargs are empty because executeOnExecutor
                // is called without arguments.
                return  AsyncdoInBackground(modelParams);
            }
            @Override
            protected void onPostExecute(ModelParams status) {
              
                if(status != null && status.type != -1){
                    modelParams.mCallback.onFinish(new ModelData(status.data, 0));
                }else{
                    modelParams.mCallback.onError(-1, mContext.getString(R.string.asyn_error));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void call(final ModelParams modelParams) {
        callOnUiThread(modelParams);
    }
    
}
