/*
 * Drives the app's push path under Robolectric against a local cloud stub. Pushes come in three
 * ways: JPush broadcasts sent to the app's own package, SDK push messages injected through
 * Run.push, and status codes raised on the SDK's transport manager. Results are read where a user
 * would see them: the inbox held by PushManager, notifications in the shadow NotificationManager,
 * activities the app starts, and the home and device counts in AppDataSize. Each test starts from
 * a fresh user and a running cloud stub, and the teardown stops both plus any icon server that
 * serve() opened.
 */
package com.branoro.ai.b2b.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ai.b2b.AppUser;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.Run;
import com.branoro.ai.b2b.Screens;
import com.branoro.ai.b2b.activitys.ActivityDevices;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.activitys.ActivityWebView;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.datas.manager.PushManager;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.sun.net.httpserver.HttpServer;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.cloud.CloudStub;

/**
 * Pushes: JPush broadcasts reach ChannelPush, which hands the SDK's messages to the SDK and shows
 * custom messages as notifications; the SDK's status codes come back through ChannelPush's status
 * listener to the inbox, the counters and the open screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPushTest {
    /**
     * Set only by serve(); down() stops it with no delay when a test started it.
     */
    private HttpServer web;

    @Before
    public void cloud() throws Exception {
        // Clears any user left by an earlier test before the cloud stub comes up.
        AppUser.fresh();
        CloudStub.start();
    }

    @After
    public void down() {
        CloudStub.stop();
        AppUser.fresh();
        // Only the icon test creates the server, so in the other tests this stays null.
        if (web != null) {
            web.stop(0);
        }
    }

    @Test
    public void sdkMessageIsStoredAndReachesTheOpenScreen() throws Exception {
        // Signs up an account owning one appliance named 客厅空调, then logs in as it.
        AppUser.signUp("13700000081", "客厅空调");
        AppUser.login("13700000081");
        // Built with is_mydevice set; the wait below holds until the signed-up appliance's name is
        // on screen.
        ActivityDevices devices = Robolectric.buildActivity(ActivityDevices.class,
                new Intent().putExtra("is_mydevice", true)).setup().get();
        Run.until(() -> Screens.texts(devices.getWindow().getDecorView()).contains("客厅空调"));

        // the appliance was activated by another account: the cloud pushes it through JPush
        String me = MainApplication.getUserId_2();
        // The appliance's SDK id, read from the first configured device, so the push names a
        // device this account really has.
        String deviceId = (String) AppUser.run(l -> MSmartSDK.getInstance().getDeviceManager()
                .getConfiguredDeviceList(l)).list.get(0).get("deviceID");
        // The old user is the logged-in one and the new user another id, with the tips text, so
        // the push reads as this appliance being taken over.
        String body = new JSONObject().put("applianceId", deviceId).put("oldHomegroupNumber", "").put("oldHomegroupId", "")
                .put("newHomegroupNumber", "").put("newHomegroupId", "").put("newUserId", "99").put("oldUserId", me)
                .put("tips", "设备已被其他账号激活").toString();
        // Four fields joined by ';': the message type, the receiving user id, the JSON body and a
        // trailing digit field.
        String message = "appliance/active;" + me + ";" + body + ";20261217120000";
        Run.push(message);

        // The open device screen reacts by showing its mydevice_tip string.
        Run.until(() -> Screens.texts(devices.getWindow().getDecorView())
                .contains(devices.getString(R.string.mydevice_tip)));
        // The inbox stores the raw message, unchanged, as mMsg.
        assertTrue(PushManager.getAllItems().stream().anyMatch(p -> message.equals(p.mMsg)));
    }

    @Test
    public void customPushWithIconAndActionOpensWhatItNames() throws Exception {
        // Needed first so the icon and page addresses carry the server's port.
        String base = serve();
        // Title and message fill the custom notification's text views and Iconurl supplies its
        // image; with Acttype 1, this test expects the tap to end on a web page at Actaddr.
        String extras = new JSONObject().put("msgtype", 0).put("Iconurl", base + "/icon.png").put("Title", "夏日活动")
                .put("Acttype", 1).put("Actaddr", base + "/sale.html").toString();
        jpush(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "空调限时优惠").putExtra(JPushInterface.EXTRA_EXTRA, extras));

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the count is polled rather than read once.
        Run.until(() -> shadowOf(nm).size() == 1);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        FrameLayout panel = new FrameLayout(app);
        // Inflates the notification's RemoteViews into a throwaway parent so its views can be read
        // and clicked.
        panel.addView(shown.contentView.apply(app, panel));
        assertEquals("夏日活动", ((TextView) panel.findViewById(R.id.statusbar_title)).getText().toString());
        assertEquals("空调限时优惠", ((TextView) panel.findViewById(R.id.statusbar_msg)).getText().toString());
        // A drawable here means the 8x8 PNG from serve() was downloaded and set.
        assertNotNull(((ImageView) panel.findViewById(R.id.icon)).getDrawable());

        // tapped: the app opens on its main screen, which opens the page the push names
        panel.findViewById(R.id.statusbar_bg).performClick();
        // The click's intent is delivered through the main looper, so that work must run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        // Starting ActivityMain with that intent is what makes it forward to the web page.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, open).setup().get();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/sale.html", page.getStringExtra("url"));
        // Tapping also removed the notification from the tray.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void statusCodesCountAddedDevicesAndLogOut() throws Exception {
        AppUser.signUp("13700000082");
        AppUser.login("13700000082");
        // Read after login so the check below is relative to whatever count the login set.
        int before = AppDataSize.getInstanse().getDeviceSize();
        // Code 6109 with an appliance's id, name and type should raise the device count by exactly
        // one.
        status(6109, "applianceId", "19000000010999", "deviceName", "卧室空调", "deviceType", "0xAC");
        Run.until(() -> AppDataSize.getInstanse().getDeviceSize() == before + 1);

        // Code 6002 naming the logged-in account ends the session.
        status(6002, "loginAccount", "13700000082");
        Run.until(() -> !MainApplication.isAccountLogined());
    }

    /** A batch push while a screen is in front: it opens as its tapped notification would. */
    @Test
    public void batchPushInFrontOpensItsLink() throws Exception {
        // A running main screen is what puts the app in front for this push.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        String body = new JSONObject().put("pushTitle", "公告").put("pushDescription", "系统维护")
                .put("pushLink", "http://127.0.0.1/notice.html").toString();
        // A batch push carries user id 0; its title, description and link come from the body.
        String message = "user/batchpush;0;" + body + ";20261217120000";
        Run.push(message);

        // The batch push is stored in the inbox as well as opened.
        assertTrue(PushManager.getAllItems().stream().anyMatch(p -> message.equals(p.mMsg)));
        // No notification is shown; instead the app starts ActivityMain again, as the tap would.
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), again.getComponent().getClassName());
        // Passing that intent to the running activity through onNewIntent leads to the page, with
        // pushLink as url and pushTitle as title.
        main.newIntent(again);
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/notice.html", page.getStringExtra("url"));
        assertEquals("公告", page.getStringExtra("title"));
    }

    /** A tapped page notification reaching the open main screen: the page it names opens. */
    @Test
    public void pageNotificationToTheOpenMainScreenOpensItsPage() throws Exception {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        String url = "http://127.0.0.1/sale.html";
        // The url travels both as the intent data and as the "URL" extra.
        main.newIntent(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .setData(Uri.parse(url)).putExtra("URL", url));
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(url, page.getStringExtra("url"));
    }

    /** A batch push while the app is in the background: a notification, gone from the tray once tapped. */
    @Test
    public void batchPushInTheBackgroundIsNotifiedUntilTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A single process entry for this package with pid 1; IMPORTANCE_CACHED marks it as not in
        // front, so the push becomes a notification.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        String body = new JSONObject().put("pushTitle", "公告").put("pushDescription", "系统维护")
                .put("pushLink", "http://127.0.0.1/notice.html").toString();
        Run.push("user/batchpush;0;" + body + ";20261217120000");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Run.until(() -> shadowOf(nm).size() == 1);
        FrameLayout panel = new FrameLayout(app);
        panel.addView(shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, panel));
        // pushDescription becomes the notification's message text.
        assertEquals("系统维护", ((TextView) panel.findViewById(R.id.statusbar_msg)).getText().toString());
        panel.findViewById(R.id.statusbar_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping reopens the main screen.
        assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, shadowOf(nm).size());
    }

    /** Removed from the last home one belongs to: no devices are left to count. */
    @Test
    public void leavingTheLastHomeLeavesNoDevices() throws Exception {
        AppUser.signUp("13700000083");
        AppUser.login("13700000083");
        // as the tabs counted them: a home of someone else's, with its two appliances
        AppDataSize.getInstanse().setHomeSize(1);
        // Seeded as if the tabs had counted one home and its two appliances.
        AppDataSize.getInstanse().setDeviceSize(2);
        // Code 6008 names the home the user was removed from.
        status(6008, "homegroupId", "90001", "tips", "你已被移出家庭");
        Run.until(() -> AppDataSize.getInstanse().getHomeSize() == 0);
        // With no home left, the device count drops to zero as well.
        assertEquals(0, AppDataSize.getInstanse().getDeviceSize());
    }

    /** What the SDK reports to its status listeners. */
    private static void status(int code, String... keyValues) {
        // Keys and values come in pairs, such as ("deviceType", "0xAC"); an odd count throws at
        // keyValues[i + 1].
        Map<String, Object> info = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            info.put(keyValues[i], keyValues[i + 1]);
        }
        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifyStatus(code, info);
    }

    /** A JPush broadcast to the app, as the JPush service sends it. */
    private static void jpush(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Category and package are both the app's own package name, so only this app's receivers
        // get the broadcast.
        app.sendBroadcast(intent.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper, and idling runs the receiver before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A web server on 127.0.0.1 with the push's icon (a PNG) and page; returns its address. */
    private String serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 ARGB bitmap encoded in memory as PNG; its bytes become the icon's response body.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/icon.png", ex -> {
            // The length is known in advance, so the response goes out with a fixed
            // Content-Length; closing the body ends the exchange.
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream os = ex.getResponseBody()) {
                os.write(png.toByteArray());
            }
        });
        web.start();
        return "http://127.0.0.1:" + web.getAddress().getPort();
    }
}
