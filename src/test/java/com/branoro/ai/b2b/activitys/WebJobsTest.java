package com.branoro.ai.b2b.activitys;

import static com.branoro.ai.b2b.activitys.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.FragmentCenter;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.cloud.CloudStub;

/** The web screen's types, and the coupon, forum feedback, forced-update and guide screens. */
public class WebJobsTest extends ScreenJobs {

    /**
     * This is the last address the WebView was asked to load, as recorded by its shadow, or null
     * if nothing was loaded.
     */
    private static String url(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Extras come in key and value pairs, so web(11, "url", u, "title", t) puts both strings into
     * the intent; an odd count would read past the end of the array.
     */
    private static ActivityWebView web(int type, String... extras) {
        Intent i = new Intent().putExtra("type", type);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(ActivityWebView.class, i).setup().get();
    }

    @Test
    public void eachTypeOpensItsUrl() throws Exception {
        account("web1@example.cn");
        ActivityMain main = main();
        clickInTab(main, FragmentCenter.class, R.id.discover_midea_shop);
        assertEquals("http://qrcode.vendor.example/activity/moreapp/index.html", url(next(main)));
        clickInTab(main, FragmentCenter.class, R.id.setting_help);
        ActivityWebView help = next(main);
        assertEquals("http://qrcode.vendor.example/b2bhelp/help.html", url(help));
        assertEquals(s(R.string.help), text(help, R.id.top_bar_title));
        clickInTab(main, FragmentCenter.class, R.id.discover_supplies_manager);
        ActivityWebView supplies = next(main); // opens the mall page and closes
        // started() takes the intent the supplies screen itself started, which must be the mall
        // screen.
        assertEquals(MangerFrgamentActivity.class.getName(), started(supplies).getComponent().getClassName());
        assertTrue(supplies.isFinishing());

        // Each type builds two new screens, one for the message and one for the check, and only
        // the http scheme of the address is checked.
        for (int type : new int[]{0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 19}) {
            assertTrue(type + ": " + url(web(type)), url(web(type)).startsWith("http://"));
        }
        ActivityWebView page = web(11, "url", "http://news.example/a.html", "title", "新闻");
        assertEquals("http://news.example/a.html", url(page));
        assertEquals("新闻", text(page, R.id.top_bar_title));
        // The extras keep the names the screen reads, and the account must appear in the address
        // as the username.
        assertTrue(url(web(12, "acount", "web1@example.cn", "acountPsw", "x")).contains("username=web1@example.cn"));
        // The content address has a space in it, and the check is that the image view is shown for
        // it.
        ActivityWebView image = web(17, "content", "http://img.example/a b.png", "title", "图");
        assertEquals(View.VISIBLE, image.findViewById(R.id.imageview).getVisibility());

        // customer service pages (type 14) open with the user's token
        ActivityCustomerServiceList service = Robolectric.buildActivity(ActivityCustomerServiceList.class).setup().get();
        service.itemClick(service.findViewById(R.id.sale_install));
        until(() -> shadowOf(service).peekNextStartedActivity() != null);
        // A controller is kept so the screen can be paused and resumed below, standing in for a
        // return from the login screen.
        org.robolectric.android.controller.ActivityController<ActivityWebView> c =
                Robolectric.buildActivity(ActivityWebView.class, started(service)).setup();
        ActivityWebView repair = c.get();
        String html = "http://qrcode.vendor.example/activity/customerService/html/";
        assertTrue(url(repair), url(repair).startsWith(html + "InstallRepair.html?token="));
        assertFalse(repair.isFinishing());
        // a page asking for a login: once the user has logged in, the page it names opens with a new token
        WebView page2 = (WebView) repair.findViewById(R.id.webview);
        // The page's client is called by hand with a login link whose url parameter names the
        // schedule page, and the screen must answer by starting the login screen instead of
        // loading it.
        shadowOf(page2).getWebViewClient().shouldOverrideUrlLoading(page2, html + "Login.html?type=userAppLogin&url=" + html + "Schedule.html&n=1");
        assertEquals(ActivityLogin.class.getName(), started(repair).getComponent().getClassName());
        c.pause().resume();
        // The account is already logged in, so on resume the screen fetches a token and loads the
        // named page; the fetch goes through the cloud, hence the polling.
        until(() -> url(repair).startsWith(html + "Schedule.html?token="));
        assertFalse(repair.isFinishing());
    }

    /** The user leaves the main screen before the supplies page's token comes: the page is not opened. */
    @Test
    public void suppliesTokenAfterLeavingOpensNothing() throws Exception {
        account("web2@example.cn");
        org.robolectric.android.controller.ActivityController<ActivityMain> screen = mainScreen();
        clickInTab(screen.get(), FragmentCenter.class, R.id.discover_supplies_manager);
        // The screen is destroyed before the token can arrive; the test then waits for the token's
        // log line, so the check below runs only after the answer has been handled.
        screen.pause().stop().destroy();
        until(() -> org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> "get token success!".equals(l.msg)));
        assertEquals(null, started(screen.get()));
    }

    @Test
    public void forumFeedbackLogsIntoTheForum() throws Exception {
        // No account is logged in yet, so the feedback screen starts the login screen.
        ActivityFeedback out = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        assertEquals(ActivityLogin.class.getName(), started(out).getComponent().getClassName());
        account("bbs1@example.cn");
        // After logging in, the login screen's result is handed back by hand, and the screen stays
        // open and loads the forum login address.
        out.onActivityResult(10000, Activity.RESULT_OK, null);
        assertFalse(out.isFinishing());
        assertTrue(url(out), url(out).startsWith(ActivityFeedback.BBS_BASE_URL + "member.php?mod=logging&action=login"));

        // A feedback screen built while logged in goes straight to the forum login with the
        // account's name.
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        assertTrue(url(feedback), url(feedback).startsWith(ActivityFeedback.BBS_BASE_URL + "member.php?mod=logging&action=login"));
        assertTrue(url(feedback).contains("username=bbs1@example.cn"));
    }

    @Test
    public void forcedUpdateOpensTheAppUpdate() throws Exception {
        account("upd1@example.cn");
        CloudStub.hold("app", "{\"appType\":\"0x00\",\"versionCode\":\"99\",\"url\":\"http://127.0.0.1/app.apk\",\"des\":\"新版本\"}");
        ((com.branoro.ai.b2b.utilitys.MainApplication) org.robolectric.RuntimeEnvironment.getApplication()).initUpdateData();
        until(() -> com.branoro.ai.b2b.utilitys.MainApplication.getUpdateAppBean() != null);
        ActivityForceUpdateDialog dialog = Robolectric.buildActivity(ActivityForceUpdateDialog.class).setup().get();
        // later() lets four seconds pass on the main looper before the dialog shown last is
        // confirmed.
        later();
        confirm();
        // The started intent carries the update bean, which must keep the held version and be
        // marked as forced.
        Intent update = started(dialog);
        assertEquals("type_update_info", update.getStringExtra("type"));
        com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean bean =
                (com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean) update.getSerializableExtra("data_bean");
        assertEquals("99", bean.versionCode);
        assertTrue(bean.isForceUpdate);
    }

    /** The home page (FragmentHome, in ActivityMain) opens the guide once it has service entrances. */
    @Test
    public void conversationGuideOpensFromTheHomePage() throws Exception {
        // The home entrance cache is filled with one service entrance before the home page is
        // added, so the page finds it while it starts.
        com.branoro.ai.b2b.utilitys.CacheFileUtil.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).putHomeCacheData("home_entrance",
                "{\"errorCode\":0,\"data\":[{\"service_name\":\"在线客服\",\"service_link\":\"http://bbs.example/kf.html\"}]}");
        ActivityMain main = main();
        // commitNow adds the page at once, so the guide it starts can be opened right away.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.branoro.ai.b2b.fragments.FragmentHome()).commitNow();
        ActivityOnlineConversationGuide guide = next(main);
        click(guide, R.id.guide_got_it);
        assertTrue(guide.isFinishing());

        // next() has already taken the first started intent, so a null here means the second home
        // page started nothing.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.branoro.ai.b2b.fragments.FragmentHome()).commitNow();
        assertEquals(null, started(main)); // shown once
    }
}
