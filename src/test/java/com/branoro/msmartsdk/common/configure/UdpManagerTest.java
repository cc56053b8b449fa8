/*
 * Checks UdpManager against plain datagram sockets on 127.0.0.1. Every result reaches an
 * MSmartB2bDataListener and is recorded as cmdID, "ok" or "fail", and the message. send passes on
 * the first line of the reply in quotes. startUdpBroadCast listens on a port, reports the first
 * line of what it receives, and ends with a failure when its time limit runs out.
 */
package com.branoro.msmartsdk.common.configure;

import static com.branoro.msmartsdk.common.LanTest.await;
import static org.junit.Assert.assertEquals;

import com.branoro.msmartsdk.middleware.plugin.MSmartB2bDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UdpManagerTest {
    /**
     * The list is copy-on-write, so listener callbacks can add to it while the test reads it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final MSmartB2bDataListener listener = new MSmartB2bDataListener() {
        public void onSuccess(int cmdID, String msg) {
            results.add(cmdID + " ok " + msg);
        }

        public void onFailure(int cmdID, String msg) {
            results.add(cmdID + " fail " + msg);
        }
    };

    @Test
    public void sendsTextAndPassesOnTheFirstLineOfTheReply() throws Exception {
        final DatagramSocket box = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                DatagramPacket p = new DatagramPacket(new byte[256], 256);
                box.receive(p);
                byte[] reply = ("played " + new String(p.getData(), 0, p.getLength()) + "\nvolume 5").getBytes();
                box.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (Exception ignored) {
            }
        }).start();
        new UdpManager(RuntimeEnvironment.getApplication(), 7, listener).send("播放song1", "127.0.0.1", box.getLocalPort(), 5000);
        await(5000, () -> !results.isEmpty());
        // Only "played 播放song1" is passed on, in quotes, and the line after the newline is
        // dropped; 7 is the cmdID given to the constructor.
        assertEquals("7 ok \"played 播放song1\"", results.get(0));
        box.close();
    }

    @Test
    public void listensOnAPortAndEndsWithAFailureAtTimeout() throws Exception {
        int port;
        // Opening and closing a socket on port 0 gives a free port for the manager to listen on.
        try (DatagramSocket probe = new DatagramSocket()) {
            port = probe.getLocalPort();
        }
        new UdpManager(RuntimeEnvironment.getApplication(), 9, listener).startUdpBroadCast(port, 1500);
        try (DatagramSocket box = new DatagramSocket()) {
            byte[] status = "status playing\nsong1".getBytes();
            // Sends the status up to 20 times until a result arrives, because the manager may not
            // be listening when the first datagram goes out; await with an always-true condition
            // only idles the main looper once, and each round then sleeps 50 ms.
            for (int i = 0; i < 20 && results.isEmpty(); i++) {
                box.send(new DatagramPacket(status, status.length, InetAddress.getByName("127.0.0.1"), port));
                await(100, () -> true);
                Thread.sleep(50);
            }
        }
        // The 1500 ms limit ends listening with a failure, so the last result must start with "9
        // fail", while the first one holds the status line without its second line.
        await(5000, () -> results.get(results.size() - 1).startsWith("9 fail"));
        assertEquals("9 ok \"status playing\"", results.get(0));
    }
}
