package com.branoro.ai.b2b.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.branoro.ai.b2b.AppUser;
import com.branoro.ai.b2b.Screens;
import com.branoro.ai.b2b.services.AutoLoginService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.conscrypt.Conscrypt;
import org.robolectric.annotation.GraphicsMode;

import java.security.Provider;
import java.security.Security;
import java.time.Duration;
import java.util.List;

import stubs.cloud.CloudStub;

/**
 * The app's start (README's start command): the launcher's welcome screen, then ActivityMain and
 * its three tabs, each drawn to target/screens with its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Up before the application starts (MainApplication asks the cloud for an app update). Its TLS
     * goes through Conscrypt, as the app's client does under Robolectric: here, before a test,
     * Robolectric has not put Conscrypt first yet, and the JDK's TLS server and Conscrypt's client
     * never finish their handshake.
     */
    @BeforeClass
    public static void cloud() throws Exception {
        Provider conscrypt = Conscrypt.newProvider();
        Security.insertProviderAt(conscrypt, 1);
        try {
            CloudStub.start();
        } finally {
            Security.removeProvider(conscrypt.getName());
        }
    }

    @AfterClass
    public static void down() {
        CloudStub.stop();
    }

    /** A new process: signed out, the app's models made afresh (also for the tests after this). */
    @Before
    @After
    public void fresh() {
        AppUser.fresh();
    }

    /** Whether the activity started the service (among those it started). */
    static boolean started(Activity from, Class<?> service) {
        for (Intent i; (i = shadowOf(from).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void welcomeThenMainWithThreeTabs() throws Exception {
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().visible().get();
        Screens.shot(welcome, "start-welcome");
        assertTrue(started(welcome, AutoLoginService.class));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().visible().get();
        String[] names = {"devices", "camera", "me"};
        // signed out: the devices tab offers to add a device, the others ask for a login
        String[] shows = {"添加设备", "请先登录", "未登录"};
        for (int tab = 0; tab < 3; tab++) {
            main.onTabSelected(tab);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = Screens.shot(main, "start-main-" + names[tab]);
            assertTrue(texts.toString(), texts.contains(shows[tab]));
        }
    }

    /** Back on the welcome screen within its second: the app closes, the main screen does not open after all. */
    @Test
    public void backOnWelcomeOpensNoMainScreen() throws Exception {
        ActivityController<ActivityWelcome> welcome = Robolectric.buildActivity(ActivityWelcome.class).setup();
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(welcome.get()).getNextStartedActivity());
    }
}
