package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.socket.IResult;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;

/**
 * 设备广播搜索
 * 1、registerListenerByTimeout : 限时响应
 * 2、registerListenerByPeriod : 周期响应
 * 3、findDeviceImmediately : 单次响应
 */
public interface IBroadcastManager extends IResult {

    /**
     * 在一定时间内进行网络广播，获取所有符合条件的设备
     *
     * @param timeOut  超时时间
     * @param callback 回调
     * @param filter   过滤条件
     */
    void registerListenerByTimeout(int timeOut,
                                   RequestCallback<Bundle> callback,
                                   BroadcastFilter filter);

    /**
     * 立即进行一次目标设备搜索
     *
     * @param callback 回调
     * @param filter   过滤条件
     */
    void findDeviceImmediately(RequestCallback<Bundle> callback, BroadcastFilter filter);

    /**
     * 周期进行设备检索并返回结果
     *
     * @param frequency 次数
     * @param callback  回调
     * @param filter    过滤条件
     */
    void registerListenerByPeriod(int frequency,
                                  RequestCallback<Bundle> callback,
                                  BroadcastFilter filter);

    /**
     * 取消监听
     */
    void unregisterListener(RequestCallback<Bundle> callback);

    /**
     * 启动广播发送
     */
    void startScan();

    /**
     * 停止广播发送
     */
    void stopScan();

    /**
     * 开启或停止扫描
     * 参数 ： 是否进行扫描
     */
    void trigger(boolean enable);
}
