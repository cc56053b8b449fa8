/*
 * Forwards device lists pushed by the observer manager to a callback a limited number of times,
 * optionally narrowed by a BroadcastFilter. update passes list data to filterResults. That method
 * decrements the remaining count and, while the count stays at zero or above, delivers the list
 * under "result_list" together with the count under KEY_REMAIN_TIMES.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 有筛选条件,有有效次数
 */
public class PeriodBroadcastObserver extends BaseBroadcastObserver {

    private static final String TAG = "PeriodBroadcastObserver";

    public static final String KEY_REMAIN_TIMES = "remainTimes";

    private int mRemainTimes;//有效次数

    public PeriodBroadcastObserver(int remainTimes, RequestCallback callBack, BroadcastFilter filter) {
        super(callBack, filter, BroadcastObserverManager.ObserverType.PERIOD);
        mRemainTimes = remainTimes;
    }

    @Override
    public boolean isValid() {
        return mRemainTimes >= 0;
    }

    /**
     * @param results
     */
    @Override
    public void filterResults(List<DataDevice> results) {

        // Counts down once per call. With remainTimes 2, the callback fires with 1 and then with
        // 0; the third call makes it -1, so isValid turns false and nothing is sent.
        mRemainTimes--;

        if(isValid()){
            Bundle b = new Bundle();
            // The cast is needed because putSerializable takes a Serializable. A non-ArrayList
            // list throws ClassCastException, which update's handler catches and logs.
            b.putSerializable("result_list", (ArrayList<DataDevice>) (mFilter == null ? results : mFilter.filterResults(results)));
            b.putInt(KEY_REMAIN_TIMES,mRemainTimes);
            Util.callOnSuccess(getCallBack(),b);
        }
    }

    @Override
    public void update(BroadcastObserverManager observable, Object data) {
        super.update(observable,data);
        if (data instanceof List) {
            try {
                @SuppressWarnings("unchecked")
                ArrayList<DataDevice> list = (ArrayList<DataDevice>) data;
                filterResults(list);
            } catch (ClassCastException e) {
                LogUtils.e(TAG, e.getMessage() + "\nthis= " + this.toString());
            }
        }
    }

}
