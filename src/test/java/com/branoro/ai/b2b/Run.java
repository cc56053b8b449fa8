package com.branoro.ai.b2b;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Lets the app's background work (network, SDK threads) and its main looper run until a
 * condition holds, without moving the clock (timers stay where they are).
 */
public final class Run {

    private Run() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The cloud's push ("type;userId;body;time") as the JPush service broadcasts it to the app's ChannelPush. */
    public static void push(String message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("message", message).toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's start as the launcher runs it: the welcome screen's timer hands on to ActivityMain (its intent). */
    public static Intent launch() {
        android.app.Activity welcome = org.robolectric.Robolectric.buildActivity(com.branoro.ai.b2b.activitys.ActivityWelcome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertTrue("welcome went on to " + main, main.getComponent().getClassName().endsWith(".ActivityMain"));
        return main;
    }
}
