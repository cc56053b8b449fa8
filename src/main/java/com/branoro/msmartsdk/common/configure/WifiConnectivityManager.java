/*
 * Singleton that does Wi-Fi work for the SDK. Enabling Wi-Fi and connecting to a network run one
 * at a time on a single background thread, polling the system state every 200 ms for up to 20
 * seconds, and report through onMain. Scanning is driven by a broadcast receiver that starts new
 * scans until the requested count is reached. getInstance() returns null until create() has
 * succeeded.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Wi-Fi连接管理：打开Wi-Fi、连接指定热点、扫描热点、组播锁
 */
public class WifiConnectivityManager {
    private static final String TAG = "WifiConnectivityManager";
    private static final int TIMEOUT = 20 * 1000;
    private static WifiConnectivityManager sInstance;
    private final Context mContext;
    private final WifiManager mWifiManager;
    /**
     * A single worker thread, so a second setWifiEnabled or connect waits until the first one
     * finishes.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Future<?> mTask;
    private BroadcastReceiver mScanReceiver;
    private WifiManager.MulticastLock mMulticastLock;

    private WifiConnectivityManager(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean create(Context context) {
        if (context == null) {
            return false;
        }
        if (sInstance == null) {
            // Keeps the application context because the static instance outlives any one screen.
            // Later calls keep the first instance and ignore their context.
            sInstance = new WifiConnectivityManager(context.getApplicationContext());
        }
        return true;
    }

    public static WifiConnectivityManager getInstance() {
        return sInstance;
    }

    public static boolean isNetAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public WifiInfo getConnectWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public void setWifiEnabled(final boolean enabled, final RequestCallback<Void> callback) {
        submit(new Runnable() {
            @Override
            public void run() {
                mWifiManager.setWifiEnabled(enabled);
                // Succeeds once the reported state matches the request. If Wi-Fi is already in
                // that state, it succeeds on the first check.
                if (waitFor(new Condition() {
                    public boolean done() {
                        return mWifiManager.isWifiEnabled() == enabled;
                    }
                })) {
                    onMain(callback, null, 0);
                } else {
                    onMain(callback, null, 4032);
                }
            }
        });
    }

    /**
     * 连接指定热点，成功时结果中带 "ssid" 与 "capabilities"
     */
    public void connect(final String ssid, final String password, final String capabilities, final boolean isDeviceAP,
                        final RequestCallback<Bundle> callback) {
        submit(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "connect ssid = " + ssid + " | device ap = " + isDeviceAP);
                // When already on this network, no configuration is added and the result is
                // returned straight away.
                if (!isConnectedTo(ssid)) {
                    WifiConfiguration config = new WifiConfiguration();
                    // WifiConfiguration expects the SSID and key wrapped in double quotes, so
                    // MyNet becomes "MyNet".
                    config.SSID = "\"" + ssid + "\"";
                    if (TextUtils.isEmpty(password)) {
                        // An empty or null password sets up an open network with no key
                        // management.
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    } else {
                        config.preSharedKey = "\"" + password + "\"";
                    }
                    int networkId = mWifiManager.addNetwork(config);
                    // addNetwork returns -1 when the system rejects the configuration. Either
                    // failure ends with error 4048 before any waiting.
                    if (networkId == -1 || !mWifiManager.enableNetwork(networkId, true)) {
                        onMain(callback, null, 4048);
                        return;
                    }
                    mWifiManager.reconnect();
                    // Fails with 4032 when the connection is not made within TIMEOUT, or when
                    // reset() interrupts the worker.
                    if (!waitFor(new Condition() {
                        public boolean done() {
                            return isConnectedTo(ssid);
                        }
                    })) {
                        onMain(callback, null, 4032);
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("ssid", ssid);
                // Capabilities come from the latest scan results when the network is listed there.
                // Otherwise the caller's value is passed back.
                bundle.putString("capabilities", getCapabilities(ssid, capabilities));
                onMain(callback, bundle, 0);
            }
        });
    }

    /**
     * 扫描热点，每次扫描结果以 "resultList" 回调，共times次或直到stopScan
     */
    public void startScan(final RequestCallback<Bundle> callback, final int times, final String ssidFilter) {
        // Removes any earlier receiver first, so only one scan loop is registered at a time.
        stopScan();
        mScanReceiver = new BroadcastReceiver() {
            private int mCount;

            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<ScanResult> list = new ArrayList<>();
                for (ScanResult result : mWifiManager.getScanResults()) {
                    // A null filter keeps every network; otherwise the SSID must match exactly.
                    if (ssidFilter == null || ssidFilter.equals(result.SSID)) {
                        list.add(result);
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("resultList", list);
                // With times 3, the first two results start another scan and the third unregisters
                // the receiver. With times 0 or 1, scanning stops after the first result. The
                // result is delivered after stopping either way.
                if (++mCount >= times) {
                    stopScan();
                } else {
                    mWifiManager.startScan();
                }
                Util.callOnSuccess(callback, bundle);
            }
        };
        mContext.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiManager.startScan();
    }

    public void stopScan() {
        if (mScanReceiver != null) {
            // unregisterReceiver throws for a receiver that is not registered, so clearing the
            // field makes repeated calls harmless.
            mContext.unregisterReceiver(mScanReceiver);
            mScanReceiver = null;
        }
    }

    public void reset(RequestCallback<Void> callback) {
        if (mTask != null) {
            // cancel(true) interrupts a running task, which makes its waitFor return false and
            // report failure. A task that has already finished is unaffected.
            mTask.cancel(true);
        }
        stopScan();
        Util.callOnSuccess(callback, null);
    }

    public void requestMulticastLock() {
        if (mMulticastLock == null) {
            // Created once and reused. Android multicast locks are reference counted by default,
            // so each acquire needs its own release.
            mMulticastLock = mWifiManager.createMulticastLock(TAG);
        }
        mMulticastLock.acquire();
    }

    public void releaseMulticastLock() {
        if (mMulticastLock != null && mMulticastLock.isHeld()) {
            mMulticastLock.release();
        }
    }

    private boolean isConnectedTo(String ssid) {
        // True only when the SSID matches and the Wi-Fi network also reports connected. A null
        // SSID never matches.
        return ssid != null && ssid.equals(Util.getSSIDFromWifiInfo(getConnectWifiInfo())) && isWifiConnected();
    }

    private String getCapabilities(String ssid, String capabilities) {
        for (ScanResult result : mWifiManager.getScanResults()) {
            if (result.SSID.equals(ssid)) {
                return result.capabilities;
            }
        }
        return capabilities;
    }

    private synchronized void submit(Runnable runnable) {
        mTask = mExecutor.submit(runnable);
    }

    /**
     * 在主线程回调结果，errorCode为0时成功
     */
    private <T> void onMain(final RequestCallback<T> callback, final T result, final int errorCode) {
        // Posting keeps callbacks off the worker even when the result is ready at once, as when
        // connect finds the network already joined.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    Util.callOnSuccess(callback, result);
                } else {
                    Util.callOnFailure(callback, new MSmartError(errorCode));
                }
            }
        });
    }

    private interface Condition {
        boolean done();
    }

    /**
     * 等待条件成立，最多TIMEOUT毫秒，被中断时返回false
     */
    private boolean waitFor(Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.done()) {
            // A condition already met returns true without sleeping. Otherwise it is checked again
            // every 200 ms until the deadline passes.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
