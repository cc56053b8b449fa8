/*
 * Drives the settings screen and the me tab's login screen through a real main screen, checking
 * what the settings change in stored properties, in the next main screen and in the devices tab.
 * Each step opens the screen the previous one started with next(), and the main screen is paused
 * and stopped while a child screen is up, then restarted and resumed, so it reloads as it would on
 * return. The second test signs the same account in, out and in again, watching a single
 * empty-list view of the devices tab.
 */
package com.branoro.ai.b2b.activitys;

import static com.branoro.ai.b2b.activitys.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.FragmentCenter;
import com.branoro.ai.b2b.fragments.FragmentDevices;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PropertyManager;

import org.junit.Test;

import stubs.cloud.CloudStub;

/** The settings screen, from the "me" tab: log switch, default tab, about, log out. */
public class SettingJobsTest extends ScreenJobs {

    /**
     * Opens a main screen, clicks the settings entry in its me tab and builds the screen that
     * click started.
     */
    private static ActivitySetting settings() throws Exception {
        ActivityMain main = main();
        clickInTab(main, FragmentCenter.class, R.id.setting);
        return next(main);
    }

    @Test
    public void logSwitchDefaultTabAboutAndLogOut() throws Exception {
        // The account is registered and logged in through the model before the main screen is
        // built, so the screens start signed in.
        account("set1@example.cn");
        ActivitySetting setting = settings();
        // With no default chosen yet, the settings screen names the devices tab.
        assertEquals(s(R.string.main_title_devices), text(setting, R.id.setting_default_name));

        // Each click flips the switch, and the stored log flag follows it, so two clicks bring it
        // back to false.
        click(setting, R.id.switch_log);
        assertTrue(PropertyManager.getLogEnable(setting));
        click(setting, R.id.switch_log);
        assertFalse(PropertyManager.getLogEnable(setting));

        setting.itemClick(setting.findViewById(R.id.setting_default));
        ActivityDefault tabs = next(setting);
        // row() fills the list first and picks the row whose texts include the personal tab's
        // name.
        row(tabs, R.id.listview, s(R.string.main_title_personal)).findViewById(R.id.backup_record_item).performClick();
        finished(tabs);
        // Robolectric does not carry a result between screens built on their own, so the default
        // screen's result intent is handed back by hand.
        setting.onActivityResult(ActivitySetting.INTENT_DEFAULT_CODE, 88, shadowOf(tabs).getResultIntent());
        assertEquals(s(R.string.main_title_personal), text(setting, R.id.setting_default_name));
        // main() builds a new main screen, so it reads the stored default while it starts.
        assertEquals(2, ((ViewPager) main().findViewById(R.id.pager)).getCurrentItem()); // the next start opens on it

        setting.itemClick(setting.findViewById(R.id.setting_about));
        ActivityAbout about = next(setting);
        assertTrue(text(about, R.id.about_version).endsWith(com.branoro.ai.b2b.utilitys.UpdateUtil.getVersionName(about)));
        click(about, R.id.about_agreement);
        ActivityAgreement agreement = next(about);
        assertEquals(s(R.string.agreement), text(agreement, R.id.top_bar_title));

        // Logging out asks first; once the dialog is confirmed, the settings screen finishes and
        // the app is no longer logged in.
        click(setting, R.id.tv_quit);
        confirm();
        finished(setting);
        assertFalse(MainApplication.isAccountLogined());
    }

    /** The me tab's login screen, the main screen stopped under it until the sign-in ends it. */
    private static void signIn(org.robolectric.android.controller.ActivityController<ActivityMain> screen, String account) throws Exception {
        click(screen.get(), R.id.personal_info_area);
        ActivityLogin login = next(screen.get());
        // The main screen stays stopped while the login screen runs and comes back with restart
        // and resume, as on a device.
        screen.pause().stop();
        type(login, R.id.edit_account, account);
        type(login, R.id.edit_psw, PASSWORD);
        click(login, R.id.btn_login);
        finished(login);
        screen.restart().resume();
        later(); // the devices tab loads its homes a second after a sign-in
    }

    @Test
    public void theSameAccountSigningInAgainSeesItsCards() throws Exception {
        com.branoro.ai.b2b.AppUser.signUp("13700000091", "客厅空调", "卧室空调");
        org.robolectric.android.controller.ActivityController<ActivityMain> screen = mainScreen();
        // The same view is watched through both sign-ins, so the devices tab must keep this view
        // for the checks below to see its changes.
        android.view.View noCards = inTab(screen.get(), FragmentDevices.class, R.id.empty);
        signIn(screen, "13700000091");
        // until() polls for up to 20 seconds, running the main looper between tries.
        until(() -> noCards.getVisibility() == android.view.View.GONE);

        clickInTab(screen.get(), FragmentCenter.class, R.id.setting);
        ActivitySetting setting = next(screen.get());
        screen.pause().stop();
        click(setting, R.id.tv_quit);
        confirm();
        finished(setting);
        screen.restart().resume();
        // After logging out, the empty view shows again once the main screen comes back.
        until(() -> noCards.getVisibility() == android.view.View.VISIBLE);

        signIn(screen, "13700000091");
        // A second sign-in of the same account must show its cards again.
        until(() -> noCards.getVisibility() == android.view.View.GONE);
    }
}
