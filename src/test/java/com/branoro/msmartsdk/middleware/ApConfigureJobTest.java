package com.branoro.msmartsdk.middleware;

import static com.branoro.msmartsdk.middleware.SdkJob.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.middleware.SdkJob.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.appliance.StandInAppliance;

/**
 * AP-mode configuration of a new appliance: the 13 steps run against the stand-in appliance, with
 * Robolectric's Wi-Fi shadow joining the networks the SDK enables (the appliance's AP, then the
 * router again). The appliance gets an id (0x43), the router's SSID and password (0x68) and the switch
 * to station mode (0x81); the phone ends on the router, the device is stored for the user and bound
 * in the cloud under the id it was given.
 */
public class ApConfigureJobTest extends SdkJob {
    @Test
    public void thirteenStepsInOrder() throws Exception {
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0007", StandInAppliance.UDP_PORT);
        mAppliance.applianceId = new byte[6];   // new: step 5 writes its id
        mAppliance.start();
        SdkJob.signIn("13800000007");
        final WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        SdkJob.wifiUp("home-router");

        final List<Integer> steps = new CopyOnWriteArrayList<>();
        final Result configured = new Result();
        sdk().getDeviceManager().startConfigureDeviceToDirectAP("home-router", "pass1234€", "[WPA2-PSK-CCMP][ESS]",
                mAppliance.ssid(), configured, (code, data) -> steps.add((Integer) data.get("currentStep")));
        final List<String> joined = new ArrayList<>();
        SdkJob.await(60000, () -> {
            String now = current(wifiManager);
            if (!now.equals(joined.isEmpty() ? "home-router" : joined.get(joined.size() - 1))) {
                joined.add(now);
            }
            return configured.done;
        });
        Map<String, Object> device = configured.ok().map;

        assertEquals(mAppliance.sn, device.get("SN"));
        assertEquals(12, steps.size());
        for (int i = 0; i < steps.size(); i++) {
            assertEquals(i + 1, (int) steps.get(i));
        }
        assertEquals("[" + mAppliance.ssid() + ", home-router]", joined.toString());
        byte[] wifi = mAppliance.lastBodies.get(0x68);
        String wifiBody = new String(wifi, "UTF-8");
        assertTrue(wifiBody.contains("home-router") && wifiBody.contains("pass1234€"));
        // [mode][SSID length][SSID][password length][password]: lengths in bytes, not characters
        assertEquals(wifi.length - 3 - wifi[1], wifi[2 + wifi[1]]);
        assertEquals(2, mAppliance.lastBodies.get(0x81)[0]);
        assertTrue(mAppliance.receivedTypes.contains(0x43));
        Result mine = new Result();
        sdk().getDeviceManager().getConfiguredDeviceList(mine);
        assertEquals(mAppliance.sn, mine.ok().list.get(0).get("SN"));
        // activation as the bind screen does it: the cloud binds the id the appliance was given
        Result bind = new Result();
        sdk().getDeviceManager().bindUserDeviceBySn(mAppliance.sn, "空调", "0xAC", (short) 2, bind);
        bind.ok();
        Result all = new Result();
        sdk().getDeviceManager().getAllDeviceList(all);
        assertEquals(device.get("deviceID"), all.ok().list.get(0).get("deviceID"));
    }

    private static String current(WifiManager wifiManager) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    /** Android 6 and later: the phone is already on the appliance's AP; steps 4 to 8 run. */
    @Test
    public void onTheAppliancesApFiveSteps() throws Exception {
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0014", StandInAppliance.UDP_PORT).start();
        SdkJob.signIn("13800000014");
        SdkJob.wifiUp(mAppliance.ssid());
        final List<Integer> steps = new CopyOnWriteArrayList<>();
        Result configured = new Result();
        sdk().getDeviceManager().configureDeviceToWifi("home-router", "pass1234", "[WPA2-PSK-CCMP][ESS]",
                mAppliance.ssid(), configured, (code, data) -> steps.add((Integer) data.get("currentStep")));
        assertEquals(mAppliance.sn, configured.ok().map.get("SN"));
        assertEquals("[1, 2, 3, 4, 5]", steps.toString());
        assertEquals(2, mAppliance.lastBodies.get(0x81)[0]);
    }

    /** No appliance answers on its AP: the base-information step is tried four times, then 4033. */
    @Test
    public void silentApplianceFailsAfterRetries() throws Exception {
        SdkJob.signIn("13800000015");
        SdkJob.wifiUp("midea_ac_0015");
        Result configured = new Result();
        sdk().getDeviceManager().configureDeviceToWifi("home-router", "pass1234", "[WPA2-PSK-CCMP][ESS]",
                "midea_ac_0015", configured, null);
        assertEquals(4033, configured.error());
    }
}
