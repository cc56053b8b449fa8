package com.branoro.ai.b2b.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelDeviceManager;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.utilitys.GlobalUdpUtil;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.msmartsdk.middleware.SdkJob;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.appliance.StandInAppliance;

/**
 * The binding screens as the app runs them: a user signed in at the cloud stand-in (as the app marks
 * it), the phone's Wi-Fi on Robolectric's shadows, and the way from one screen to the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindJob.App.class)
abstract class BindJob {
    /** The stand-in appliance the test started, if any. */
    StandInAppliance mAppliance;

    /** The app without its start-up work; SdkJob.signIn starts the SDK. */
    public static class App extends MainApplication {
        @Override
        protected void subOncreate() {
            sInstance = this;
        }
    }

    /** Stops the appliance, closes the screens the test opened and the SDK. */
    @After
    public void down() {
        if (mAppliance != null) {
            mAppliance.stop();
        }
        close();
        SdkJob.tearDown();
    }

    static void signIn(String mobile) throws Exception {
        // the app's singletons that keep the SDK managers of an earlier test's application
        ReflectionHelpers.setStaticField(ModelBindDeviceManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ModelDeviceManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ModelHomeMananger.class, "sInstance", null);
        // the appliances an earlier test's screen found (a static list the process keeps)
        ReflectionHelpers.setStaticField(ActivityBindDeviceSelectAppliances.class, "mCacheList", null);
        ReflectionHelpers.setStaticField(GlobalUdpUtil.class, "globalUdpUtil", null);
        ReflectionHelpers.setStaticField(GlobalUdpUtil.class, "mCacheList", null); // and the ones the LAN watch found
        // a new process has no subscribers: an earlier test's SDK managers would answer this one's events too
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        SdkJob.signIn(mobile);
        MainApplication.setLogin(true);
    }

    /** The phone on the Wi-Fi network ssid; the scan sees it with caps at frequency MHz, and the others. */
    static void wifi(String ssid, String caps, int frequency, ScanResult... others) {
        SdkJob.wifiUp(ssid);
        List<ScanResult> scan = new ArrayList<>(Arrays.asList(others));
        scan.add(0, scanResult(ssid, caps, frequency));
        shadowOf(wifiManager()).setScanResults(scan);
        join(ssid);
    }

    /** The phone joins ssid (as the user does in the system Wi-Fi settings). */
    static void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid); // WifiInfo.getSSID() quotes it, as Android does
        shadowOf(info).setBSSID("02:00:00:aa:bb:cc");
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    /** The user signed in, the phone on the home router, the code scanner open (the router's password given). */
    static ActivityBindCapture scanning(String mobile) throws Exception {
        signIn(mobile);
        wifi("home-router", "[WPA2-PSK-CCMP][ESS]", 2437);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBindCapture.class)
                .putExtra("routerSSID", "home-router").putExtra("routerPassword", "pass1234")
                .putExtra("routerCapabilities", "[WPA2-PSK-CCMP][ESS]");
        return start(ActivityBindCapture.class, start);
    }

    static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    static ScanResult scanResult(String ssid, String caps, int frequency) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:01";
        r.capabilities = caps;
        r.frequency = frequency;
        r.level = -45;
        return r;
    }

    /** The screen from started next, built with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(String.valueOf(intent.getExtras()), screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** The screen built, created and resumed; close() ends it. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        sOpen.add(c);
        return c.get();
    }

    /** Pauses and destroys the screens a test opened (their timers, scans and animations stop). */
    static void close() {
        for (ActivityController<?> c : sOpen) {
            c.pause().stop().destroy();
        }
        sOpen.clear();
    }

    private static final List<ActivityController<?>> sOpen = new ArrayList<>();
}
