package com.branoro.ai.b2b.activitys;

import static com.branoro.ai.b2b.activitys.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.FragmentCenter;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import stubs.cloud.CloudStub;

/** My devices and my shares through the real screens, from the "me" tab, against the cloud stand-in. */
public class DeviceJobsTest extends ScreenJobs {

    /**
     * One SN per test, so each test binds a device of its own.
     */
    private static final String SN = "000000P0000000Q1B88C0A2E0E0A0005", SN2 = "000000P0000000Q1B88C0A2E0E0A0006",
            SN3 = "000000P0000000Q1B88C0A2E0E0A0007";

    /** Binds the appliance by its SN the way the binding screens end (the SDK's bindUserDeviceBySn). */
    private static void bind(String sn, String name) throws Exception {
        // 0 means pending, 1 means done, and any other value is the error code, which the
        // assertion then shows.
        final int[] state = {0};
        MSmartSDK.getInstance().getDeviceManager().bindUserDeviceBySn(sn, name, "0xAC", (short) 0, new MSmartListener() {
            public void onComplete() {
                state[0] = 1;
            }

            public void onError(int code, String msg) {
                state[0] = code;
            }
        });
        until(() -> state[0] != 0);
        assertEquals(1, state[0]);
    }

    /**
     * True clicks the my_devices row, false the my_homes row, whose list the tests treat as the
     * shares list.
     */
    private static ActivityDevices devices(boolean mine) throws Exception {
        ActivityMain main = main();
        clickInTab(main, FragmentCenter.class, mine ? R.id.my_devices : R.id.my_homes);
        return next(main);
    }

    private static void open(ActivityDevices list, String name) {
        ListView view = (ListView) list.findViewById(R.id.devices_list);
        // Lays out the rows so getChildAt returns them; the first row whose texts contain the name
        // is clicked, and no match throws an AssertionError naming it.
        shadowOf(view).populateItems();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (com.branoro.ai.b2b.Screens.texts(view.getChildAt(i)).contains(name)) {
                view.performItemClick(view.getChildAt(i), i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void myDeviceDetailRenameShareAndUnbind() throws Exception {
        register("friend1@example.cn");
        account("dev1@example.cn");
        bind(SN, "客厅空调");
        login("dev1@example.cn", PASSWORD); // the login brings the user's devices into the local store

        ActivityDevices mine = devices(true);
        until(() -> rows(mine, R.id.devices_list).contains("客厅空调"));
        // This title marks the devices the user added, against the shared-devices title checked in
        // the next test.
        assertEquals("我添加的", text(mine, R.id.title_1));
        open(mine, "客厅空调");
        ActivityDeviceInfo info = next(mine);
        click(info, R.id.modify_device_name);
        ActivityDeviceInfoEdit edit = next(info);
        // The name with a space is expected to be refused with the illegal-name toast; the same
        // name without the space is accepted.
        type(edit, R.id.device_name, "卧室 空调");
        right(edit);
        toast(s(R.string.devicename_illegal));
        type(edit, R.id.device_name, "卧室空调");
        right(edit);
        finished(edit);
        // The edit screen's result is passed on by hand with request code 10, and the new name
        // must then show on the info screen.
        info.onActivityResult(10, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("卧室空调", text(info, R.id.device_name));

        // my shares: the device's share list offers to find a user and share it
        ActivityDevices shares = devices(false);
        until(() -> rows(shares, R.id.devices_list).contains("卧室空调"));
        open(shares, "卧室空调");
        Activity shareList = next(shares);
        click(shareList, R.id.share_device);
        ActivityInviteMemeber invite = next(shareList);
        type(invite, R.id.edit_user_name, "friend1@example.cn");
        ((android.widget.EditText) invite.findViewById(R.id.edit_user_name)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        until(() -> row(invite, R.id.listview, "friend1@example.cn") != null);
        ListView found = (ListView) invite.findViewById(R.id.listview);
        found.performItemClick(found.getChildAt(0), 0, 0);
        ActivityMemberDetail detail = next(invite);
        click(detail, R.id.invite_user);
        finished(detail);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // unbind
        info = Robolectric.buildActivity(ActivityDeviceInfo.class, info.getIntent()).setup().get();
        click(info, R.id.del_device);
        confirm();
        toast(s(R.string.delete_success));
        finished(info);
        ActivityDevices after = devices(true);
        // The list's empty view shows once no device is left.
        until(() -> after.findViewById(android.R.id.empty).isShown());
    }

    @Test
    public void sharedDeviceAcceptedInMessagesThenCancelled() throws Exception {
        register("friend2@example.cn");
        account("dev2@example.cn");
        bind(SN2, "书房空调");
        String deviceId = deviceId();
        final String friendId = search("friend2@example.cn").id;
        final int[] state = {0};
        // The share is made through the SDK directly; the wait ends on either outcome.
        MSmartSDK.getInstance().getDeviceManager().shareDevice(friendId, deviceId, new MSmartListener() {
            public void onComplete() {
                state[0] = 1;
            }

            public void onError(int code, String msg) {
                state[0] = code;
            }
        });
        until(() -> state[0] != 0);

        // Read while the owner is still signed in; the push below carries it as the sharer's
        // userId.
        String ownerId = com.branoro.ai.b2b.utilitys.MainApplication.getUserId_2();
        // the invitation reaches the friend through JPush, who accepts it in his messages
        login("friend2@example.cn", PASSWORD);
        String tips = "dev2@example.cn 向您共享了设备 书房空调";
        // The push string has four ';'-separated parts: topic, recipient id, JSON body and time;
        // its tips text must match the row the test waits for.
        com.branoro.ai.b2b.Run.push("appliance/user/share/send;" + friendId + ";{\"loginAccount\":\"dev2@example.cn\",\"userId\":" + ownerId
                + ",\"applianceId\":\"" + deviceId + "\",\"applianceName\":\"书房空调\",\"tips\":\"" + tips + "\"};" + System.currentTimeMillis());
        ActivityMain main = main();
        clickInTab(main, FragmentCenter.class, R.id.top_bar_right);
        ActivityMessageCenter messages = next(main);
        until(() -> rows(messages, R.id.listview).contains(tips));
        row(messages, R.id.listview, tips).findViewById(R.id.btn_yes).performClick();
        // answered: the buttons grey out at the tap, the answer is stored once the cloud has taken it
        until(() -> com.branoro.ai.b2b.datas.manager.PushManager.getAllItems().stream().anyMatch(p -> p.mAcceptType == 1));
        right(messages); // clear
        confirm();
        until(() -> messages.findViewById(R.id.message_empty).isShown());
        login("friend2@example.cn", PASSWORD); // the login brings the shared device into the local store

        ActivityDevices shared = devices(true);
        until(() -> rows(shared, R.id.devices_list).contains("书房空调"));
        // This title marks the list as devices shared with the user.
        assertEquals("来自共享的", text(shared, R.id.title_1));
        open(shared, "书房空调");
        ActivityDeviceInfo info = next(shared);
        click(info, R.id.modify_device_name); // only the owner renames the device
        // As a non-owner, tapping rename starts no screen.
        assertNull(started(info));
        click(info, R.id.del_device);
        confirm();
        toast(s(R.string.delete_success));
        finished(info);
        // Signing in again refreshes the local store before the list is opened.
        login("friend2@example.cn", PASSWORD);
        ActivityDevices after = devices(true);
        until(() -> after.findViewById(android.R.id.empty).isShown());
    }

    /** The id of the user's first device. */
    private static String deviceId() throws Exception {
        // Takes the "deviceID" entry of the first listed device; an empty list makes get(0) throw.
        return (String) firstDevice().get("deviceID");
    }

    private static Map<String, Object> firstDevice() throws Exception {
        // An array of a raw List lets the callback hand back the list; only onComplete sets it, so
        // an error leaves the wait running.
        final java.util.List<Map<String, Object>>[] mine = new java.util.List[1];
        MSmartSDK.getInstance().getDeviceManager().getAllDeviceList(new com.branoro.msmartsdk.openapi.MSmartListListener() {
            public void onComplete(java.util.List<Map<String, Object>> list) {
                mine[0] = list;
            }

            public void onError(int code, String msg) {
            }
        });
        until(() -> mine[0] != null);
        return mine[0].get(0);
    }

    /** The coupon a new device brings, offered once the bind success screen closes (the token is the device id): claimed once, then shown in the messages. */
    @Test
    public void couponForANewDevice() throws Exception {
        account("coupon1@example.cn");
        com.branoro.ai.b2b.datas.HomeInfo home = new com.branoro.ai.b2b.datas.HomeInfo();
        home.familyName = "我家";
        final int[] made = {0};
        // The home is made first through the home model, so the bind below has a home to go into.
        com.branoro.ai.b2b.models.ModelHomeMananger.getInstance().createHome(home, callback(made));
        until(() -> made[0] != 0);
        bind(SN3, "厨房空调"); // into that home
        String deviceId = deviceId();
        // familyId is turned into text with String.valueOf, the form swichHome takes.
        String homeId = String.valueOf(firstDevice().get("familyId"));
        com.branoro.ai.b2b.models.ModelHomeMananger.getInstance().swichHome(homeId); // the home the bind screens work in
        ActivityMain main = main();
        // The success screen gets only deviceId and deviceSN and is run through its whole life up
        // to destroy.
        Robolectric.buildActivity(ActivityBindDeviceSuccess.class, new android.content.Intent()
                .putExtra("deviceId", deviceId).putExtra("deviceSN", SN3)).setup().pause().stop().destroy();
        ActivityGetCoupon coupon = next(main); // the success screen closed: the cloud grants the coupon, offered in front
        assertEquals(deviceId, coupon.getIntent().getStringExtra("token"));
        click(coupon, R.id.coupon_button);
        ActivityWebView web = next(coupon);
        // The coupon screen finishes as soon as it opens the web page.
        assertTrue(coupon.isFinishing());
        android.webkit.WebView page = (android.webkit.WebView) web.findViewById(R.id.webview);
        // A simulated page navigation to getPrizeInfo is answered with a javascript:nativePrize(
        // call whose text contains couponId.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://coupon.example/getPrizeInfo");
        until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:nativePrize("));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("couponId"));

        // Opens a second page with type 15 and the same device token, as the coupon screen passed.
        ActivityWebView again = Ui.open(new android.content.Intent(coupon, ActivityWebView.class).putExtra("type", 15).putExtra("token", deviceId));
        android.webkit.WebView page2 = (android.webkit.WebView) again.findViewById(R.id.webview);
        shadowOf(page2).getWebViewClient().shouldOverrideUrlLoading(page2, "http://coupon.example/getPrizeInfo");
        until(() -> "javascript:pageReload();".equals(shadowOf(page2).getLastLoadedUrl())); // one coupon per device

        // The prizeType link with type=1 on the first page opens the message center, where some
        // row must mention couponId; the assertion message prints the rows.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://coupon.example/prizeType?type=1");
        ActivityMessageCenter messages = next(web);
        assertTrue(rows(messages, R.id.listview).toString(), rows(messages, R.id.listview).toString().contains("couponId"));
    }
}
