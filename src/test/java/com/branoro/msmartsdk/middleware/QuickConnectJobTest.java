package com.branoro.msmartsdk.middleware;

import static com.branoro.msmartsdk.middleware.SdkJob.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.branoro.msmartsdk.middleware.SdkJob.Result;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import org.junit.Test;

import java.net.BindException;
import java.net.DatagramSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.appliance.StandInAppliance;

/**
 * The other ways of adding an appliance, as the bind screens chain them: MSC quick connect (the
 * multicast goes to msmart.msc.host) until the appliance shows up in the router, its sub-type
 * from A0, binding by SN and activation; JD configure over the appliance's AP.
 */
public class QuickConnectJobTest extends SdkJob {
    @Test
    public void mscThenSubTypeBindAndActivate() throws Exception {
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0012", StandInAppliance.UDP_PORT).start();
        SdkJob.signIn("13800000012");
        SdkJob.wifiUp("home-router");
        MSmartDeviceManager devices = sdk().getDeviceManager();

        Result msc = new Result();
        devices.startSendMSC(mAppliance.ssid(), "home-router", "pass1234", "[WPA2-PSK-CCMP][ESS]", "", msc);
        Map<String, Object> found = msc.ok().map;
        assertEquals(mAppliance.sn, found.get("SN"));
        assertEquals(6105, found.get("identificationType"));
        // found: the multicast is stopped and its socket (port 1234) closed
        SdkJob.await(5000, () -> {
            // Binding port 1234 succeeds only once the SDK has closed its socket there. A
            // BindException means the socket is still open, so the await tries again.
            // try-with-resources closes the probe socket straight away.
            try (DatagramSocket socket = new DatagramSocket(1234)) {
                return true;
            } catch (BindException e) {
                return false;
            }
        });
        Result subType = new Result();
        devices.getDeviceSubType(mAppliance.ssid(), subType);
        // The sub-type is compared as a short, 2.
        assertEquals((short) 2, subType.ok().map.get("deviceSubType"));

        Result bind = new Result();
        // The device type comes from the MSC answer, and the sub-type is the value just checked.
        devices.bindUserDeviceBySn(mAppliance.sn, "空调", (String) found.get("deviceType"), (short) 2, bind);
        bind.ok();
        Result active = new Result();
        devices.activeDeviceBySN(mAppliance.sn, active);
        active.ok();
        Result mine = new Result();
        devices.getAllDeviceList(mine);
        assertEquals(mAppliance.sn, mine.ok().list.get(0).get("SN"));
        Result unknown = new Result();
        // An SN that was never bound answers 4067.
        devices.activeDeviceBySN("000000P0000000Q1B88C0A2E0E0A9999", unknown);
        assertEquals(4067, unknown.error());
    }

    @Test
    public void mscHandsItsKeyToTheMulticast() throws Exception {
        SdkJob.signIn("13800000014");
        SdkJob.wifiUp("home-router");
        Result msc = new Result();
        // the multicast takes a key of 16 characters or none, and refuses this one
        sdk().getDeviceManager().startSendMSC("midea_ac_0405", "home-router", "pass1234", "[WPA2-PSK-CCMP][ESS]", "12345678", msc);
        assertEquals(4068, msc.error());
    }

    @Test
    public void jdConfigureOverTheAppliancesAp() throws Exception {
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0013", StandInAppliance.UDP_PORT).start();
        SdkJob.signIn("13800000013");
        SdkJob.wifiUp("home-router");
        final List<Integer> steps = new CopyOnWriteArrayList<>();
        Result jd = new Result();
        sdk().getDeviceManager().startConfigureJDDevice("home-router", "pass1234", "[WPA2-PSK-CCMP][ESS]",
                mAppliance.ssid(), jd, (code, data) -> steps.add((Integer) data.get("currentStep")));
        assertEquals(mAppliance.sn, jd.ok().map.get("SN"));
        // The callback's currentStep values are expected as 1 to 4, in order.
        assertEquals("[1, 2, 3, 4]", steps.toString());
        // The 0x68 body is decoded as ASCII, which is enough because the router name here is
        // ASCII.
        assertTrue(new String(mAppliance.lastBodies.get(0x68), "US-ASCII").contains("home-router"));
        // The first byte of the 0x81 body is expected to be 2.
        assertEquals(2, mAppliance.lastBodies.get(0x81)[0]);
    }
}
