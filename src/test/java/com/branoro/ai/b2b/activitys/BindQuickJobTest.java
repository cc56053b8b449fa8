package com.branoro.ai.b2b.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.BindErrorCode;

import com.branoro.ai.b2b.Run;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stubs.appliance.StandInAppliance;

/** Quick connect: the MSC code through configuration to the success screen, and the Elian connect screen. */
public class BindQuickJobTest extends BindJob {

    private ActivityBindCapture scanning(String sn, String mobile) throws Exception {
        mAppliance = new StandInAppliance(sn, StandInAppliance.UDP_PORT).start();
        return BindJob.scanning(mobile);
    }

    /** Until from starts a screen, the clock moving stepMs a turn (the screens' timers and animations). */
    static void untilStarted(android.app.Activity from, int stepMs) throws Exception {
        // Run.until repeats the check; each turn idles the main looper by stepMs, so with 0 the
        // clock stays put and only tasks already due run, while 100 or 1000 lets pending timers
        // fire.
        Run.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            // Peek leaves the started intent queued, so BindJob.next can still take it afterwards.
            return shadowOf(from).peekNextStartedActivity() != null;
        });
    }

    @Test
    public void mscCodeConfiguresAndBinds() throws Exception {
        ActivityBindCapture capture = scanning("000000P0000000Q1B88C0A2E0E0A0401", "13800000401");
        // The appliance's AP code plus "&mode=1" is expected to route to the configure screen in
        // MSC mode, which the check on configType below confirms.
        BindCaptureJobTest.showToCamera(capture, BindCaptureJobTest.apCode(mAppliance.ssid()) + "&mode=1");
        untilStarted(capture, 0);

        ActivityBindDeviceConfigure configure = BindJob.next(capture, ActivityBindDeviceConfigure.class);
        assertEquals(ActivityBindDeviceConfigure.CONFIG_MSC, configure.getIntent().getIntExtra("configType", -1));
        // Configuration waits on timers, so the clock moves 100 ms a turn until the success screen
        // starts.
        untilStarted(configure, 100);
        ActivityBindDeviceSuccess success = BindJob.next(configure, ActivityBindDeviceSuccess.class);
        assertEquals(mAppliance.sn, success.getIntent().getStringExtra("deviceSN"));
        assertEquals(mAppliance.sn, BindApJobTest.accountDevices().get(0).SN);
    }

    @Test
    public void groupUnitCodeOpensTheElianScreenThatBinds() throws Exception {
        ActivityBindCapture capture = scanning("000000P0000000Q1B88C0A2E0E0A0402", "13800000402");
        // This code carries type 0000ac and mode=1 but no access point name; it is expected to
        // open the Elian screen with deviceType "0xac".
        BindCaptureJobTest.showToCamera(capture, "http://qrcode.branoro.com/?v=1&type=0000ac&mode=1");
        untilStarted(capture, 0);

        // the connect screen's 200 s ring moves with the clock only, not to its end within one idle
        ShadowChoreographer.setPaused(true);
        MangerFrgamentActivity elian = BindJob.next(capture, MangerFrgamentActivity.class);
        assertEquals("0xac", elian.getIntent().getStringExtra("deviceType"));
        untilStarted(elian, 100);
        // Get, unlike peek, takes the intent; the bind result is told by its "type" extra rather
        // than by a screen class.
        Intent done = shadowOf(elian).getNextStartedActivity();
        assertEquals("type_b2b_bind_success", done.getStringExtra("type"));
        assertEquals(mAppliance.sn, BindApJobTest.accountDevices().get(0).SN);
    }

    @Test
    public void backDuringQuickConnectOpensNoFailurePageAMinuteLater() throws Exception {
        BindJob.signIn("13800000404");
        BindJob.wifi("home-router", "[WPA2-PSK-CCMP][ESS]", 2437);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBindDeviceConfigure.class)
                .putExtra("qrCode", BindCaptureJobTest.apCode("midea_ac_0404") + "&mode=1").putExtra("isMSC", true)
                .putExtra("deviceSSID", "midea_ac_0404").putExtra("configType", ActivityBindDeviceConfigure.CONFIG_MSC)
                .putExtra("routerSSID", "home-router").putExtra("routerPassword", "pass1234")
                .putExtra("routerCapabilities", "[WPA2-PSK-CCMP][ESS]");
        ActivityBindDeviceConfigure configure = BindJob.start(ActivityBindDeviceConfigure.class, start);
        // Back is pressed 5 s into sending, then 70 s pass, beyond the minute after which an
        // unanswered send opens the failure page, and no screen may have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        configure.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertNull(shadowOf(configure).peekNextStartedActivity());
    }

    @Test
    public void quickConnectNobodyAnswersFailsAfterAMinuteAndOffersTheApMode() throws Exception {
        // Again no appliance runs, so the MSC send goes unanswered until it times out.
        BindJob.signIn("13800000403");
        BindJob.wifi("home-router", "[WPA2-PSK-CCMP][ESS]", 2437);
        String qr = BindCaptureJobTest.apCode("midea_ac_0403") + "&mode=1";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBindDeviceConfigure.class)
                .putExtra("qrCode", qr).putExtra("isMSC", true).putExtra("deviceSSID", "midea_ac_0403")
                .putExtra("configType", ActivityBindDeviceConfigure.CONFIG_MSC).putExtra("routerSSID", "home-router")
                .putExtra("routerPassword", "pass1234").putExtra("routerCapabilities", "[WPA2-PSK-CCMP][ESS]");
        ActivityBindDeviceConfigure configure = BindJob.start(ActivityBindDeviceConfigure.class, start);
        // At 50 s nothing has started; after that the clock moves 1 s a turn until the failure
        // screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertNull("still sending at 50 s", shadowOf(configure).peekNextStartedActivity());
        untilStarted(configure, 1000);

        ActivityBindDeviceFailed failed = BindJob.next(configure, ActivityBindDeviceFailed.class);
        assertEquals(BindErrorCode.MSC_CONFIGURE_FAILED, failed.getIntent().getSerializableExtra("bindErrorCode"));
        // The regex "</?al>" strips both the opening and the closing tag, so for example
        // "a<al>b</al>" becomes "ab" before it is compared with the shown text.
        assertEquals(failed.getString(R.string.bind_device_error_solution_0101).replaceAll("</?al>", ""),
                ((TextView) failed.findViewById(R.id.solution_textView)).getText().toString());
        // "already done": configure again, now in AP mode, for the access point the code names
        failed.findViewById(R.id.retry_textView).performClick();
        ActivityBindDeviceConfigure again = BindJob.next(failed, ActivityBindDeviceConfigure.class);
        // The retry keeps the SSID from the code but switches configType from CONFIG_MSC to
        // CONFIG_MIDEA.
        assertEquals(ActivityBindDeviceConfigure.CONFIG_MIDEA, again.getIntent().getIntExtra("configType", -1));
        assertEquals("midea_ac_0403", again.getIntent().getStringExtra("deviceSSID"));
    }
}
