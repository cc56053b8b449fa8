package com.branoro.msmartsdk.common.configure;

import static com.branoro.msmartsdk.common.LanTest.await;
import static com.branoro.msmartsdk.common.LanTest.discover;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataBodyAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionResponse;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import stubs.appliance.StandInAppliance;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TcpManagerTest {
    /**
     * The device id every request is built with; answers are judged by their type and body, not by
     * this id.
     */
    private static final String HEX_ID = "000000000000";
    private StandInAppliance appliance;

    @Before
    public void setUp() throws Exception {
        appliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0001", StandInAppliance.UDP_PORT).start();
        // Discovery runs before TcpManager is created, so the appliance has been met on UDP before
        // any TCP send.
        discover();
        TcpManager.create(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        appliance.stop();
    }

    /**
     * Waits for the timeout plus 3 s, for example 4000 ms for a 1000 ms send, so the manager's own
     * timeout can fire and fill in an MSmartError before the wait fails.
     */
    private Object send(int port, int timeout, int type, DataBodyAppliances body) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        queue(port, timeout, type, body, result);
        await(timeout + 3000, () -> result.get() != null);
        return result.get();
    }

    /**
     * On success the result is the Bundle's Code.BUNDLE_KEY_DATA value, the decoded
     * DataMessageAppliances, and on failure it is the MSmartError itself, so callers tell the two
     * apart by casting.
     */
    private void queue(int port, int timeout, int type, DataBodyAppliances body, final AtomicReference<Object> result) {
        DataMessageAppliances message = new DataMessageAppliances((byte) 0xAC, HEX_ID, (short) type).setDataBody(body);
        TcpManager.getInstance().send("127.0.0.1", port, timeout, message, new RequestCallback<Bundle>() {
            public void onComplete(Bundle bundle) {
                result.set(bundle.getSerializable(Code.BUNDLE_KEY_DATA));
            }

            public void onError(MSmartError error) {
                result.set(error);
            }
        });
    }

    @Test
    public void oneShotRequestsGetTheAppliancesAnswers() throws Exception {
        int port = appliance.tcpPort();
        DataMessageAppliances info = (DataMessageAppliances) send(port, 3000, 0x20, new DataBodyDevGetInformationRequest());
        // An answer's type is the request type plus 0x8000, so 0x20 becomes 0x8020; mMessageType
        // is a short, which makes that value negative, so the expected literal is cast to short.
        assertEquals((short) 0x8020, info.mMessageType);
        assertEquals((byte) 0xAC, ((DataBodyDevGetInformationResponse) info.mDataBody).mDeviceType);

        DataBodyNetAssignDevIDRequest assign = new DataBodyNetAssignDevIDRequest();
        assign.mDeviceID = "1e2400000001";
        assign.mDeviceSN = appliance.sn;
        DataMessageAppliances assigned = (DataMessageAppliances) send(port, 3000, 0x43, assign);
        assertEquals((short) 0x8043, assigned.mMessageType);
        // The answer carries the assigned id, and the test lowercases it, so uppercase hex digits
        // in the reply still match.
        assertEquals("1e2400000001", assigned.mDeviceID.toLowerCase());

        DataBodyNetConfigWifiRequest wifi = new DataBodyNetConfigWifiRequest();
        wifi.ssidContent = "home";
        // The lengths are set by hand and must match the contents: 4 for "home" and 8 for
        // "secret12".
        wifi.ssidLenght = 4;
        wifi.passwordContent = "secret12";
        wifi.passwordLenght = 8;
        DataMessageAppliances configured = (DataMessageAppliances) send(port, 3000, 0x68, wifi);
        assertEquals(0, ((DataBodyNetConfigWifiResponse) configured.mDataBody).result);
        // lastBodies keeps the last body the appliance received for each message type, so this
        // checks that the serialised Wi-Fi request arrived byte for byte.
        assertArrayEquals(wifi.toBytes(), appliance.lastBodies.get(0x68));

        DataBodyNetSwitchWifiModeRequest mode = new DataBodyNetSwitchWifiModeRequest();
        mode.mode = 2;
        DataMessageAppliances switched = (DataMessageAppliances) send(port, 3000, 0x81, mode);
        assertEquals(2, ((DataBodyNetSwitchWifiModeResponse) switched.mDataBody).mode);

        DataMessageAppliances version = (DataMessageAppliances) send(port, 3000, 0x87, new DataBodyNetWifiFirmwareVersionRequest());
        assertEquals(2, ((DataBodyNetWifiFirmwareVersionResponse) version.mDataBody).getVersion());
    }

    @Test
    public void twoQueuedSendsEachGetTheirOwnAnswer() throws Exception {
        AtomicReference<Object> info = new AtomicReference<>();
        AtomicReference<Object> version = new AtomicReference<>();
        // Both sends are queued before any waiting; each callback fills its own reference, and the
        // answer types show that neither send got the other's reply.
        queue(appliance.tcpPort(), 3000, 0x20, new DataBodyDevGetInformationRequest(), info);
        queue(appliance.tcpPort(), 3000, 0x87, new DataBodyNetWifiFirmwareVersionRequest(), version);
        // The wait is 9 s, three times each send's 3 s timeout.
        await(9000, () -> info.get() != null && version.get() != null);
        assertEquals((short) 0x8020, ((DataMessageAppliances) info.get()).mMessageType);
        assertEquals((short) 0x8087, ((DataMessageAppliances) version.get()).mMessageType);
    }

    @Test
    public void noAnswerTimesOutAndNoListenerFailsToSend() throws Exception {
        assertEquals(4032, ((MSmartError) send(appliance.tcpPort(), 1000, 0x99, new DataBodyNetAppliances())).getErrorCode());
        int closed;
        // Opening and closing a server socket on port 0 gives a port with nothing listening, so
        // the second send ends with error 4031.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        assertEquals(4031, ((MSmartError) send(closed, 1000, 0x20, new DataBodyDevGetInformationRequest())).getErrorCode());
        assertTrue(appliance.receivedTypes.contains(0x99));
        TcpManager.getInstance().reset(null);
    }
}
