package com.branoro.ai.b2b.activitys;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.Screens;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utilitys.MainApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.cloud.CloudStub;

/** Drives the app's screens in a job test: opens what a screen starts, types, clicks, waits for the cloud. */
final class Ui {

    static final String PASSWORD = "abc12345";

    private Ui() {
    }

    /**
     * Robolectric gives each test a new Application (and SDK managers) but keeps static fields:
     * the app's model singletons are dropped so they take the new ones, as in one run of the app.
     */
    static void fresh() throws Exception {
        for (String name : new String[]{"ModelAccountManager", "ModelUserManager", "ModelHomeMananger",
                "ModelB2bManager", "ModelVersionManager", "ModelDeviceManager", "ModelBindDeviceManager"}) {
            java.lang.reflect.Field f = Class.forName("com.branoro.ai.b2b.models." + name).getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        com.branoro.ai.b2b.utilitys.MainApplication.clearUserInfo();
    }

    /** The main screen, as the welcome screen opens it. */
    static ActivityMain main() {
        return mainScreen().get();
    }

    /** The main screen's controller (to leave it and come back), as the welcome screen opens it. */
    static org.robolectric.android.controller.ActivityController<ActivityMain> mainScreen() {
        return Robolectric.buildActivity(ActivityMain.class, com.branoro.ai.b2b.Run.launch()).setup();
    }

    /** Clicks a view of one of the main screen's tabs. */
    static void clickInTab(ActivityMain main, Class<?> tab, int id) {
        inTab(main, tab, id).performClick();
    }

    /** A view of one of the main screen's tabs. */
    static View inTab(ActivityMain main, Class<?> tab, int id) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Builds and shows the screen the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull("no screen started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the cloud stand-in; waits while another run on this machine holds its ports. */
    static void cloud() throws Exception {
        for (int i = 0; ; i++) {
            try {
                CloudStub.start();
                return;
            } catch (java.net.BindException e) {
                CloudStub.stop();
                if (i == 60) {
                    throw e;
                }
                Thread.sleep(5000);
            }
        }
    }

    /**
     * Stops the cloud stand-in; the screens left open stop watching the app's counters (a message
     * center would mark the next test class's messages read) and the app's database helper,
     * bound to this class's last Application, is dropped.
     */
    static void stop() throws Exception {
        CloudStub.stop();
        com.branoro.ai.b2b.datas.manager.AppDataSize.getInstanse().deleteObservers();
        java.lang.reflect.Field f = Class.forName("com.branoro.ai.b2b.datas.MideaDatabaseHelper").getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Opens the screen that from started last. */
    static <T extends Activity> T next(Activity from) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(shadowOf(from).getNextStartedActivity());
    }

    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static String s(int resId) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(resId);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the right button of the screen's top bar. */
    static void right(Activity a) {
        ShadowToast.reset();
        a.findViewById(R.id.top_bar_right).performClick();
    }

    /** Clicks row i of the popup menu shown last (the top bar's right menu). */
    static void menu(int i) {
        android.widget.PopupWindow pop = popup();
        android.widget.ListView list = findList(pop.getContentView());
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    static android.widget.PopupWindow popup() {
        android.widget.PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", pop);
        return pop;
    }

    private static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The row of a list view showing the text, or null. */
    static View row(Activity a, int listId, String text) {
        android.widget.ListView list = (android.widget.ListView) a.findViewById(listId);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts shown in a list view. */
    static java.util.List<String> rows(Activity a, int listId) {
        android.widget.ListView list = (android.widget.ListView) a.findViewById(listId);
        shadowOf(list).populateItems();
        return Screens.texts(list);
    }

    /** Lets time pass on the main looper (screens that throttle their reloads). */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
    }

    /** Confirms the dialog shown last. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        ShadowToast.reset();
        d.findViewById(R.id.dialog_confirm).performClick();
    }

    /** Lets the app's threads and main looper run until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the screen tells the text in a toast (since the last click). */
    static void toast(String expected) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!ShadowToast.showedToast(expected)) {
            assertTrue("no toast \"" + expected + "\"; last: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowToast.reset();
    }

    static void finished(Activity a) throws Exception {
        until(a::isFinishing);
    }

    /** Registers an account by e-mail and logs it in, through the app's account manager. */
    static void account(String email) throws Exception {
        register(email);
        login(email, PASSWORD);
    }

    /** Registers an account by e-mail (not logged in). */
    static void register(String email) throws Exception {
        final int[] state = {0};
        ModelAccountManager.getInstance().regist(email, PASSWORD, false, null, callback(state));
        until(() -> state[0] != 0);
    }

    static int login(String account, String password) throws Exception {
        com.branoro.ai.b2b.utilitys.MainApplication.clearUserInfo();
        final int[] state = {0};
        ModelAccountManager.getInstance().login(account, com.branoro.ai.b2b.utilitys.PswEncode.encodePsw(password),
                com.branoro.ai.b2b.utility.MD5Encoder.encode32(password), false, callback(state));
        until(() -> state[0] != 0);
        assertTrue("login " + state[0], MainApplication.isAccountLogined());
        return state[0];
    }

    static ModelCallback callback(final int[] state) {
        return new ModelCallback() {
            public void onStart() {
            }

            public void onFinish(ModelData data) {
                state[0] = 1;
            }

            public void onError(int code, String msg) {
                state[0] = code;
            }
        };
    }

    static String code(String mobile) {
        return CloudStub.lastVerifyCode(mobile);
    }

    /** The user the cloud finds by account (as the invite screen's search does). */
    static com.branoro.ai.b2b.datas.UserInfo search(String account) throws Exception {
        final com.branoro.ai.b2b.datas.UserInfo[] user = new com.branoro.ai.b2b.datas.UserInfo[1];
        com.branoro.ai.b2b.models.ModelHomeMananger.getInstance().searchUserByAccount(account, new ModelCallback() {
            public void onStart() {
            }

            public void onFinish(ModelData data) {
                user[0] = (com.branoro.ai.b2b.datas.UserInfo) data.data;
            }

            public void onError(int code, String msg) {
            }
        });
        until(() -> user[0] != null);
        return user[0];
    }
}
