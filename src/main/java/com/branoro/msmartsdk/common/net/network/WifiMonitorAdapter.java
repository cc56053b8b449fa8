/*
 * Wraps a WifiMonitor so that switching Wi-Fi on and scanning for access points run as tasks on an
 * AsyncTaskHelper, returning a session to the caller. A waiting task asks the monitor to act and
 * registers a BroadcastReceiver through the shared Context. It then blocks on a CountDownLatch
 * until the matching broadcast, a timeout or a cancel releases it, and finally re-reads the
 * monitor's state to build the result. The latch and receiver are shared between the worker
 * thread, the receiver callback and onCancel, so each side clears them and unregisters
 * defensively.
 */
package com.branoro.msmartsdk.common.net.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.branoro.msmartsdk.common.task.AsyncTaskCallback;
import com.branoro.msmartsdk.common.task.AsyncTaskHelper;
import com.branoro.msmartsdk.common.task.AsyncTaskResult;
import com.branoro.msmartsdk.common.task.AsyncTaskSession;
import com.branoro.msmartsdk.common.task.CallableTask;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Wifi state monitor
 */
public class WifiMonitorAdapter {
    /**
     * Single helper on which both enableWifi and startScanWifiAccessPoint submit their tasks.
     */
    private final AsyncTaskHelper mAsyncTaskHelper;
    /**
     * Performs the actual Wi-Fi operations; every task re-reads its state here after waiting
     * rather than trusting the broadcast alone.
     */
    private final WifiMonitor mWifiMonitor;
    /**
     * Used by all tasks to register and unregister their broadcast receivers.
     */
    private Context mContext;

    public WifiMonitorAdapter(WifiMonitor wifiMonitor, Context context) {
        mAsyncTaskHelper = new AsyncTaskHelper(false);
        mWifiMonitor = wifiMonitor;
        mContext = context;
    }


    public boolean isWifiEnabled() {
        return false;
    }

    /** Unregisters a receiver that a cancel may already have unregistered. */
    private void unregisterQuietly(BroadcastReceiver receiver) {
        if (null != receiver) {
            try {
                // The platform throws IllegalArgumentException for a receiver that is not
                // registered; catching it lets both a task's finally block and onCancel call this
                // without the second call failing.
                mContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The time argument is the longest wait in milliseconds for the enabled broadcast. The result
     * is success(true) if the monitor reports Wi-Fi enabled at the end, otherwise failure -1
     * "TimeOut", including when the monitor refuses the enable request.
     */
    public AsyncTaskSession<Void, Boolean> enableWifi(int time,
                                                      AsyncTaskCallback<Void, Boolean> callback) {
        return mAsyncTaskHelper.submitTask(new CallableTask<Void, Boolean>() {
            // Volatile because call sets it on the worker thread while the receiver and onCancel
            // read it from other threads.
            private volatile CountDownLatch mLatch;

            @Override
            protected void onCancel() {
                super.onCancel();
                // Counting down wakes the await in call early; the state check after the wait
                // still decides the result.
                if (null != mLatch) {
                    mLatch.countDown();
                    mLatch = null;
                }
                // Cancel may arrive before registration or after call already unregistered, which
                // unregisterQuietly absorbs.
                unregisterQuietly(mWifiStateReceiver);
            }

            @Override
            public AsyncTaskResult<Boolean> call() {
                AsyncTaskResult<Boolean> taskResult = null;
                // Already enabled: succeed at once, with no receiver or latch.
                if (mWifiMonitor.isWifiEnabled()) {
                    taskResult = getSuccessTaskResult(true, null);
                } else {
                    // The latch exists before the receiver is registered, so the receiver sees a
                    // non-null latch from its first broadcast.
                    mLatch = new CountDownLatch(1);
                    // If the request is refused, no wait happens and the check below normally
                    // yields the failure.
                    if (mWifiMonitor.enableWifi()) {
                        try {
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                            mContext.registerReceiver(mWifiStateReceiver, filter);
                            // Returns on the receiver's countDown, on cancel, or after time ms; a
                            // zero or negative time returns immediately. The boolean result is
                            // ignored because the outcome comes from re-reading the state.
                            mLatch.await(time, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // Clearing the latch first turns any late broadcast into a no-op.
                            mLatch = null;
                            unregisterQuietly(mWifiStateReceiver);
                        }
                    }
                    // Example: time=5000 and an ENABLED broadcast after 1200 ms releases the latch
                    // early and this check succeeds; with no broadcast the wait lasts 5000 ms and
                    // fails unless the monitor reports enabled anyway.
                    if (mWifiMonitor.isWifiEnabled()) {
                        taskResult = getSuccessTaskResult(true, null);
                    } else {
                        taskResult = getFailureTaskResult(-1, "TimeOut", null);
                    }
                }
                return taskResult;
            }

            private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Local copy because another thread may null the field between the check and
                    // countDown.
                    CountDownLatch latch = mLatch;
                    if (null != latch) {
                        String action = intent.getAction();
                        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                            // A missing extra yields -1, which never matches ENABLED; intermediate
                            // states such as enabling are ignored too.
                            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                            if (WifiManager.WIFI_STATE_ENABLED == state) {
                                latch.countDown();
                            }
                        }
                    }
                }
            };

        }, callback);
    }

    public boolean disableWifi() {
        return mWifiMonitor.disableWifi();
    }

    public boolean isWifiConnected() {
        return mWifiMonitor.isWifiConnected();
    }


    /**
     * The time argument selects the ScanWifiResult mode: negative waits until cancelled and
     * streams each scan broadcast as progress, zero returns the current list at once, and positive
     * waits that many milliseconds.
     */
    public AsyncTaskSession<List<ScanResult>, List<ScanResult>> startScanWifiAccessPoint(int time,
                                                                                         AsyncTaskCallback<List<ScanResult>, List<ScanResult>> callback) {
        return mAsyncTaskHelper.submitTask(new ScanWifiResult(time), callback);
    }


    /**
     * Returns the monitor's current list without starting a scan.
     */
    public List<ScanResult> getScanResultList() {
        return mWifiMonitor.getScanResultList();
    }

    public WifiInfo getConnectWifiInfo() {
        return mWifiMonitor.getConnectWifiInfo();
    }

    boolean disconnect() {
        return false;
    }


    public AsyncTaskSession connectWifiAccessPoint(String SSID, WifiMonitor.SecurityType pwdType, Bundle extraData) {
        return null;
    }

    boolean connectWifiAccessPoint(ScanResult result, Bundle extraData) {

        return false;
    }


    /**
     * Base for tasks whose work lives in doTask. A subclass sets mLatch and mWifiStateReceiver
     * inside doTask, and call always clears the latch and unregisters the receiver afterwards. If
     * doTask throws, mResult keeps whatever value it held, possibly null.
     */
    abstract class WifiTask<Progress, Result> extends CallableTask<Progress, Result> {
        protected abstract AsyncTaskResult<Result> doTask();

        protected CountDownLatch mLatch;
        protected final int mTimeout;
        protected AsyncTaskResult<Result> mResult;
        protected BroadcastReceiver mWifiStateReceiver;

        public WifiTask(int timeout) {
            mTimeout = timeout;
        }


        /**
         * Releasing the latch lets a blocked doTask return; mResult is left as is.
         */
        @Override
        protected void onCancel() {
            super.onCancel();
            if (null != mLatch) {
                mLatch.countDown();
                mLatch = null;
            }
            if (null != mWifiStateReceiver) {
                mContext.unregisterReceiver(mWifiStateReceiver);
                mWifiStateReceiver = null;
            }
        }

        @Override
        public AsyncTaskResult<Result> call() {
            try {
                mResult = doTask();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLatch = null;
                unregisterQuietly(mWifiStateReceiver);
            }
            return mResult;
        }
    }


    /**
     * Scan task whose behaviour depends on the sign of the scan time; see the submitting method.
     */
    class ScanWifiResult extends CallableTask<List<ScanResult>, List<ScanResult>> {
        /**
         * All fields here are volatile because the worker thread, the receiver callback and
         * onCancel share them.
         */
        private volatile int mScanTime;
        private volatile CountDownLatch mCountDownLatch;
        private volatile boolean mScanning;
        // the scan receiver is only registered when waiting indefinitely
        private volatile boolean mReceiverRegistered = false;

        public ScanWifiResult(int scanTime) {
            this.mScanning = false;
            this.mScanTime = scanTime;
        }

        @Override
        public AsyncTaskResult<List<ScanResult>> call() {
            // The scan is requested before the mode is chosen, so zero mode still starts a scan
            // but returns the list held at this moment.
            mWifiMonitor.startScanWifiAccessPoint();
            try {
                // Indefinite mode: only onCancel counting down the latch ends this wait, and each
                // scan-results broadcast meanwhile becomes a progress update.
                if (mScanTime < 0) {
                    mCountDownLatch = new CountDownLatch(1);
                    mScanning = true;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    mContext.registerReceiver(mWifiScanReceiver, filter);
                    // Set only after registration, so cleanup unregisters just what was
                    // registered.
                    mReceiverRegistered = true;
                    mCountDownLatch.await();
                } else if (mScanTime == 0) {
                    return getSuccessTaskResult(mWifiMonitor.getScanResultList(), null);
                } else {
                    // Timed mode registers no receiver, so it delivers no progress updates; the
                    // wait ends after mScanTime ms or on cancel.
                    mCountDownLatch = new CountDownLatch(1);
                    mScanning = true;
                    mCountDownLatch.await(mScanTime, TimeUnit.MILLISECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCountDownLatch = null;
                mScanning = false;
                // The flag stays false in the zero and timed modes, so no unregister is attempted
                // there.
                if (mReceiverRegistered) {
                    mReceiverRegistered = false;
                    mContext.unregisterReceiver(mWifiScanReceiver);
                }
            }
            // Both waiting modes end with a null result; the indefinite mode's lists have already
            // gone out as progress updates.
            return null;
        }

        @Override
        protected void onCancel() {
            super.onCancel();
            // Acts only while a wait is active; before the wait starts or after cleanup, cancel
            // does nothing beyond super.
            if (mScanning) {
                // Local copy guards against the worker nulling the field concurrently.
                CountDownLatch latch = mCountDownLatch;
                if (null != latch) {
                    latch.countDown();
                    mCountDownLatch = null;
                }
                mScanning = false;
                if (mReceiverRegistered) {
                    mReceiverRegistered = false;
                    mContext.unregisterReceiver(mWifiScanReceiver);
                }
            }
        }

        private BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts after the wait has ended are ignored.
                if (mScanning) {
                    String action = intent.getAction();
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                        // Each update carries the monitor's full current list, not data from the
                        // intent.
                        notifyProgressUpdate(mWifiMonitor.getScanResultList());
                    }
                }
            }
        };
    }

    /**
     * Switches Wi-Fi on when mEnable is true and off otherwise, waiting up to mTimeout ms for the
     * matching WIFI_STATE_CHANGED broadcast.
     */
    final class EnableWifiTask extends CallableTask<Void, Boolean> {
        protected final int mTimeout;
        protected CountDownLatch mLatch;
        protected AsyncTaskResult<Boolean> mResult;
        protected BroadcastReceiver mWifiStateReceiver;
        /**
         * Gate read by the receiver; volatile because the worker thread sets it.
         */
        protected volatile boolean mRunning;
        private final boolean mEnable;


        public EnableWifiTask(boolean enable, int timeout) {
            mEnable = enable;
            mTimeout = timeout;
            // Each instance owns its receiver; once call nulls this field, onCancel skips
            // unregistering it.
            mWifiStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mRunning) {
                        String action = intent.getAction();
                        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                            // Example: with mEnable false, only WIFI_STATE_DISABLED counts.
                            int target = mEnable ? WifiManager.WIFI_STATE_ENABLED
                                    : WifiManager.WIFI_STATE_DISABLED;
                            // This releases the wait only when the broadcast reports the target
                            // state and a latch is present.
                            if (target == state && null != mLatch) {
                                mLatch.countDown();
                            }
                        }
                    }
                }
            };
        }

        @Override
        public AsyncTaskResult<Boolean> call() {

            if (mWifiMonitor.isWifiEnabled() == mEnable) {
                mResult = getSuccessTaskResult(true, null);
            }

            boolean state = false;
            mRunning = true;
            if (mEnable) {
                state = mWifiMonitor.enableWifi();
            } else {
                state = mWifiMonitor.disableWifi();
            }

            // A refused request skips the wait; the fallback check below then decides the result.
            if (state) {
                try {
                    mLatch = new CountDownLatch(1);
                    mContext.registerReceiver(mWifiStateReceiver, getIntentFilter());
                    // Both branches re-read the state, and only the failure message differs.
                    // Example: mTimeout=3000 and a target broadcast at 800 ms gives true and then
                    // success; with no broadcast, the result is the timeout failure unless the
                    // state already matches.
                    if (mLatch.await(mTimeout, TimeUnit.MILLISECONDS)) {
                        if (mWifiMonitor.isWifiEnabled() == mEnable) {
                            mResult = getSuccessTaskResult(true, null);
                        } else {
                            mResult = getFailureTaskResult(-1,
                                    "Enable wifi failed!", null);
                        }
                    } else {
                        if (mWifiMonitor.isWifiEnabled() == mEnable) {
                            mResult = getSuccessTaskResult(true, null);
                        } else {
                            mResult = getFailureTaskResult(-1,
                                    "Enable wifi timeout!", null);
                        }
                    }
                } catch (Exception e) {
                    // After an exception mResult may still be null, which the fallback check
                    // handles.
                    e.printStackTrace();
                } finally {
                    mLatch = null;
                    mRunning = false;
                    // Nulling the field before unregistering makes a later onCancel see null and
                    // skip its own unregister.
                    BroadcastReceiver receiver = mWifiStateReceiver;
                    mWifiStateReceiver = null;
                    unregisterQuietly(receiver);
                }
            }

            // Covers a refused request, an exception during the wait, or any path that left no
            // result.
            if (null == mResult) {
                if (mWifiMonitor.isWifiEnabled() == mEnable) {
                    mResult = getSuccessTaskResult(true, null);
                } else {
                    mResult = getFailureTaskResult(-1,
                            "Enable wifi failed!", null);
                }
            }
            return mResult;
        }

        protected IntentFilter getIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            return filter;
        }

        @Override
        protected void onCancel() {
            super.onCancel();
            // Cancel releases the wait; call then reads the state and reports success or timeout
            // accordingly.
            if (null != mLatch) {
                mLatch.countDown();
                mLatch = null;
            }
            if (null != mWifiStateReceiver) {
                mContext.unregisterReceiver(mWifiStateReceiver);
                mWifiStateReceiver = null;
            }
        }
    }

    /**
     * Holds a connection target, either an SSID with a security type or a ScanResult.
     */
    class ConnectWifiTask extends CallableTask<Void, Boolean> {
        protected CountDownLatch mLatch;
        private Bundle mExtraData;
        protected final int mTimeout;
        protected AsyncTaskResult<Boolean> mResult;
        protected BroadcastReceiver mWifiStateReceiver;
        private ScanResult mScanResult;
        private WifiMonitor.SecurityType mSecurityType;
        protected volatile boolean mRunning;
        private String mSSID;

        /**
         * This constructor creates no receiver and leaves mScanResult null.
         */
        public ConnectWifiTask(String SSID, int timeOut, WifiMonitor.SecurityType securityType,
                               Bundle extraData) {
            mTimeout = timeOut;
            mSSID = SSID;
            mSecurityType = securityType;
            mExtraData = extraData;
        }

        public ConnectWifiTask(ScanResult scanResult, int timeOut, Bundle extraData) {
            mScanResult = scanResult;
            // Wrapped in quotes so it can be compared with WifiInfo.getSSID(), which returns
            // quoted names.
            mSSID = "\"" + scanResult.SSID + "\"";
            mTimeout = timeOut;
            mExtraData = extraData;

            // Listens for supplicant state changes and acts only while mRunning is true.
            mWifiStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (mRunning) {
                        String action = intent.getAction();
                        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                            SupplicantState supState = intent
                                    .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

                            // On COMPLETED, success is stored only if the connected SSID equals
                            // mSSID; completions for other networks are ignored.
                            if (SupplicantState.COMPLETED == supState) {
                                WifiInfo wifiInfo = mWifiMonitor.getConnectWifiInfo();
                                if (wifiInfo.getSSID().equals(mSSID)) {
                                    mResult = getSuccessTaskResult(true, null);
                                }

                            } else if (SupplicantState.DISCONNECTED == supState && intent
                                    .hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)) {
                                intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                            }

                        }

                    }


                }
            };
        }

        @Override
        public AsyncTaskResult<Boolean> call() {
            return null;
        }

    }

}
