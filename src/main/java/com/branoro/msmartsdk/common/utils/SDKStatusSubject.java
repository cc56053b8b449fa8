/*
 * Keeps SDKStatusObservers in a copy-on-write list and sends each status notification to all of
 * them in registration order.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 状态通知的观察者列表，同一个监听器只登记一次
 */
public class SDKStatusSubject {
    private final List<SDKStatusObserver> mObservers = new CopyOnWriteArrayList<SDKStatusObserver>();

    public void addObserver(SDKStatusObserver observer) {
        for (SDKStatusObserver o : mObservers) {
            // Identity comparison of listeners, so wrapping the same listener twice registers it
            // once.
            if (o.getListener() == observer.getListener()) {
                return;
            }
        }
        mObservers.add(observer);
    }

    public void deleteObserver(MSmartStatusNotifyListener listener) {
        for (SDKStatusObserver o : mObservers) {
            // Removing inside the loop works because iteration runs over a snapshot.
            if (o.getListener() == listener) {
                mObservers.remove(o);
            }
        }
    }

    public void deleteObservers() {
        mObservers.clear();
    }

    public void notifyObservers(int statusCode, Map<String, Object> data) {
        for (SDKStatusObserver o : mObservers) {
            o.update(statusCode, data);
        }
    }
}
