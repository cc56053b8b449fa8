/*
 * Binds one appliance, registers a status listener on the transport manager, and then feeds it two
 * pushes. The first has no message field, and handlePushMessage returns false for it. The second
 * is an appliance/active push that names the bound appliance with a different new user id. The
 * listener collects every status code, so the refusal and the re-activation are read from one list
 * before the store is checked.
 */
package com.branoro.msmartsdk.middleware;

import static com.branoro.msmartsdk.middleware.SdkJob.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.branoro.msmartsdk.middleware.SdkJob.Result;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push handling through the transport manager: an appliance re-activated by another account
 * (appliance/active, 6004) reaches the status listener and leaves the user's store; a message that
 * is not the SDK's is refused with 6007.
 */
public class PushJobTest extends SdkJob {
    @Test
    public void reactivatedElsewhereLeavesTheStore() throws Exception {
        SdkJob.signIn("13800000009");
        String me = sdk().getUserManager().getUserId();
        Result bind = new Result();
        sdk().getDeviceManager().bindUserDeviceBySn("000000P0000000Q1B88C0A2E0E0A0009", "空调", "0xAC", (short) 2, bind);
        bind.ok();
        Result mine = new Result();
        sdk().getDeviceManager().getConfiguredDeviceList(mine);
        String deviceId = (String) mine.ok().list.get(0).get("deviceID");

        MSmartTransportManager transport = sdk().getTransportManager();
        final List<Integer> status = new CopyOnWriteArrayList<>();
        transport.registerSDKUpdateListener((code, data) -> status.add(code));
        // This runs after the listener is registered, so its 6007 is the first code in status.
        assertFalse(transport.handlePushMessage("{\"msg\":\"x\"}"));
        // oldUserId is the signed-in user and newUserId a different one; the home-group fields are
        // left empty.
        String body = "{\"applianceId\":\"" + deviceId + "\",\"oldHomegroupNumber\":\"\",\"oldHomegroupId\":\"\","
                + "\"newHomegroupNumber\":\"\",\"newHomegroupId\":\"\",\"newUserId\":\"99\",\"oldUserId\":\"" + me
                + "\",\"tips\":\"设备已被其他账号激活\"}";
        // The same four ';'-joined fields as any push: topic, user id, JSON body and timestamp.
        String push = "appliance/active;" + me + ";" + body + ";20261217120000";
        assertTrue(transport.handlePushMessage("{\"message\":" + org.json.JSONObject.quote(push) + "}"));
        // 6004 arrives asynchronously, so the test waits for it before reading the list.
        SdkJob.await(5000, () -> status.contains(6004));

        assertEquals(6007, (int) status.get(0));
        Result after = new Result();
        sdk().getDeviceManager().getConfiguredDeviceList(after);
        // The appliance bound above is gone from the configured list.
        assertTrue(after.ok().list.isEmpty());
    }
}
