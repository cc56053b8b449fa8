/*
 * Drives AP-mode binding through the app's own screens. Each step reads the intent the previous
 * screen started and builds the next screen from it with BindJob.next or BindJob.start, while
 * BindJob.join changes the Wi-Fi the phone reports, as the user would. The appliance side runs on
 * a StandInAppliance on its UDP port, and Run.until polls for each result. accountDevices reads
 * the account's bound devices through the app's model, so the tests also check what the account
 * holds.
 */
package com.branoro.ai.b2b.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.Run;
import com.branoro.ai.b2b.datas.BindHomeDevice;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import stubs.appliance.StandInAppliance;

/**
 * AP-mode configuration from the router step to the end (Android 6+): the user joins the appliance's
 * access point, the SDK hands it the router, the phone is back on the router, the appliance is found,
 * bound to the account and the success screen shows it.
 */
public class BindApJobTest extends BindJob {
    private static final String CAPS = "[WPA2-PSK-CCMP][ESS]";

    @Test
    public void applianceConfiguredBoundAndShown() throws Exception {
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0301", StandInAppliance.UDP_PORT).start();
        BindJob.signIn("13800000301");
        BindJob.wifi("home-router", CAPS, 2437);
        // Gives every media source a 200 ms duration and no preparation delay, so the screens'
        // MediaPlayer calls find media info under Robolectric's shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));

        ActivitySettingWlan wlan = BindJob.start(ActivitySettingWlan.class, null);
        ((EditText) wlan.findViewById(R.id.password_input)).setText("pass1234");
        wlan.findViewById(R.id.confirm_button).performClick();
        ActivityBindCapture capture = BindJob.next(wlan, ActivityBindCapture.class);
        BindCaptureJobTest.showToCamera(capture, BindCaptureJobTest.apCode(mAppliance.ssid()));
        // Decoding does not finish within the call, so the test polls until the scanner has
        // started its next screen.
        Run.until(() -> shadowOf(capture).peekNextStartedActivity() != null);

        ActivityBindDeviceConfigure configure = BindJob.next(capture, ActivityBindDeviceConfigure.class);
        // Configure starts the access-point screen first; this intent is kept so the result can be
        // handed back further down.
        Intent toAp = shadowOf(configure).getNextStartedActivity();
        ActivityBindDeviceConnectAp connectAp = BindJob.start(ActivityBindDeviceConnectAp.class, toAp);
        BindJob.join(mAppliance.ssid());
        connectAp.findViewById(R.id.connected_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(connectAp).getResultCode());
        // The two screens were built separately, so configure gets the OK result by hand through
        // receiveResult.
        shadowOf(configure).receiveResult(toAp, Activity.RESULT_OK, null);

        // the appliance switches to the router; the phone goes back to it
        Run.until(() -> mAppliance.lastBodies.containsKey(0x81));
        BindJob.join("home-router");
        // Each try moves the main looper on by 500 ms so configure's posted work runs; polling
        // ends once it has started a screen.
        Run.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(configure).peekNextStartedActivity() != null;
        });
        ActivityBindDeviceSuccess success = BindJob.next(configure, ActivityBindDeviceSuccess.class);
        assertEquals(mAppliance.sn, success.getIntent().getStringExtra("deviceSN"));
        String shown = ((TextView) success.findViewById(R.id.description_textView)).getText().toString();
        assertTrue(shown, shown.contains(success.getIntent().getStringExtra("deviceName")));
        // The account's first device must be this appliance, so the binding reached the account
        // and not only the success screen.
        assertEquals(mAppliance.sn, accountDevices().get(0).SN);
    }

    @Test
    public void silentApplianceEndsOnTheFailureScreen() throws Exception {
        // No appliance is started here, so nothing answers on the access point; mAppliance stays
        // null, which down() allows.
        BindJob.signIn("13800000302");
        BindJob.wifi("home-router", CAPS, 2437);
        // Starts configure directly with the extras an AP code brings from the scanner, configType
        // 0 as the scan test expects.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBindDeviceConfigure.class)
                .putExtra("deviceSSID", "midea_ac_0302").putExtra("configType", 0).putExtra("routerSSID", "home-router")
                .putExtra("routerPassword", "pass1234").putExtra("routerCapabilities", CAPS);
        ActivityBindDeviceConfigure configure = BindJob.start(ActivityBindDeviceConfigure.class, start);
        Intent toAp = shadowOf(configure).getNextStartedActivity();
        BindJob.join("midea_ac_0302");
        shadowOf(configure).receiveResult(toAp, Activity.RESULT_OK, null);
        Run.until(() -> shadowOf(configure).peekNextStartedActivity() != null);

        ActivityBindDeviceFailed failed = BindJob.next(configure, ActivityBindDeviceFailed.class);
        // The failure screen gets the code as errorCode and ends its advice with it in
        // parentheses.
        assertEquals(4033, failed.getIntent().getIntExtra("errorCode", 0));
        String advice = ((TextView) failed.findViewById(R.id.solution_textView)).getText().toString();
        assertTrue(advice, advice.endsWith("(4033)"));
        BindJob.join("home-router");
        failed.findViewById(R.id.retry_textView).performClick();
        BindJob.next(failed, ActivitySettingWlan.class);
    }

    static List<BindHomeDevice> accountDevices() throws Exception {
        // The one-slot array lets the anonymous callback hand the list back; onError leaves it
        // empty, so a failing call keeps Run.until waiting.
        final Object[] mine = new Object[1];
        ModelBindDeviceManager.getInstance().getAllDeviceList(new ModelCallback() {
            public void onStart() {
            }

            public void onFinish(ModelData data) {
                mine[0] = data.data;
            }

            public void onError(int code, String msg) {
            }
        });
        Run.until(() -> mine[0] != null);
        return (List<BindHomeDevice>) mine[0];
    }
}
