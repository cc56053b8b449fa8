/*
 * Checks the b2b manager's two channels with one listener that records each answer as "cmdID ok
 * msg" or "cmdID fail msg". Two JSON posts go to the same gateway path, and the second answer is
 * read back as merged with the first. Then a UDP text goes to a local socket that plays the
 * set-top box. Each call is followed by an await on the number of recorded answers, so answers are
 * matched to calls by their position in the list.
 */
package com.branoro.msmartsdk.middleware;

import static com.branoro.msmartsdk.middleware.SdkJob.sdk;
import static org.junit.Assert.assertEquals;


import com.branoro.msmartsdk.middleware.plugin.MSmartB2bDataListener;

import org.json.JSONObject;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * B2B helpers through the b2b manager: device data posted as JSON to the cloud gateway comes back
 * merged with what the cloud kept; a text sent to a set-top box by UDP is answered.
 */
public class B2bJobTest extends SdkJob {
    @Test
    public void gatewayJsonAndSetTopBoxText() throws Exception {
        SdkJob.signIn("13800000011");
        // A copy-on-write list lets the listener add from whichever thread answers while the test
        // polls its size.
        final List<String> results = new CopyOnWriteArrayList<>();
        MSmartB2bDataListener listener = new MSmartB2bDataListener() {
            public void onSuccess(int cmdID, String msg) {
                results.add(cmdID + " ok " + msg);
            }

            public void onFailure(int cmdID, String msg) {
                results.add(cmdID + " fail " + msg);
            }
        };

        sdk().getB2bManager().getDeviceDataByJson("b2bgateway/air/status", "{\"power\":\"on\"}", 3, listener);
        SdkJob.await(10000, () -> results.size() == 1);
        sdk().getB2bManager().getDeviceDataByJson("b2bgateway/air/status", "{\"temp\":26}", 4, listener);
        SdkJob.await(10000, () -> results.size() == 2);
        // Strips the "4 ok " prefix from the second answer. Its message is JSON whose result
        // object must hold power from the first post and temp from the second.
        JSONObject merged = new JSONObject(results.get(1).substring("4 ok ".length())).getJSONObject("result");
        assertEquals("on", merged.getString("power"));
        assertEquals(26, merged.getInt("temp"));

        // Binding port 0 lets the system choose a free local port, which is passed to
        // sendMusicData below.
        final DatagramSocket box = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // The thread answers a single packet only, prefixing "playing " to the received text and
        // sending it back to the sender's address.
        new Thread(() -> {
            try {
                DatagramPacket p = new DatagramPacket(new byte[256], 256);
                box.receive(p);
                byte[] reply = ("playing " + new String(p.getData(), 0, p.getLength(), "UTF-8")).getBytes("UTF-8");
                box.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (Exception ignored) {
            }
        }).start();
        sdk().getB2bManager().sendMusicData("song1", "127.0.0.1", box.getLocalPort(), 5, listener);
        SdkJob.await(10000, () -> results.size() == 3);
        box.close();
        // The expected message is the reply text wrapped in double quotes.
        assertEquals("5 ok \"playing song1\"", results.get(2));
    }
}
