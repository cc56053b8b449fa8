package com.branoro.msmartsdk.common.configure;

import static com.branoro.msmartsdk.common.LanTest.await;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.appliance.StandInAppliance;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BroadcastManagerTest {

    @Test
    public void scanDeliversTheApplianceThatAnswersTheBroadcast() throws Exception {
        StandInAppliance appliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0001", StandInAppliance.UDP_PORT).start();
        MSmartSDK.getInstance().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1010", "appKey", "10");
        final AtomicReference<Bundle> found = new AtomicReference<>();
        BroadcastFilter filter = new BroadcastFilter();
        filter.addRules("SN", appliance.sn);
        BroadcastManager.getInstance().registerListenerByPeriod(1, new RequestCallback<Bundle>() {
            public void onComplete(Bundle bundle) {
                found.set(bundle);
            }

            public void onError(MSmartError error) {
            }
        }, filter);
        BroadcastManager.getInstance().startScan();
        await(8000, () -> found.get() != null);
        // Scanning stops and the appliance shuts down before the assertions run, so a failing
        // assertion does not leave them running.
        BroadcastManager.getInstance().stopScan();
        appliance.stop();

        @SuppressWarnings("unchecked")
        ArrayList<DataDevice> devices = (ArrayList<DataDevice>) found.get().getSerializable(BaseBroadcastObserver.KEY_RESULT_LIST);
        assertEquals(1, devices.size());
        DataDevice device = devices.get(0);
        assertEquals("127.0.0.1", device.getIP());
        assertEquals(appliance.tcpPort(), device.getPort());
        assertEquals(appliance.sn, device.getSN());
        assertEquals(appliance.ssid(), device.getSSID());
        assertEquals((byte) 0xAC, device.getType());
    }
}
