/*
 * Runs the JD-code binding. configure() starts an appliance with a chosen identification byte,
 * shows the scanner a JD code carrying its serial number, picks the appliance's access point on
 * the list screen and returns the configure screen. The tests then confirm on the appliance during
 * the countdown, let the SDK identify it, or let the countdown run out, and check the success or
 * failure screen and the account's devices. The first test checks the prompt lookup on its own
 * database.
 */
package com.branoro.ai.b2b.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.Run;
import com.branoro.ai.b2b.utilitys.PromptUtil;
import com.branoro.ai.b2b.utilitys.PromptsDataBaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.appliance.StandInAppliance;

/**
 * A JD code: the appliance's access point picked from the list, the JD configure, the appliance's
 * identification (by the user on the appliance, or by the SDK), binding to the account.
 */
public class BindJdJobTest extends BindJob {
    private static final String CAPS = "[WPA2-PSK-CCMP][ESS]";

    /** The scanner shown a JD code for an appliance of that identification byte, its AP picked and confirmed. */
    private ActivityBindDeviceConfigure configure(String sn, int identification, String mobile) throws Exception {
        mAppliance = new StandInAppliance(sn, StandInAppliance.UDP_PORT);
        // Set before start(); the tests use 0x0A where the user confirms on the appliance and 0x1A
        // where the SDK identifies it.
        mAppliance.identification = (byte) identification;
        mAppliance.start();
        ActivityBindCapture capture = BindJob.scanning(mobile);
        shadowOf(wifiManager()).setScanResults(Arrays.asList(scanResult("home-router", CAPS, 2437),
                scanResult(mAppliance.ssid(), "[ESS]", 2437)));
        BindCaptureJobTest.showToCamera(capture, "http://smart.jd.com/download?d=" + sn);
        Run.until(() -> shadowOf(capture).peekNextStartedActivity() != null);

        ActivityBindAPDeviceList list = BindJob.next(capture, ActivityBindAPDeviceList.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        GridView found = (GridView) list.findViewById(R.id.devices_list);
        // Exactly one entry: of the two scan results only the appliance's open access point is
        // offered, so item 0 is that one.
        Run.until(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        list.findViewById(R.id.confirm_button).performClick();
        ActivityBindDeviceConfigure configure = BindJob.next(list, ActivityBindDeviceConfigure.class);
        // configType 1 is the JD route, against 0 for an AP code.
        assertEquals(1, configure.getIntent().getIntExtra("configType", -1));
        return configure;
    }

    /** Until identification started: the countdown of the appliance's 10 minutes and the prompt show. */
    private static void countdownShown(ActivityBindDeviceConfigure configure) throws Exception {
        TextView time = (TextView) configure.findViewById(R.id.tv_time);
        // Polls in 100 ms steps of the main looper until the countdown has written its first text.
        Run.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return time.length() > 0;
        });
        assertEquals(View.VISIBLE, time.getVisibility());
        // Ten minutes are 600 seconds; the first value shown is 599.
        assertEquals("剩余599秒", time.getText().toString());
        assertEquals(configure.getString(R.string.bind_device_identification_default_prompt),
                ((TextView) configure.findViewById(R.id.text_info)).getText().toString());
    }

    /** A type with no prompt of its own gets the default one, and the lookup's cursor is closed. */
    @Test
    public void promptLookupWithoutARowClosesItsCursor() {
        // The cursor factory records every cursor the database opens, so the test can check the
        // lookup closed its own.
        List<Cursor> opened = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.create((d, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            opened.add(c);
            return c;
        });
        Context context = RuntimeEnvironment.getApplication();
        new PromptsDataBaseHelper(context).onCreate(db);
        assertEquals(context.getString(R.string.bind_device_identification_default_prompt),
                PromptUtil.getPrompt(db, "0xAC", 1, context));
        // This assumes the lookup opened at least one cursor; the first one opened must be closed
        // once getPrompt returns.
        assertTrue(opened.get(0).isClosed());
    }

    @Test
    public void confirmOnTheApplianceBindsIt() throws Exception {
        ActivityBindDeviceConfigure configure = configure("000000P0000000Q1B88C0A2E0E0A0601", 0x0A, "13800000601");
        countdownShown(configure);
        // The appliance reports the user's confirmation; without it the countdown runs out as in
        // the timeout test.
        mAppliance.confirm();
        BindQuickJobTest.untilStarted(configure, 100);
        ActivityBindDeviceSuccess success = BindJob.next(configure, ActivityBindDeviceSuccess.class);
        assertEquals(mAppliance.sn, success.getIntent().getStringExtra("deviceSN"));
        assertEquals(mAppliance.sn, BindApJobTest.accountDevices().get(0).SN);
    }

    @Test
    public void sdkIdentificationNeedsNoConfirm() throws Exception {
        ActivityBindDeviceConfigure configure = configure("000000P0000000Q1B88C0A2E0E0A0602", 0x1A, "13800000602");
        BindQuickJobTest.untilStarted(configure, 100);
        BindJob.next(configure, ActivityBindDeviceSuccess.class);
        // With 0x1A there is no countdown check and no confirm; the appliance must instead have
        // received type 0x6A.
        assertTrue(mAppliance.receivedTypes.contains(0x6A));
        assertEquals(mAppliance.sn, BindApJobTest.accountDevices().get(0).SN);
    }

    @Test
    public void noConfirmWithinTheTimeoutFails() throws Exception {
        ActivityBindDeviceConfigure configure = configure("000000P0000000Q1B88C0A2E0E0A0603", 0x0A, "13800000603");
        countdownShown(configure);
        // Paused, the choreographer runs no frame callbacks, so nine idle minutes do not step
        // through every frame.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertNull("still waiting at 9 minutes", shadowOf(configure).peekNextStartedActivity());
        // The remaining minute must still pass before the failure screen starts; this call gets
        // 1000 where the others get 100.
        BindQuickJobTest.untilStarted(configure, 1000);
        ActivityBindDeviceFailed failed = BindJob.next(configure, ActivityBindDeviceFailed.class);
        assertEquals(4071, failed.getIntent().getIntExtra("errorCode", 0));
        String advice = ((TextView) failed.findViewById(R.id.solution_textView)).getText().toString();
        assertTrue(advice, advice.endsWith("(4071)"));
    }
}
