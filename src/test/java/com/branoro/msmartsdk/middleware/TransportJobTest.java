package com.branoro.msmartsdk.middleware;

import static com.branoro.msmartsdk.middleware.SdkJob.sdk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.middleware.SdkJob.Result;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.appliance.StandInAppliance;

/**
 * Appliance frames through the transport manager: a bound appliance comes online, a control frame
 * goes over the LAN channel and another through the cloud (WAN), each reply reaching the data
 * listener with the message id that was sent; the app-to-base transmit returns what it sent.
 */
public class TransportJobTest extends SdkJob {
    @Test
    public void lanAndWanFramesReachTheDataListener() throws Exception {
        mAppliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0008", StandInAppliance.UDP_PORT).start();
        SdkJob.wifiUp("home-router");
        SdkJob.signIn("13800000008");
        Result bind = new Result();
        sdk().getDeviceManager().bindUserDeviceBySn(mAppliance.sn, "空调", "0xAC", (short) 2, bind);
        bind.ok();
        Result login = new Result();
        sdk().getUserManager().loginWithAccount("13800000008", SdkJob.PASSWORD, login);
        login.ok();
        Result all = new Result();
        sdk().getDeviceManager().getAllDeviceList(all);
        final String deviceId = (String) all.ok().list.get(0).get("deviceID");

        MSmartTransportManager transport = sdk().getTransportManager();
        final List<Map<String, Object>> replies = new CopyOnWriteArrayList<>();
        final List<Integer> status = new CopyOnWriteArrayList<>();
        transport.registerSDKUpdateListener((code, data) -> status.add(code));
        transport.registerDataResponseListener(new MSmartTransportDataListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                replies.add(map);
            }

            @Override
            public void onFailure(Map<String, Object> map) {
                replies.add(map);
            }
        });

        byte[] power = {(byte) 0xAA, 0x0B, (byte) 0xAC, 0, 0, 0, 0, 0, 0, 0x02, 0x41, 0x00};
        // the LAN scan finds the appliance and its channel comes up (the channel's first heartbeat)
        SdkJob.await(20000, () -> mAppliance.receivedTypes.contains(0x7B));
        final int lanId = transport.sendDataMessage(deviceId, (short) 7, power, false);
        SdkJob.await(15000, () -> !replies.isEmpty());
        Map<String, Object> lan = replies.get(0);
        assertEquals(7, lanId);
        assertEquals(null, lan.get(Code.BUNDLE_KEY_ERROR_CODE));
        // the appliance answers a serial frame with the state it keeps, the control frame
        assertArrayEquals(power, (byte[]) lan.get(Code.BUNDLE_KEY_DATA));
        assertTrue(mAppliance.receivedTypes.contains(0x20));

        replies.clear();
        transport.sendDataMessage(deviceId, (short) 8, power, true);
        SdkJob.await(15000, () -> !replies.isEmpty());
        assertEquals(null, replies.get(0).get(Code.BUNDLE_KEY_ERROR_CODE));
        assertEquals((short) 8, replies.get(0).get(Code.BUNDLE_KEY_MESSAGE_ID));

        Result toBase = new Result();
        transport.sendDataMessageAppToBase("serviceUrl=/v1/air", "0x01", "", "{\"temp\":26}", toBase);
        assertEquals("{\"temp\":26}", toBase.ok().map.get("returnData"));
    }
}
