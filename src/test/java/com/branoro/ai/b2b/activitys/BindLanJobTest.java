/*
 * Covers appliances already answering on the home LAN. applianceOnTheLan starts a
 * StandInAppliance, signs a user in and puts the phone on the router; mainWithAHome creates a home
 * and opens the main screen, whose devices tab offers a found appliance in a dialog; pickFirst
 * chooses it on the select screen. Other tests start the select or join-family screen directly and
 * follow it to success or failure. noOffer lets real time pass while idling the main looper and
 * requires that nothing was offered.
 */
package com.branoro.ai.b2b.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.BindDeviceBindInfo;

import com.branoro.ai.b2b.Run;
import com.branoro.msmartsdk.middleware.SdkJob;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.appliance.StandInAppliance;

/** Appliances already on the home Wi-Fi: found on the LAN, offered, picked and bound to the account. */
public class BindLanJobTest extends BindJob {

    private void applianceOnTheLan(String sn, String mobile) throws Exception {
        // Plain case; the overload below takes an appliance already adjusted, as the virtual-id
        // test needs.
        applianceOnTheLan(new StandInAppliance(sn, StandInAppliance.UDP_PORT), mobile);
    }

    private void applianceOnTheLan(StandInAppliance appliance, String mobile) throws Exception {
        mAppliance = appliance.start();
        BindJob.signIn(mobile);
        BindJob.wifi("home-router", "[WPA2-PSK-CCMP][ESS]", 2437);
    }

    /** Picks the first appliance the screen found on the LAN and confirms it. */
    private static void pickFirst(ActivityBindDeviceSelectAppliances select) throws Exception {
        GridView grid = (GridView) select.findViewById(R.id.gridView);
        // Each try moves the main looper one second on; the adapter is polled until it lists at
        // least one appliance.
        Run.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return grid.getAdapter().getCount() > 0;
        });
        // Position 0 with no view is enough for the grid's item listener to select the first
        // appliance.
        grid.performItemClick(null, 0, 0);
        select.findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void devicesTabOffersAnApplianceTheAccountLacksAndPickingItBindsIt() throws Exception {
        applianceOnTheLan("000000P0000000Q1B88C0A2E0E0A0201", "13800000201");
        ActivityMain main = mainWithAHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tab loads its homes a second after it shows
        Run.until(() -> ShadowDialog.getLatestDialog() != null);

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        ActivityBindDeviceSelectAppliances select = BindJob.next(main, ActivityBindDeviceSelectAppliances.class);
        pickFirst(select);
        // The select screen finishes after binding, so that is awaited before the broadcasts are
        // read.
        Run.until(select::isFinishing);

        Intent added = null;
        // The last broadcast with the card action wins; if none was sent, added stays null and the
        // next line throws.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.branoro.ai.b2b.fragments.sendcard".equals(i.getAction())) {
                added = i;
            }
        }
        assertEquals(16, added.getIntExtra("type", 0));
        assertEquals(mAppliance.sn, BindApJobTest.accountDevices().get(0).SN);
    }

    /** The user taps a tab of the main screen (0 devices, 1 camera, 2 me). */
    private static void tab(ActivityMain main, int index) {
        ((android.view.ViewGroup) main.findViewById(R.id.tabs)).getChildAt(index).performClick();
    }

    /** The app runs for some seconds (the LAN watch offers within them) and offers nothing. */
    private static void noOffer() throws Exception {
        // Wall-clock time, not Robolectric's: four seconds of 20 ms sleeps, about 200 rounds, each
        // idling the main looper so anything posted meanwhile runs.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The signed-in user's home, the app started from the launcher on the devices tab. */
    private static ActivityMain mainWithAHome() throws Exception {
        // A home must exist before the main screen starts; createFamily gets a name and three
        // empty strings.
        SdkJob.Result home = new SdkJob.Result();
        SdkJob.sdk().getFamilyManager().createFamily("我的家", "", "", "", home);
        home.ok();
        return BindJob.start(ActivityMain.class, Run.launch());
    }

    @Test
    public void meTabChosenBeforeTheHomesLoadGetsNoOfferTheDevicesTabDoes() throws Exception {
        applianceOnTheLan("000000P0000000Q1B88C0A2E0E0A0211", "13800000211");
        ActivityMain main = mainWithAHome();
        // The me tab is chosen before the one-second home load, so the LAN watch runs while
        // another tab shows.
        tab(main, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the devices tab loads its homes
        noOffer();
        // Back on the devices tab the offer must come, so the silence before came from the tab,
        // not the appliance.
        tab(main, 0);
        Run.until(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void applianceSwitchedOnWhileTheCameraTabShowsIsOfferedOnTheDevicesTab() throws Exception {
        BindJob.signIn("13800000213");
        BindJob.wifi("home-router", "[WPA2-PSK-CCMP][ESS]", 2437);
        ActivityMain main = mainWithAHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the homes load, the LAN watch starts
        noOffer(); // the watch runs with nothing to offer
        tab(main, 1);
        // Started only once the camera tab shows: the next noOffer proves it is not offered there,
        // the final wait that the devices tab offers it.
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0213", StandInAppliance.UDP_PORT).start();
        noOffer();
        tab(main, 0);
        Run.until(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void virtualIdGoesThroughTheBroadcastConfigureScreen() throws Exception {
        StandInAppliance fresh = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0203", StandInAppliance.UDP_PORT);
        fresh.applianceId = new byte[6];   // a module that was never given an id
        applianceOnTheLan(fresh, "13800000203");
        // Started with no intent, skipping the main screen and its dialog.
        ActivityBindDeviceSelectAppliances select = BindJob.start(ActivityBindDeviceSelectAppliances.class, null);
        pickFirst(select);

        ActivityBindBroadcaseDeviceConfigure configure = BindJob.next(select, ActivityBindBroadcaseDeviceConfigure.class);
        // Each try moves the main looper 500 ms on until the broadcast configure screen starts the
        // next screen.
        Run.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(configure).peekNextStartedActivity() != null;
        });
        ActivityBindDeviceSuccess success = BindJob.next(configure, ActivityBindDeviceSuccess.class);
        assertEquals(mAppliance.sn, success.getIntent().getStringExtra("deviceSN"));
        assertTrue("the SDK gives the module an id", mAppliance.receivedTypes.contains(0x43));
        assertEquals(mAppliance.sn, BindApJobTest.accountDevices().get(0).SN);
    }

    @Test
    public void applyToJoinTheFamilyThatOwnsTheDevice() throws Exception {
        BindJob.signIn("13800000205");
        SdkJob.Result created = new SdkJob.Result();
        SdkJob.sdk().getFamilyManager().createFamily("张家", "两室", "某路1号", "", created);
        BindDeviceBindInfo owner = new BindDeviceBindInfo();
        // The family id comes back in the result map under familyId and goes into the owner info.
        owner.familyId = Long.parseLong(String.valueOf(created.ok().map.get("familyId")));
        owner.familyName = "张家";
        // A second user signs in, so the family belongs to another account and joining it means
        // applying.
        BindJob.signIn("13800000206");
        BindBroadcastDevice device = new BindBroadcastDevice();
        device.deviceName = "客厅空调";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBindDeviceJoinFamily.class)
                .putExtra("broadcastDevice", device).putExtra("bindDeviceBindInfo", owner);
        ActivityBindDeviceJoinFamily join = BindJob.start(ActivityBindDeviceJoinFamily.class, start);
        String info = ((TextView) join.findViewById(R.id.info_textView)).getText().toString();
        // The info text must name both the device and the family in single quotes.
        assertTrue(info, info.contains("'客厅空调'") && info.contains("'张家'"));

        join.findViewById(R.id.confirm_button).performClick();
        Run.until(() -> shadowOf(join).peekNextStartedActivity() != null);
        BindJob.next(join, ActivityBindDeviceJoinSuccess.class);
    }

    @Test
    public void joiningAFamilyThatIsGoneEndsOnTheFailureScreen() throws Exception {
        BindJob.signIn("13800000207");
        BindDeviceBindInfo gone = new BindDeviceBindInfo();
        // No family with id 404 was created, so the application ends on the failure screen.
        gone.familyId = 404;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBindDeviceJoinFamily.class)
                .putExtra("broadcastDevice", new BindBroadcastDevice()).putExtra("bindDeviceBindInfo", gone);
        ActivityBindDeviceJoinFamily join = BindJob.start(ActivityBindDeviceJoinFamily.class, start);
        join.findViewById(R.id.confirm_button).performClick();
        Run.until(() -> shadowOf(join).peekNextStartedActivity() != null);
        ActivityBindDeviceFailed failed = BindJob.next(join, ActivityBindDeviceFailed.class);
        assertEquals(3011, failed.getIntent().getIntExtra("errorCode", 0));
    }

    @Test
    public void applianceOfAnotherAccountEndsOnTheFailureScreen() throws Exception {
        String sn = "000000P0000000Q1B88C0A2E0E0A0208";
        BindJob.signIn("13800000209");
        SdkJob.Result theirs = new SdkJob.Result();
        // Another account binds the serial number before this appliance starts and the test's own
        // user signs in.
        SdkJob.sdk().getDeviceManager().bindUserDeviceBySn(sn, "邻居空调", "0xAC", (short) 2, theirs);
        theirs.ok();
        applianceOnTheLan(sn, "13800000208");
        ActivityBindDeviceSelectAppliances select = BindJob.start(ActivityBindDeviceSelectAppliances.class, null);
        pickFirst(select);
        Run.until(() -> shadowOf(select).peekNextStartedActivity() != null);
        ActivityBindDeviceFailed failed = BindJob.next(select, ActivityBindDeviceFailed.class);
        // Binding an appliance that another account holds ends with errorCode 3010.
        assertEquals(3010, failed.getIntent().getIntExtra("errorCode", 0));
    }
}
