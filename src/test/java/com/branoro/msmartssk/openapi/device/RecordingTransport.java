/*
 * Captures device frames in tests instead of sending them through the SDK's transport manager.
 * install puts a new recorder into the MSmartSDK singleton's private transportManager field by
 * reflection. It then clears DeviceStateManager's static instance and calls getInstance, so a new
 * manager is built after the swap. sendDataMessage appends each destination id and payload to two
 * public lists that tests read back, and last returns the newest payload. The other transport
 * calls do nothing, and handlePushMessage always returns false.
 */
package com.branoro.msmartssk.openapi.device;

import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test double for the SDK transport: keeps the frames DeviceStateManager hands it. */
public class RecordingTransport implements MSmartTransportManager {
    /**
     * Payloads in send order, kept in step with deviceIds because sendDataMessage adds to both
     * lists.
     */
    public final List<byte[]> frames = new ArrayList<>();
    public final List<String> deviceIds = new ArrayList<>();

    /** Puts a fresh recorder under MSmartSDK and rebuilds the DeviceStateManager on it. */
    public static RecordingTransport install() throws Exception {
        RecordingTransport transport = new RecordingTransport();
        Field field = MSmartSDK.class.getDeclaredField("transportManager");
        field.setAccessible(true);
        field.set(MSmartSDK.getInstance(), transport);
        Field instance = DeviceStateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // instance is a static field, so the target object is null. It is cleared before
        // getInstance is called again below.
        instance.set(null, null);
        DeviceStateManager.getInstance();
        return transport;
    }

    /** A device map as the SDK lists it. */
    public static Map<String, Object> device(String id, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceID", id);
        map.put("deviceName", id);
        map.put("deviceType", type);
        map.put("deviceSubType", (short) 0);
        map.put("isAdded", true);
        map.put("isActivated", true);
        map.put("isOnline", true);
        return map;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been sent yet.
     */
    public byte[] last() {
        return frames.get(frames.size() - 1);
    }

    @Override
    public int sendDataMessage(String deviceID, short command, byte[] bytes, boolean udpOnly) {
        deviceIds.add(deviceID);
        frames.add(bytes);
        // Every send reports 0. The array is stored by reference, so later changes the caller
        // makes to it show up in frames.
        return 0;
    }

    @Override
    public void sendDataMessageAppToBase(String appId, String baseBoxSN, String childSN, String hexSendData, MSmartMapListener callback) {
    }

    @Override
    public void registerDataResponseListener(MSmartTransportDataListener interceptor) {
    }

    @Override
    public void unregisterDataResponseListener(MSmartTransportDataListener interceptor) {
    }

    @Override
    public void registerSDKUpdateListener(MSmartStatusNotifyListener listener) {
    }

    @Override
    public void unregisterSDKUpdateListener(MSmartStatusNotifyListener listener) {
    }

    @Override
    public boolean handlePushMessage(String messageString) {
        return false;
    }
}
