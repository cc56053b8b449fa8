package com.branoro.msmart.iot.voice;

import com.branoro.msmart.iot.voice.device.VoiceDeviceManager;
import com.branoro.msmartsdk.middleware.SdkJob;
import com.branoro.msmartsdk.middleware.SdkJob.Result;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartssk.openapi.device.DeviceStateManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import stubs.appliance.StandInAppliance;
import stubs.cloud.CloudStub;

/**
 * The user's appliance for the voice jobs: the phone on Wi-Fi, the stand-in air conditioner on the
 * LAN found by the SDK's scan and bound to a new user in the cloud stand-in as "客厅空调", the user
 * signed in again so the transport takes the appliance in (online, LAN channel up).
 */
public class VoiceJob {
    public static final String MOBILE = "13800000009";
    public static final String PASSWORD = "voice1234";

    public static StandInAppliance appliance;
    public static List<Map<String, Object>> devices;

    public static List<Map<String, Object>> signInWithAirConditioner() throws Exception {
        appliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0009", StandInAppliance.UDP_PORT).start();
        // Each test sets the SDK up anew, with a new transport; DeviceStateManager keeps the transport
        // it was made with (the app sets the SDK up once per process), so a made one is dropped.
        Field instance = DeviceStateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SdkJob.wifiUp("home-router");
        CloudStub.start();
        MSmartSDK sdk = MSmartSDK.getInstance();
        sdk.initSDKWithAppID(RuntimeEnvironment.getApplication(), "1010", "appKey", "10");
        Result code = new Result();
        sdk.getUserManager().getVerifyCodeWithPhoneNum(MOBILE, "1", code);
        code.ok();
        Result register = new Result();
        sdk.getUserManager().registerWithPhoneNum(MOBILE, PASSWORD, CloudStub.lastVerifyCode(MOBILE), "语音", register);
        register.ok();
        login();
        Result scan = new Result();
        sdk.getDeviceManager().startScanDeviceInWifi(scan);
        SdkJob.await(20000, () -> scan.list != null && !scan.list.isEmpty());
        sdk.getDeviceManager().stopScanDeviceInWifi();
        Map<String, Object> found = scan.list.get(0);
        Result bind = new Result();
        sdk.getDeviceManager().bindUserDeviceBySn(appliance.sn, "客厅空调", (String) found.get("deviceType"), (Short) found.get("deviceSubType"), bind);
        bind.ok();
        Result all = new Result();
        sdk.getDeviceManager().getAllDeviceList(all);
        all.ok();
        final boolean[] online = {false};
        MSmartStatusNotifyListener onlineListener = (status, map) -> online[0] |= status == 6000;
        sdk.getTransportManager().registerSDKUpdateListener(onlineListener);
        login();
        SdkJob.await(20000, () -> online[0]);
        SdkJob.await(20000, () -> appliance.receivedTypes.contains(0x7B));
        sdk.getTransportManager().unregisterSDKUpdateListener(onlineListener);
        Result mine = new Result();
        sdk.getDeviceManager().getConfiguredDeviceList(mine);
        devices = mine.ok().list;
        return devices;
    }

    public static void login() throws Exception {
        Result login = new Result();
        MSmartSDK.getInstance().getUserManager().loginWithAccount(MOBILE, PASSWORD, login);
        login.ok();
    }

    public static void tearDown() {
        if (appliance != null) {
            appliance.stop();
        }
        SdkJob.tearDown();
        VoiceDeviceManager.getInstance().getDevices().clear();
    }
}
