/*
 * Keeps DataSendObservers and sends each send result to all of them; the copy-on-write list lets
 * listeners be added or removed while a notification loop runs.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据发送结果的观察者列表，同一个监听器只登记一次
 */
public class DataSendSubject {
    private final List<DataSendObserver> mObservers = new CopyOnWriteArrayList<DataSendObserver>();

    public void addObserver(DataSendObserver observer) {
        for (DataSendObserver o : mObservers) {
            // Identity comparison: a new observer wrapping a listener object already registered is
            // ignored.
            if (o.getListener() == observer.getListener()) {
                return;
            }
        }
        mObservers.add(observer);
    }

    public void deleteObserver(MSmartTransportDataListener listener) {
        for (DataSendObserver o : mObservers) {
            if (o.getListener() == listener) {
                // Removing inside the loop works because the iterator walks a snapshot of the
                // list.
                mObservers.remove(o);
            }
        }
    }

    public void notifySuccessObservers(Map<String, Object> data) {
        for (DataSendObserver o : mObservers) {
            o.onSuccess(data);
        }
    }

    public void notifyFailObservers(Map<String, Object> data) {
        for (DataSendObserver o : mObservers) {
            o.onFailure(data);
        }
    }
}
