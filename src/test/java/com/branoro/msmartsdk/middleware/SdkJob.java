package com.branoro.msmartsdk.middleware;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.appliance.StandInAppliance;
import stubs.cloud.CloudStub;

/**
 * Runs the SDK's jobs through MSmartSDK.getInstance() against the cloud stand-in: starts it, signs a
 * made-up user up and in, and waits for the listeners while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkJob {
    static final String PASSWORD = "abc12345";
    private static boolean started;
    /** The stand-in appliance the test started, if any. */
    StandInAppliance mAppliance;

    /** The job tests' tear-down: the appliance stopped, the SDK and the cloud down. */
    @After
    public void down() {
        if (mAppliance != null) {
            mAppliance.stop();
        }
        tearDown();
    }

    public static MSmartSDK sdk() {
        return MSmartSDK.getInstance();
    }

    /** Cloud up, SDK initialized (once per test), a new user registered by mobile and logged in. */
    public static void signIn(String mobile) throws Exception {
        if (!started) {
            // Robolectric gives each test a new application: the SDK's singletons made in an
            // earlier test would keep that one's Wi-Fi manager, database and looper.
            ReflectionHelpers.setStaticField(WifiConnectivityManager.class, "sInstance", null);
            ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
            ReflectionHelpers.setStaticField(TcpManager.class, "mInstance", null);
            ReflectionHelpers.setStaticField(BroadcastManager.class, "sInstance", null);
            // and earlier tests' managers would still take this test's events
            ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
            CloudStub.start();
            // once, as MainApplication does: a second init would orphan the managers of the first login
            sdk().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1010", "appKey", "10");
            started = true;
        }
        Result r = new Result();
        sdk().getUserManager().getVerifyCodeWithPhoneNum(mobile, "1", r);
        r.ok();
        r = new Result();
        sdk().getUserManager().registerWithPhoneNum(mobile, PASSWORD, CloudStub.lastVerifyCode(mobile), "测试", r);
        r.ok();
        r = new Result();
        sdk().getUserManager().loginWithAccount(mobile, PASSWORD, r);
        r.ok();
    }

    /** The phone on a Wi-Fi network named ssid (Robolectric's Wi-Fi and connectivity shadows). */
    public static void wifiUp(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ScanResult router = new ScanResult();
        router.SSID = ssid;
        router.capabilities = "[WPA2-PSK-CCMP][ESS]";
        ShadowWifiManager wm = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        wm.setScanResults(Collections.singletonList(router));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setBSSID("02:00:00:aa:bb:cc");
        wm.setConnectionInfo(info);
    }

    /** Stops what a login started (the LAN scan) and the cloud, so later tests start clean. */
    public static void tearDown() {
        started = false;
        BroadcastManager.getInstance().stopScan();
        CloudStub.stop();
    }

    public static void await(long timeoutMs, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Listener of every kind: keeps what it was given. */
    public static class Result implements MSmartListener, MSmartMapListener, MSmartListListener {
        public volatile boolean done;
        public volatile int code;
        public volatile String msg;
        public volatile Map<String, Object> map;
        public volatile List<Map<String, Object>> list;

        @Override
        public void onComplete() {
            done = true;
        }

        @Override
        public void onComplete(Map<String, Object> result) {
            map = result;
            done = true;
        }

        @Override
        public void onComplete(List<Map<String, Object>> result) {
            list = result;
            done = true;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            code = errorCode;
            msg = errorMsg;
            done = true;
        }

        public Result ok() throws Exception {
            SdkJob.await(15000, () -> done);
            assertEquals(msg, 0, code);
            return this;
        }

        public int error() throws Exception {
            SdkJob.await(15000, () -> done);
            return code;
        }
    }
}
