/*
 * Drives the non-card screens that MangerFrgamentActivity hosts, each reached through the app's
 * own buttons or intent builders after a CardApp sign-in. The web helper finds a screen's page
 * whether the content fragment's view is a WebView itself or holds one as R.id.webview. For the
 * mall, the PostedWebView shadow records the login post, because Robolectric's web view keeps no
 * posted data; the test polls the recorded fields until the app posts. CardApp.stop runs after
 * every test.
 */
package com.branoro.ai.b2b.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityDevices;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PswEncode;
import com.branoro.msmartsdk.middleware.SdkJob;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The screens MangerFrgamentActivity hosts besides the cards: the virtual experience card, the
 * list of users a device is shared with (a share is cancelled), and the mall and forum web pages,
 * which are handed the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {

    @After
    public void down() {
        CardApp.stop();
    }

    private static WebView web(MangerFrgamentActivity host) {
        // The page sits in the fragment that fills R.id.content_frame.
        android.view.View view = host.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        return view instanceof WebView ? (WebView) view : (WebView) view.findViewById(R.id.webview);
    }

    @Test
    public void virtualExperienceCard() throws Exception {
        CardApp.signIn("13900000401");
        ActivityMain main = CardApp.main(0);
        CardApp.tab(main, FragmentCenter.class).getView().findViewById(R.id.discover_virtual_exp).performClick();
        MangerFrgamentActivity host = CardApp.next(main, MangerFrgamentActivity.class);
        WebView page = web(host);
        // Every page of the virtual card is loaded from the same directory, so both later URLs are
        // built from this prefix.
        String dir = "file://" + FileUtils.CUSPATH + MainApplication.mVirtualName + "/";
        assertEquals(dir + "controlPanel.html", CardApp.lastLoaded(page));

        // the card's panel is the page its config.properties names
        CardApp.send(page, "showControlPanelPage", "{}");
        assertEquals(dir + "panel.html", CardApp.lastLoaded(page));
        // On this card, goBack finishes the host activity itself.
        CardApp.send(page, "goBack", "{}");
        assertTrue(host.isFinishing());
    }

    @Test
    public void shareUserListCancelsAShare() throws Exception {
        // The share is built through the SDK, not the UI. An invitation goes to 0403 for the
        // device, and 0403 then accepts with 0402 as owner. Only then does 0402 sign in to the
        // app, so the list shows exactly one shared user.
        String friend = CardApp.register("13900000403");
        CardApp.register("13900000402");
        String device = CardApp.bind("000000P0000000Q1B88C0A2E0E0A0402", "客厅空调");
        SdkJob.Result invite = new SdkJob.Result();
        MSmartSDK.getInstance().getDeviceManager().shareDevice(friend, device, invite);
        invite.ok();
        CardApp.sdkLogin("13900000403");
        SdkJob.Result accept = new SdkJob.Result();
        MSmartSDK.getInstance().getDeviceManager().responseOwnerShareDevice(device, "13900000402", true, accept);
        accept.ok();
        CardApp.sdkLogin("13900000402");
        CardApp.login("13900000402");
        ActivityMain main = CardApp.main(1);

        // "Me" -> shared devices -> the device: the users it is shared with
        CardApp.tab(main, FragmentCenter.class).getView().findViewById(R.id.my_homes).performClick();
        ActivityDevices devices = CardApp.next(main, ActivityDevices.class);
        ListView rows = (ListView) devices.findViewById(R.id.devices_list);
        CardApp.until(() -> rows.getAdapter().getCount() == 1);
        // The row view is built from the adapter, because the click needs a view for position 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        MangerFrgamentActivity host = CardApp.next(devices, MangerFrgamentActivity.class);
        RecyclerView users = (RecyclerView) host.findViewById(R.id.list);
        CardApp.until(() -> users.getChildCount() == 1);
        assertEquals("用户0403", ((TextView) users.getChildAt(0).findViewById(R.id.member_name)).getText().toString());

        // Tapping the user opens a confirmation dialog; confirming it cancels the share, and the
        // list then empties.
        users.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        CardApp.until(() -> users.getAdapter().getItemCount() == 0);
        // Cross-checks with the SDK that no user remains shared on the device, not just that the
        // list looks empty.
        SdkJob.Result shares = new SdkJob.Result();
        MSmartSDK.getInstance().getDeviceManager().getShareUserListByDeviceIds(java.util.Collections.singletonList(device), shares);
        assertEquals(0, shares.ok().list.size());
    }

    /** Keeps what a page posts (Robolectric's web view does not). */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        /**
         * volatile so the test thread polling at the mall step sees values written on whichever
         * thread calls postUrl.
         */
        static volatile String url;
        static volatile String data;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            // Decoded with the platform's default charset, which is enough for the ASCII form
            // fields matched later.
            data = new String(postData);
        }
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void mallAndForumAreHandedTheUser() throws Exception {
        CardApp.signIn("13900000404");
        ActivityMain main = CardApp.main(0);

        // The forum URL must carry the account id, the mobile and the encoded password so the page
        // can log the user in.
        main.startActivity(MangerFrgamentActivity.actioBBSFrgament(main, null));
        WebView forum = web(CardApp.next(main, MangerFrgamentActivity.class));
        // The loaded URL is the failure message, so a mismatch shows what was actually loaded.
        assertTrue(CardApp.lastLoaded(forum), CardApp.lastLoaded(forum).contains(
                "member.php?mod=logging&action=login&mj_login=1&type=1&mjuid=" + MainApplication.getAccountId()
                        + "&username=13900000404&password=" + PswEncode.encodePsw(CardApp.PASSWORD)));

        main.startActivity(MangerFrgamentActivity.actionMallFrgament(main, "http://mall.example/?", "商城"));
        WebView mall = web(CardApp.next(main, MangerFrgamentActivity.class));
        assertEquals("http://mall.example/?", CardApp.lastLoaded(mall));
        // the mall's page asks for its login: the app gets a code for the user's mobile and posts it
        shadowOf(mall).getWebViewClient().shouldOverrideUrlLoading(mall,
                "http://mall.example/user.php?action=login&callbackurl=http://mall.example/");
        CardApp.until(() -> PostedWebView.url != null);
        assertEquals("https://mall.example/api/user_auth", PostedWebView.url);
        // Expects a 16-hex-digit code, a numeric timestamp, a 32-hex-digit sign and a return URL,
        // in that order.
        assertTrue(PostedWebView.data, PostedWebView.data.matches("mobile=13900000404&code=[0-9a-f]{16}&timestamp=\\d+&sign=[0-9a-f]{32}&rurl=.*"));
    }
}
