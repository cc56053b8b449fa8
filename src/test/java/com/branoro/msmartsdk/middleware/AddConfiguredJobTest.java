package com.branoro.msmartsdk.middleware;

import static com.branoro.msmartsdk.middleware.SdkJob.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.branoro.msmartsdk.middleware.SdkJob.Result;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import org.junit.Test;

import java.util.Map;

import stubs.appliance.StandInAppliance;

/**
 * Adding an appliance that is already on the router, as ActivityBindBroadcaseDeviceConfigure chains
 * it: add by SSID (find, write id, A0, bind, channel, store), then activation by its QR code. The
 * cloud knows the appliance because it reported itself, and hands out the appliance's own id; one
 * bound to another account stops the add. A 2G appliance is bound by its QR code into the current home.
 */
public class AddConfiguredJobTest extends SdkJob {
    @Test
    public void addBySsidThenActivateByQRCode() throws Exception {
        // a new appliance still has the initial id: the add writes it one (0x43), which the appliance reports
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0016", StandInAppliance.UDP_PORT);
        mAppliance.applianceId = new byte[6];
        mAppliance.start();
        SdkJob.signIn("13800000016");
        SdkJob.wifiUp("home-router");
        MSmartDeviceManager devices = sdk().getDeviceManager();

        Result added = new Result();
        devices.addDeviceBySSID(mAppliance.ssid(), added);
        Map<String, Object> device = added.ok().map;
        assertTrue(mAppliance.receivedTypes.contains(0x43));
        assertEquals(mAppliance.sn, device.get("SN"));
        assertEquals(ownId(), device.get("deviceID"));
        Result active = new Result();
        devices.activeDeviceByQRCode(qrCode(), active);
        active.ok();
        Result all = new Result();
        devices.getAllDeviceList(all);
        assertEquals(ownId(), all.ok().list.get(0).get("deviceID"));
    }

    /** An appliance bound to another account: the cloud answers bind status 2 and the add stops with 4077. */
    @Test
    public void boundToAnotherAccountStopsWith4077() throws Exception {
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0017", StandInAppliance.UDP_PORT).start();
        SdkJob.signIn("13800000017");
        Result bind = new Result();
        sdk().getDeviceManager().bindUserDeviceBySn(mAppliance.sn, "空调", "0xAC", (short) 2, bind);
        bind.ok();
        SdkJob.signIn("13800000019");
        SdkJob.wifiUp("home-router");
        Result taken = new Result();
        sdk().getDeviceManager().addDeviceBySSID(mAppliance.ssid(), taken);
        assertEquals(4077, taken.error());
    }

    @Test
    public void add2GDeviceByQRCodeIntoCurrentHome() throws Exception {
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0018", StandInAppliance.UDP_PORT).start();
        SdkJob.signIn("13800000018");
        Result home = new Result();
        sdk().getFamilyManager().createFamily("我的家", "", "", "", home);
        Result current = new Result();
        sdk().getFamilyManager().switchCurrentFamily(String.valueOf(home.ok().map.get("familyId")), current);
        current.ok();

        Result added = new Result();
        sdk().getDeviceManager().add2GDeviceByQRCode(qrCode(), added);
        assertEquals(ownId(), added.ok().map.get("deviceID"));
        Result mine = new Result();
        sdk().getDeviceManager().getConfiguredDeviceList(mine);
        assertEquals(mAppliance.sn, mine.ok().list.get(0).get("SN"));
    }

    /** A 64-character code: the URL with the SN after "cd=", ending in the SSID's last four. */
    private String qrCode() {
        return "http://qr.example/?cd=" + mAppliance.sn + "&ssid=" + mAppliance.sn.substring(28);
    }

    /** The appliance's id as its LAN frames carry it (low byte first), in decimal as the SDK gives it. */
    private String ownId() {
        long id = 0;
        for (int i = 5; i >= 0; i--) {
            id = (id << 8) | (mAppliance.applianceId[i] & 0xFF);
        }
        return String.valueOf(id);
    }
}
