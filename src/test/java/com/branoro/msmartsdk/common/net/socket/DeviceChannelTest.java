/*
 * Runs DeviceChannel over TCP against a StandInAppliance found by discovery. The channel reports
 * its connection through OnChannelTcpListener and hands received frames to the forwarding lambda.
 * Requests are built with getLanRequest around a frame from SecurityUtils.getLanEncrypt and run
 * through InternalClient, whose handle records the outcome per message id. An answered request
 * succeeds and its reply is forwarded; an unanswered one ends with error 4032.
 */
package com.branoro.msmartsdk.common.net.socket;

import static com.branoro.msmartsdk.common.LanTest.await;
import static com.branoro.msmartsdk.common.LanTest.discover;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.InternalAsyncHandle;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.appliance.StandInAppliance;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceChannelTest {
    /**
     * Outcome per message id, written by the handle's callbacks while the test thread polls it:
     * "ok" on success, or the MSmartError taken from the bundle on failure.
     */
    private final Map<Short, Object> results = new ConcurrentHashMap<>();

    private InternalAsyncHandle handle() {
        return new InternalAsyncHandle() {
            public void onSuccess(Bundle bundle) {
                // The message id is read back from the bundle, so each result lands under the id
                // the request was built with.
                results.put(bundle.getShort(Code.BUNDLE_KEY_MESSAGE_ID), "ok");
            }

            public void onFailure(Bundle bundle) {
                results.put(bundle.getShort(Code.BUNDLE_KEY_MESSAGE_ID), bundle.getSerializable(Code.BUNDLE_KEY_ERROR));
            }
        };
    }

    @Test
    public void connectsBeatsAndMatchesRepliesByMessageId() throws Exception {
        StandInAppliance appliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0002", StandInAppliance.UDP_PORT).start();
        // Discovery runs first; the SN and TCP port used below are taken straight from the
        // appliance object.
        discover();
        DataDevice device = new DataDevice();
        device.setSN(appliance.sn);
        device.setType((byte) 0xAC);
        // A hex id string; getDecDeviceId below gives the decimal form that getLanEncrypt takes.
        device.setDeviceId("40e201000000");
        final AtomicBoolean connected = new AtomicBoolean();
        final List<DataMessageAppliances> forwarded = new CopyOnWriteArrayList<>();
        DeviceChannel channel = new DeviceChannel(RuntimeEnvironment.getApplication(), device, new OnChannelTcpListener() {
            public void onConnected(String sn, String ip, int port) {
                connected.set(true);
            }

            public void onDisconnected(String sn, String ip, int port) {
            }
        }, bytes -> {
            // Every frame the channel passes on is parsed and kept for the checks at the end; the
            // lambda returns 0.
            forwarded.add(Util.parse(bytes));
            return 0;
        });

        // Connects to the appliance's TCP port; the await then waits until the listener reports
        // the connection and the appliance has received a frame of type 0x7B.
        channel.updateChannel("127.0.0.1", appliance.tcpPort());
        await(5000, () -> connected.get() && appliance.receivedTypes.contains(0x7B));

        // two requests at once: only the one the appliance answers succeeds, matched by its id
        InternalClient client = new InternalClient(false);
        String decId = device.getDecDeviceId();
        // The id 50 goes both to getLanRequest and into the frame's message id field, so a reply's
        // id can be tied back to this request's handle.
        client.execute(null, channel.getLanRequest(handle(), 1500, 50,
                new SecurityUtils().getLanEncrypt(decId, (short) 0x99, (short) 50, new byte[]{1})));
        // Type 0x20 with body A0 gets a 0x8020 reply from the appliance, while type 0x99 goes
        // unanswered.
        client.execute(null, channel.getLanRequest(handle(), 1500, 51,
                new SecurityUtils().getLanEncrypt(decId, (short) 0x20, (short) 51, new byte[]{(byte) 0xA0})));
        await(5000, () -> results.size() == 2);

        // a send still waiting for its reply when the LAN channel is released fails at its timeout
        client.execute(null, channel.getLanRequest(handle(), 1500, 52,
                new SecurityUtils().getLanEncrypt(decId, (short) 0x99, (short) 52, new byte[]{1})));
        // Waiting for the second 0x99 frame ensures that request 52 has already been sent and is
        // waiting before the release.
        await(5000, () -> appliance.receivedTypes.stream().filter(t -> t == 0x99).count() == 2);
        channel.releaseLanChannel();
        await(5000, () -> results.size() == 3);
        assertEquals(4032, ((MSmartError) results.get((short) 52)).getErrorCode());
        // The whole channel is released only after the third result is in, and the appliance stops
        // before the final checks.
        channel.release();
        appliance.stop();

        assertEquals("ok", results.get((short) 51));
        assertEquals(4032, ((MSmartError) results.get((short) 50)).getErrorCode());
        // Exactly one frame was forwarded: the 0x8020 reply to id 51.
        assertEquals(1, forwarded.size());
        assertEquals(51, forwarded.get(0).mMessageId);
        assertEquals((short) 0x8020, forwarded.get(0).mMessageType);
        assertTrue(appliance.receivedTypes.contains(0x99));
    }
}
