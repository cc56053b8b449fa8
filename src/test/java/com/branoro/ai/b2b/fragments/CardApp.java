package com.branoro.ai.b2b.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.fragments.card.FragmentCard;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelB2bManager;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelDeviceManager;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.models.ModelUserManager;
import com.branoro.ai.b2b.models.ModelVersionManager;
import com.branoro.ai.b2b.push.ChannelPush;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utilitys.PswEncode;
import com.branoro.msmartsdk.middleware.SdkJob;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.cloud.CloudStub;

/**
 * The app as the card jobs run it: the cloud stand-in up, a made-up user registered and signed in
 * through the app's own login, appliances bound to that user, and ActivityMain on its devices tab.
 * The pages' JavaScript does not run under Robolectric: a job hands a card the iosbridge:// URL its
 * page would open and reads what the app loads back into the page.
 */
final class CardApp {
    static final String PASSWORD = "abc12345";
    /** Paths a download server was asked for. */
    static final List<String> downloads = new CopyOnWriteArrayList<>();
    private static HttpServer files;

    private CardApp() {
    }

    /** Lets the app's threads and its main looper (with its clock) run until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The cloud stand-in on the code's ports (waits while another run holds them). */
    static void cloud() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                CloudStub.start();
                return;
            } catch (BindException e) {
                CloudStub.stop();
                assertTrue("cloud ports busy", System.currentTimeMillis() < end);
                Thread.sleep(500);
            }
        }
    }

    /** The phone is on Wi-Fi (Robolectric's connectivity and Wi-Fi shadows). */
    static void wifiUp(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * A user who registered with the cloud and bound the given air conditioners (SN, name pairs)
     * earlier, now signing in through ModelAccountManager as the login screen does. Returns the
     * appliances' device ids.
     */
    static List<String> signIn(String mobile, String... snAndName) throws Exception {
        register(mobile);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < snAndName.length; i += 2) {
            ids.add(bind(snAndName[i], snAndName[i + 1]));
        }
        login(mobile);
        return ids;
    }

    /** Registers mobile with the cloud (stand-in up, phone on Wi-Fi) and signs the SDK in; returns the user id. */
    static String register(String mobile) throws Exception {
        // Robolectric gives each test a new application, and MainApplication a new SDK: the app's
        // model singletons made in an earlier test would still use that test's SDK managers.
        for (Class<?> c : new Class<?>[]{ModelAccountManager.class, ModelB2bManager.class, ModelDeviceManager.class,
                ModelHomeMananger.class, ModelUserManager.class, ModelBindDeviceManager.class, ModelVersionManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        cloud();
        CloudStub.hold("type", "{\"deviceType\":\"0xAC\",\"type\":\"0xAC\",\"name\":\"空调\",\"enName\":\"Air Conditioner\"}");
        wifiUp("home-router");
        SdkJob.Result code = new SdkJob.Result();
        MSmartSDK.getInstance().getUserManager().getVerifyCodeWithPhoneNum(mobile, "1", code);
        code.ok();
        SdkJob.Result reg = new SdkJob.Result();
        MSmartSDK.getInstance().getUserManager().registerWithPhoneNum(mobile, PASSWORD,
                CloudStub.lastVerifyCode(mobile), "用户" + mobile.substring(7), reg);
        reg.ok();
        return sdkLogin(mobile);
    }

    /** Signs the SDK in (no app state); returns the user id. */
    static String sdkLogin(String mobile) throws Exception {
        SdkJob.Result login = new SdkJob.Result();
        MSmartSDK.getInstance().getUserManager().loginWithAccount(mobile, PASSWORD, login);
        login.ok();
        return MSmartSDK.getInstance().getUserManager().getUserId();
    }

    /** Signs in through ModelAccountManager with the password encoded as the login screen does. */
    static void login(String mobile) throws Exception {
        final int[] login = {-2};
        ModelAccountManager.getInstance().login(mobile, PswEncode.encodePsw(PASSWORD), MD5Encoder.encode32(PASSWORD),
                false, new ModelCallback() {
            public void onStart() {
            }

            public void onFinish(ModelData data) {
                login[0] = 0;
            }

            public void onError(int errorCode, String msg) {
                login[0] = errorCode;
            }
        });
        until(() -> login[0] != -2);
        assertTrue("login " + login[0], login[0] == 0);
    }

    /** Binds an air conditioner to the signed-in user; returns its device id. */
    static String bind(String sn, String name) throws Exception {
        SdkJob.Result bind = new SdkJob.Result();
        MSmartSDK.getInstance().getDeviceManager().bindUserDeviceBySn(sn, name, "0xAC", (short) 2, bind);
        bind.ok();
        SdkJob.Result list = new SdkJob.Result();
        MSmartSDK.getInstance().getDeviceManager().getConfiguredDeviceList(list);
        for (Map<String, Object> d : list.ok().list) {
            if (name.equals(d.get("deviceName"))) {
                return (String) d.get("deviceID");
            }
        }
        throw new AssertionError("not bound: " + name);
    }

    /** ActivityMain started, its devices tab loaded with a card for each of count devices. */
    static ActivityMain main(int count) throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, com.branoro.ai.b2b.Run.launch()).setup().get();
        until(() -> devices(main).getDeviceList() != null && devices(main).getDeviceList().size() == count);
        return main;
    }

    static FragmentDevices devices(ActivityMain main) {
        return tab(main, FragmentDevices.class);
    }

    static <T extends Fragment> T tab(ActivityMain main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The screen the activity started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The page a card shows (its plug-in fragment's web view). */
    static WebView page(ExDataDevice device) {
        return (WebView) ((FragmentCard) device.fragment).getChildFragment().getView();
    }

    /** What the page does when it opens iosbridge://cmd?json. */
    static void send(WebView page, String cmd, String json) throws Exception {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "iosbridge://" + cmd + "?" + URLEncoder.encode(json, "UTF-8").replace("+", "%20"));
    }

    static String lastLoaded(WebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    /** A plug-in archive as the cloud offers it: the files of src/main/cards/T&lt;type&gt; at its root. */
    static byte[] pluginZip(String type) throws Exception {
        File dir = new File("src/main/cards/T" + type);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : Files.walk(dir.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new)) {
                zip.putNextEntry(new ZipEntry(dir.toPath().relativize(f.toPath()).toString()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A download server on 127.0.0.1 serving body at /name (none: refused); returns its URL. */
    static String serve(String name, byte[] body) throws Exception {
        if (files == null) {
            files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            files.start();
        }
        files.createContext("/" + name, ex -> {
            downloads.add(ex.getRequestURI().getPath());
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/" + name;
    }

    /** The cloud offers version of a card plug-in (size bytes) at url. */
    static void offer(String type, String version, String url, int size) {
        CloudStub.hold("app", "{\"appType\":\"" + type + "\",\"versionCode\":\"" + version + "\",\"url\":\"" + url
                + "\",\"des\":\"修复了已知问题\",\"packageSize\":\"" + (size + 1023) / 1024 + "\",\"updateTime\":\"2026-12-01\","
                + "\"configPurge\":\"0\",\"imposed\":\"0\"}");
    }

    static void stop() {
        // the app's status listener (ChannelPush, registered at login) would stay in the SDK's
        // listeners after this test
        MSmartSDK.getInstance().getTransportManager().unregisterSDKUpdateListener(
                ReflectionHelpers.getStaticField(ChannelPush.class, "notifyListener"));
        if (files != null) {
            files.stop(0);
            files = null;
        }
        downloads.clear();
        CloudStub.stop();
    }
}
