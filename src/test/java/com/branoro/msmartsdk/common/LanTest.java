package com.branoro.msmartsdk.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastRequest;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.net.socket.ChannelBroadCast;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Waits for LAN callbacks, and lets the SDK meet the stand-in appliance on UDP first.
 */
public class LanTest {
    public static void await(long timeoutMs, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Sends the app's discovery frame to 127.0.0.1:6445 over a broadcast channel (its SST datagram
     * socket records the appliance by IP, legacy or secure) and returns the appliance's answer.
     */
    public static byte[] discover() throws Exception {
        DataMessageAppliances request = new DataMessageAppliances();
        request.mMessageType = 0x92;
        request.mDeviceID = Util.getDeviceId(null, null);
        request.mDataBody = new DataBodyNetLanBroadcastRequest();
        final AtomicReference<byte[]> reply = new AtomicReference<>();
        ChannelBroadCast channel = new ChannelBroadCast();
        channel.setReceiver(bytes -> {
            reply.set(bytes);
            return 0;
        });
        channel.init("127.0.0.1", 6445);
        channel.send(Util.parcel(request, true));
        await(3000, () -> reply.get() != null);
        channel.uninit();
        return reply.get();
    }
}
