/*
 * Observer of broadcast data that receives updates and supplies its own request callback.
 */
package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * 广播数据观察者
 */
public interface IObserve {
    void update(BroadcastObserverManager observable, Object data);

    RequestCallback getCallBack();
}
