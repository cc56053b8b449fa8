/*
 * Base for the observers kept by BroadcastObserverManager. It holds the caller's callback, the
 * filter and the observer type, and sets isUpdated once update has been called at least once.
 * Subclasses supply filterResults and isValid. Equality and hash code depend only on the callback,
 * so the manager's set treats two observers with the same callback as one, and unregistering by
 * callback finds them.
 */
package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;

import java.util.List;

public abstract class BaseBroadcastObserver implements IObserve {

    public static final String KEY_RESULT_LIST = "result_list";
    protected BroadcastObserverManager.ObserverType mType;
    protected boolean isUpdated;
    protected RequestCallback mCallBack;
    protected BroadcastFilter mFilter;

    public BaseBroadcastObserver(RequestCallback callback,
                                 BroadcastFilter filter,
                                 BroadcastObserverManager.ObserverType type) {
        mCallBack = callback;
        mFilter = filter;
        mType = type;
    }

    /**
     * 过滤搜索结果
     *
     * @param filter 搜索到的设备列表
     */
    public abstract void filterResults(List<DataDevice> filter);

    public abstract boolean isValid();

    @Override
    public void update(BroadcastObserverManager observable, Object data) {
        // The flag only ever goes from false to true here, so after the first update it stays set
        // for the life of the observer.
        if (!isUpdated) isUpdated = true;
    }

    public RequestCallback getCallback() {
        return mCallBack;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    @Override
    public RequestCallback getCallBack() {
        return mCallBack;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        BaseBroadcastObserver thatObs = (BaseBroadcastObserver) o;
        // Filter and type play no part: two observers built around the same callback are equal
        // even if their filters differ.
        return mCallBack.equals(thatObs.mCallBack);
    }

    @Override
    public int hashCode() {
        return mCallBack.hashCode();
    }
}
