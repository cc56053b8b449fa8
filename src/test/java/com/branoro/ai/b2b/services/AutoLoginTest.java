/*
 * Runs the launcher flow with saved credentials against a local cloud stub. Preferences are seeded
 * as an earlier login would leave them, ActivityWelcome is built, and the AutoLoginService it
 * starts is created and started by hand. Tests wait on AutoLoginService's static login status,
 * then check either the next screen's tabs or, on failure, the toast and the still-open welcome.
 * ticking advances the main looper's clock while polling, and tab finds a fragment among
 * ActivityMain's tabs.
 */
package com.branoro.ai.b2b.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.branoro.ai.b2b.AppUser;
import com.branoro.ai.b2b.Run;
import com.branoro.ai.b2b.Screens;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.activitys.ActivityWelcome;
import com.branoro.ai.b2b.fragments.FragmentDevices;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PreferenceUtils;
import com.branoro.ai.b2b.utilitys.PswEncode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.cloud.CloudStub;

/**
 * Auto login from the launcher: the welcome screen starts AutoLoginService, which logs in with the
 * saved account through the SDK; the tabs then show the user's homes and devices. A wrong saved
 * password ends on the welcome screen's error.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoLoginTest {
    @Before
    public void cloud() throws Exception {
        AppUser.fresh();
        CloudStub.start();
    }

    @After
    public void down() {
        CloudStub.stop();
        AppUser.fresh();
    }

    @Test
    public void savedAccountLogsInAndTabsShowHomesAndDevices() throws Exception {
        // One account with two appliances, which both the device tab and the count on the me tab
        // must show.
        AppUser.signUp("13700000071", "客厅空调", "卧室空调");
        // The saved password is stored encoded, the form the service reads.
        save("13700000071", PswEncode.encodePsw(AppUser.PASSWORD));

        ActivityWelcome welcome = welcomeWithLogin();
        Run.until(() -> AutoLoginService.getLoginStatus() == AutoLoginService.LoginStatus.LOGIN_SUCCESS);
        // Success is reported before the welcome moves on; advancing its clock by a second lets
        // that delayed step start ActivityMain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().visible().get();
        ticking(() -> {
            // getDeviceList is called reflectively and polled until both signed-up appliances are
            // listed.
            List<?> cards = ReflectionHelpers.callInstanceMethod(tab(main, FragmentDevices.class), "getDeviceList");
            return cards != null && cards.size() == 2;
        });
        Screens.shot(main, "autologin-devices");
        // Tab 2 is the me tab, recognised by this account's display text 用户0071.
        main.onTabSelected(2);
        ticking(() -> Screens.texts(main.getWindow().getDecorView()).contains("用户0071"));
        List<String> me = Screens.shot(main, "autologin-me");
        // Each count is the text just before its label: one home and the two devices.
        assertEquals("1", me.get(me.indexOf("我的家庭") - 1));
        assertEquals("2", me.get(me.indexOf("我的设备") - 1));
    }

    @Test
    public void wrongSavedPasswordShowsTheErrorOnWelcome() throws Exception {
        AppUser.signUp("13700000072");
        // Encodes a password other than the one signed up, so the cloud rejects it.
        save("13700000072", PswEncode.encodePsw("wrong999"));

        ActivityWelcome welcome = welcomeWithLogin();
        Run.until(() -> AutoLoginService.getLoginStatus() == AutoLoginService.LoginStatus.LOGIN_ERROR);
        // The welcome stays open to show the error.
        assertTrue(!welcome.isFinishing());
        // The cloud's message text becomes the toast.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!MainApplication.isAccountLogined());
    }

    /** Without a network the login fails at once (1003, no message): the welcome tells it by its code. */
    @Test
    public void noNetworkErrorIsToldByItsCode() throws Exception {
        save("13700000073", PswEncode.encodePsw(AppUser.PASSWORD));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the login fails before reaching the cloud stub.
        shadowOf(cm).setActiveNetworkInfo(null);

        welcomeWithLogin();
        Run.until(() -> AutoLoginService.getLoginStatus() == AutoLoginService.LoginStatus.LOGIN_ERROR);
        // With no message to show, the toast is built from the code, 1003 in parentheses.
        assertEquals("网络返回异常(1003)", ShadowToast.getTextOfLatestToast());
    }

    /** Runs the app, its clock moving, until the condition holds. */
    static void ticking(Callable<Boolean> condition) throws Exception {
        Run.until(() -> {
            // Advances the paused main looper 100 ms per poll, so timed work keeps running while
            // the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** The launcher's screen, and the login service it starts run as the system would. */
    private static ActivityWelcome welcomeWithLogin() {
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        Intent service;
        // Skips other services the welcome started; if AutoLoginService never started, service
        // ends up null and the loop throws.
        do {
            service = shadowOf(welcome).getNextStartedService();
        } while (!AutoLoginService.class.getName().equals(service.getComponent().getClassName()));
        // Creates the service and delivers one start with flags 0 and start id 1, as the system
        // would.
        Robolectric.buildService(AutoLoginService.class, service).create().startCommand(0, 1);
        return welcome;
    }

    /** What an earlier login left in the preferences. */
    private static void save(String account, String password) {
        // Keys are spelled as the app stores them.
        PreferenceUtils.setConfig("login_acount", account);
        PreferenceUtils.setConfig("login_acount_password", password);
    }

    static <T> T tab(ActivityMain main, Class<T> type) {
        // Returns the first attached fragment of the requested type; if none is there, it fails
        // with the type's name.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }
}
