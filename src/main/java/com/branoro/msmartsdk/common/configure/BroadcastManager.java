/*
 * Finds devices on the local network over UDP. Callers register period or single observers.
 * startScan sends a request packet four times on a background task while up to three broadcast
 * channels feed replies through handleData into BroadcastObserverManager. When a round finishes,
 * the collected devices go to the observers and mHandler starts the next round, so scanning loops
 * until stopScan cancels the current session. Wi-Fi disconnect and connect events stop and restart
 * that loop, and trigger starts it once when it is enabled.
 */
package com.branoro.msmartsdk.common.configure;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastRequest;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.network.NetworkMonitor;
import com.branoro.msmartsdk.common.net.network.WifiNetworkEventListener;
import com.branoro.msmartsdk.common.net.socket.Channel;
import com.branoro.msmartsdk.common.net.socket.ChannelBroadCast;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.common.task.AsyncTaskCallback;
import com.branoro.msmartsdk.common.task.AsyncTaskHelper;
import com.branoro.msmartsdk.common.task.AsyncTaskResult;
import com.branoro.msmartsdk.common.task.AsyncTaskSession;
import com.branoro.msmartsdk.common.task.CallableTask;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.Set;

/**
 * 广播管理器，负责处理\响应网络广播，搜索一种或多种设备
 * 1、registerListenerByTimeout : 限时响应（暂不支持）
 * 2、registerListenerByPeriod : 周期响应
 * 3、findDeviceImmediately : 马上响应（单次）
 */
public class BroadcastManager implements IBroadcastManager {
    private static final String TAG = "BroadcastManager";
    /**
     * 广播发送目标地址
     */
    private static final String BROADCAST_IP = System.getProperty("msmart.broadcast.ip", "255.255.255.255");
    /**
     * UDP 广播端口号
     */
    private static final int UDP_SEND_PORT = 6445;
    /**
     * V1 广播端口
     */
    private static final int UDP_RECEIVE_PORT_OLD = 7083;
    /**
     * Second receive port, used alongside UDP_RECEIVE_PORT_OLD. ScanTask opens a receiving channel
     * on each port, and replies from both go through the same handleData path.
     */
    private static final int UDP_RECEIVE_PORT_NEW = 15000;
    /**
     * 单例
     */
    private static BroadcastManager sInstance = null;
    /**
     * 广播发送通道,发送广播使用
     */
    private Channel mSendChannel;
    /**
     * 广播接收通道,接收广播使用
     */
    private Channel mOldLocalChannel;
    /**
     * 广播发送任务会话，可以停止发送任务
     */
    private AsyncTaskSession mSendAsyncTaskSession;
    /**
     * 异步任务管理类
     */
    private AsyncTaskHelper mAsyncTaskHelper;
    /**
     * 广播接收者接收到的数据管理类
     */
    private BroadcastObserverManager mBroadcastObserverManager;
    /**
     * 一轮扫描结束后重新开始扫描
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each empty message from a finished round lands here and begins the next round.
            // startScan cancels any running session first, so a late message does not run two
            // rounds at once.
            startScan();
        }
    };
    /**
     * 广播发送回调接口, 根据该回调向异步任务提交任务
     */
    private IReceiver mSendChannelReceiver;
    /**
     * 广播接收回调接口, 根据该回调向异步任务提交任务
     */
    private IReceiver mOldLocalChannelReceiver;
    private int mActivityCount;
    /**
     * Lets trigger(true) start the loop only on the first enable; repeated enables do nothing
     * until trigger(false) clears it.
     */
    private boolean isTriggerToScan = false;
    private Channel mNewLocalChannel;
    private IReceiver mNewLocalChannelReceiver;

    private BroadcastManager() {
        // Receivers and the Wi-Fi listener are created once here, because the singleton
        // constructor runs only once per process.
        dataInitialize();
    }

    public static BroadcastManager getInstance() {
        // Double-checked creation: the outer test avoids locking on later calls, and the inner
        // test stops a second thread that waited on the lock from building another instance.
        if (sInstance == null) {
            synchronized (BroadcastManager.class) {
                if (sInstance == null) {
                    sInstance = new BroadcastManager();
                }
            }
        }
        return sInstance;
    }

    private void dataInitialize() {
        mAsyncTaskHelper = new AsyncTaskHelper(false);
        mBroadcastObserverManager = new BroadcastObserverManager();
        // UDP回调通知，调用handleData方法处理数据
        // 发送广播回调
        mSendChannelReceiver = new IReceiver() {
            @Override
            public int onReceive(final byte[] bytes) {
                // 回到调用者线程，防止在不同线程中调用startScan导致多个广播收集线程创建
                mAsyncTaskHelper.submitTask(new CarryToMainThreadTask(bytes), new AsyncTaskCallback<Void, byte[]>() {
                    @Override
                    protected void onComplete(byte[] receivedBytes) {
                        handleData(receivedBytes);
                    }
                });
                // Returns 0 once the bytes are queued. Parsing and caching happen later in
                // handleData, so their outcome never reaches the channel.
                return 0;
            }
        };
        // 旧版广播接收回调
        mOldLocalChannelReceiver = new IReceiver() {
            @Override
            public int onReceive(final byte[] bytes) {
                // 回到调用者线程，防止在不同线程中调用startScan导致多个广播收集线程创建
                mAsyncTaskHelper.submitTask(new CarryToMainThreadTask(bytes), new AsyncTaskCallback<Void, byte[]>() {
                    @Override
                    protected void onComplete(byte[] receivedBytes) {
                        handleData(receivedBytes);
                    }
                });
                return 0;
            }
        };
        // 新版广播接收回调
        mNewLocalChannelReceiver = new IReceiver() {
            @Override
            public int onReceive(final byte[] bytes) {
                // 回到调用者线程，防止在不同线程中调用startScan导致多个广播收集线程创建
                mAsyncTaskHelper.submitTask(new CarryToMainThreadTask(bytes), new AsyncTaskCallback<Void, byte[]>() {
                    @Override
                    protected void onComplete(byte[] receivedBytes) {
                        handleData(receivedBytes);
                    }
                });
                return 0;
            }
        };
        // 网络变化监听, 根据网络变化停止或重启扫描
        NetworkMonitor.getInstance().registerWifiNetworkEventListener(new WifiNetworkEventListener() {
            @Override
            public void onWifiDisconnected(WifiInfo wifiInfo) {
                LogUtils.w(TAG, "wifi disconnected!  stop send broadcast");
                // Cancelling the session runs the scan task's onTaskCancelled, which delivers what
                // was collected and removes any queued restart, so no new round starts while Wi-Fi
                // is down.
                stopScan();
            }

            @Override
            public void onWifiConnected(WifiInfo wifiInfo) {
                LogUtils.i(TAG, "wifi connected!  start send broadcast");
                // startScan cancels the current round before submitting a new one, so a connect
                // event during a scan restarts the loop and does not run a second loop beside it.
                startScan();
            }
        });
    }

    /**
     * 处理数据，监听者模式，通知所有观察者，将数据传递出去
     *
     * @param bytes bytes
     */
    private synchronized int handleData(byte[] bytes) {
        mBroadcastObserverManager.updateSingleData(bytes);
        return 0;
    }

    /**
     * 根据命令信息打包广播命令
     *
     * @return 广播命令的字节数组
     */
    private byte[] getBroadcastData() {
        // Built afresh on each startScan; ScanTask then sends these same bytes four times in that
        // round.
        DataMessageAppliances data = new DataMessageAppliances();
        data.mMessageType = 0x92;
        data.mDeviceID = Util.getDeviceId(null, null);
        DataBodyNetLanBroadcastRequest body = new DataBodyNetLanBroadcastRequest();
        data.mDataBody = body;
        return Util.parcel(data, true);
    }

    /**
     * 暂不支持
     *
     * @param timeOut  超时时间
     * @param callback 回调
     * @param filter   过滤条件
     */
    @Override
    public void registerListenerByTimeout(int timeOut,
                                          RequestCallback<Bundle> callback,
                                          BroadcastFilter filter) {
    }

    /**
     * 周期检索设备
     *
     * @param times    需要检索的次数
     * @param callback 回调
     * @param filter   过滤条件
     */
    @Override
    public void registerListenerByPeriod(int times,
                                         RequestCallback<Bundle> callback,
                                         BroadcastFilter filter) {
        Util.notNull(callback, "registerListenerByPeriod");
        // 如果网络无法使用则回调错误
        if (!WifiConnectivityManager.isNetAvailable(MSmartSDK.getInstance().getAppContext())) {
            // Without a network the callback fails at once with 4048 and no observer is stored, so
            // no later round can call it.
            callback.onError(new MSmartError(4048));
            return;
        }
        LogUtils.d(TAG, "register listener by frequency : callback = " + callback.toString()
                + " | remaintimes = " + times);
        // Adding the observer does not start a scan. The observer gets a device list only at the
        // end of each round, in stopCollect. A second registration with an equal callback is
        // ignored.
        mBroadcastObserverManager.addObserver(new PeriodBroadcastObserver(times, callback, filter));
    }

    /**
     * 反注册监听器
     *
     * @param callBack 回调
     */
    @Override
    public void unregisterListener(RequestCallback<Bundle> callBack) {
        if (callBack != null) {
            LogUtils.d(TAG, "unregister listener : callback = " + callBack.toString());
            // Removes the first stored observer whose callback equals this one, whether it was
            // registered as a period or a single observer.
            mBroadcastObserverManager.deleteObserver(callBack);
        } else {
            LogUtils.w(TAG, "unregister listener failed : callBack is null");
        }
    }

    /**
     * 立即获取目标设备，存一次性回调
     *
     * @param callback 回调
     * @param filter   过滤条件
     */
    @Override
    public void findDeviceImmediately(RequestCallback<Bundle> callback, BroadcastFilter filter) {
        Util.notNull(callback, "findDeviceImmediately");
        // 禁止不指定任何过滤条件
        if (filter == null) {
            LogUtils.e(TAG, "findDeviceImmediately failed : filter is null");
            // A call with no filter fails through Util.callOnFailure with 1002 and is not
            // registered.
            Util.callOnFailure(callback, 1002);
        } else {
            Set<String> filterSet = filter.getFilterMap().keySet();
            // 不允许"ALL"和""作为SSID进行搜索
            if (filterSet.contains("ALL") || filterSet.contains("")) {
                LogUtils.e(TAG, "findDeviceImmediately failed : filter is invalid");
                Util.callOnFailure(callback, 1002);
            } else {
                LogUtils.d(TAG, "find device immediately : callback = " + callback.toString());
                // A single observer is told about each new device as it arrives in
                // updateSingleData, and once more with null when the round ends.
                mBroadcastObserverManager.addObserver(new SingleBroadcastObserver(callback, filter));
            }
        }
    }

    @Override
    public void startScan() {
        LogUtils.d(TAG, "start send udp to scan device ");
        // Cancelling first keeps at most one ScanTask per manager. startCollect then empties the
        // cache, so the new round begins with no serial numbers remembered.
        stopScan();
        mBroadcastObserverManager.startCollect();
        // The session is kept so that stopScan, trigger(false) or the Wi-Fi listener can cancel
        // this round.
        mSendAsyncTaskSession = mAsyncTaskHelper.submitTask(new ScanTask(getBroadcastData()), new AsyncTaskCallback<Integer, Bundle>() {
            @Override
            protected void onComplete(Bundle bundle) {
                // After a full round of sends and waits (400 + 600 + 800 + 400 = 2200 ms), the
                // cached devices are delivered and the cache is cleared. The empty message then
                // makes mHandler call startScan, which begins the next round.
                mBroadcastObserverManager.stopCollect();
                // 开启下一轮扫描，保证传给Observer的数据都是最新最有效的
                mHandler.sendEmptyMessage(0);
            }

            @Override
            protected void onTaskCancelled() {
                super.onTaskCancelled();
                mBroadcastObserverManager.stopCollect();
                // Removing queued messages ends the loop. A restart message left over from an
                // earlier round would otherwise begin scanning again after the stop.
                mHandler.removeCallbacksAndMessages(null);
                LogUtils.w(TAG, "send udp task is cancelled");
            }

            @Override
            protected void onError(int errCode, String errMsg, Bundle extraData) {
                // The error path only calls super. It neither delivers results nor queues a
                // restart, so the loop halts until something calls startScan again.
                super.onError(errCode, errMsg, extraData);
            }
        });
    }

    @Override
    public void stopScan() {
        // Does nothing before the first startScan. After that it cancels the last session
        // submitted.
        if (mSendAsyncTaskSession != null) {
            mSendAsyncTaskSession.cancelTask();
        }
    }

    @Override
    public void trigger(boolean trigger) {
        if (trigger) {
            // A second enable while already enabled does not restart the round in progress.
            if (!isTriggerToScan) {
                isTriggerToScan = true;
                startScan();
            }
        } else {
            isTriggerToScan = false;
            // Disabling always cancels, even if scanning was started some other way, such as by
            // the Wi-Fi listener.
            stopScan();
        }
    }

    /**
     * 发送UDP到局域网，等待广播回应的异步任务
     */
    private class ScanTask extends CallableTask<Integer, Bundle> {
        /**
         * The packet from getBroadcastData; the same bytes are used for every send in this round.
         */
        private byte[] mData;

        public ScanTask(byte[] data) {
            mData = data;
        }

        @Override
        public AsyncTaskResult<Bundle> call() {
            try {
                // 初始化广播接收通道 v1 port = 7083
                if (mOldLocalChannel == null) {
                    mOldLocalChannel = new ChannelBroadCast(UDP_RECEIVE_PORT_OLD);
                    mOldLocalChannel.setReceiver(mOldLocalChannelReceiver);
                }
                // A failed init is only logged. The round goes on with the other channels, so one
                // port that cannot be opened does not stop the scan.
                if (mOldLocalChannel.init("", 0) != 0) {
                    LogUtils.e("create passive channel failed : " + Code.getCodeMessage(4031));
                }

                // 初始化广播接收通道 v2 port = 15000
                if (mNewLocalChannel == null) {
                    mNewLocalChannel = new ChannelBroadCast(UDP_RECEIVE_PORT_NEW);
                    mNewLocalChannel.setReceiver(mNewLocalChannelReceiver);
                }
                if (mNewLocalChannel.init("", 0) != 0) {
                    LogUtils.e("create new channel failed : " + Code.getCodeMessage(4031));
                }

                // 初始化广播发送通道
                if (mSendChannel == null) {
                    // Built without a port; init below aims it at BROADCAST_IP:UDP_SEND_PORT.
                    // Replies that reach it go through the same handleData path as the two receive
                    // channels.
                    mSendChannel = new ChannelBroadCast();
                    mSendChannel.setReceiver(mSendChannelReceiver);
                }
                if (mSendChannel.init(BROADCAST_IP, UDP_SEND_PORT) == 0) {
                    // 尝试发广播到所有设备
                    if (mSendChannel != null) mSendChannel.send(mData);
                    Thread.sleep(400);
                    if (mSendChannel != null) mSendChannel.send(mData);
                    Thread.sleep(600);
                    if (mSendChannel != null) mSendChannel.send(mData);
                    Thread.sleep(800);
                    if (mSendChannel != null) mSendChannel.send(mData);
                    Thread.sleep(400);
                } else {
                    LogUtils.e("create send channel failed : " + Code.getCodeMessage(4031));
                }
            } catch (InterruptedException ignore) {
            }

            // The result carries no data. Devices reach callers through the receivers and
            // BroadcastObserverManager, not through this return value.
            return new AsyncTaskResult<>();
        }
    }

    /**
     * 将广播回调线程的数据搬运到调用startScan的线程
     */
    private class CarryToMainThreadTask extends CallableTask<Void, byte[]> {
        private byte[] mData;

        public CarryToMainThreadTask(byte[] data) {
            mData = data;
        }

        @Override
        public AsyncTaskResult<byte[]> call() {
            // Returns the received bytes unchanged as a success result, so the helper's onComplete
            // callback, not the socket thread, calls handleData.
            return getSuccessTaskResult(mData, null);
        }
    }
}
