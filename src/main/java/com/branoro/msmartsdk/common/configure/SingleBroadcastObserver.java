/*
 * Waits for the first broadcast device that passes a required BroadcastFilter and reports it once
 * through the callback under "result_list", after which isValid returns false. update wraps a
 * single DataDevice in a list and filters it. A null payload, once the base class reports
 * isUpdated, ends the search with an empty list.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * 有筛选条件,完成后马上销毁
 */
public class SingleBroadcastObserver extends BaseBroadcastObserver {

    private static final String TAG = "SingleBroadcastObserver";

    private boolean isFound = false;

    public SingleBroadcastObserver(RequestCallback callBack, BroadcastFilter filter) {
        super(callBack, filter, BroadcastObserverManager.ObserverType.SINGLE);
        if (filter == null) {
            // A filter is required because filterResults calls it without a null check.
            throw new InvalidParameterException("filter can not be null in SingleBroadcastObserver!");
        }
    }

    @Override
    public boolean isValid() {
        return !isFound;
    }


    @Override
    public void filterResults(List<DataDevice> results) {
        ArrayList<DataDevice> list = mFilter.filterResults(results);
        // An empty match leaves isFound false, so later devices are still checked.
        if(list.size() > 0){
            isFound = true;
            Bundle b = new Bundle();
            b.putSerializable("result_list", list);
            Util.callOnSuccess(getCallBack(),b);
        }
    }



    @Override
    public void update(BroadcastObserverManager observable, Object data) {
        super.update(observable,data);
        // A null payload after an update ends the search: isValid becomes false and the caller
        // gets an empty list, not a failure.
        if (data == null && isUpdated()) {
            isFound = true;
            Bundle b = new Bundle();
            b.putSerializable("result_list", new ArrayList<DataDevice>());
            Util.callOnSuccess(getCallBack(),b);
        } else if(data instanceof DataDevice){
            try {
                ArrayList<DataDevice> list = new ArrayList<>();
                list.add((DataDevice)data);
                filterResults(list);
            } catch (ClassCastException e) {
                LogUtils.e(TAG, e.getMessage() + "\nthis= " + this.toString());
            }
        }
    }
}
