/*
 * Contract for single TCP requests: send one appliance message to a host and port with a timeout
 * and get a Bundle back, plus reset and release.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * TCP单次请求管理接口
 */
public interface ITcpManager {
    void send(String host, int port, int timeout, DataMessageAppliances dataMessageAppliances, RequestCallback<Bundle> callBack);

    void reset(RequestCallback<Void> callback);

    void release();
}
