/*
 * Checks that MessageCodec decodes what it encodes. A system progress message keeps its type, its
 * name and both integer sizes. Two frames joined in one byte stream and cut inside the second
 * frame are decoded one at a time, with nextMessage giving null until the rest arrives.
 */
package com.evtetec.hrp2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.webrtc.DataChannel;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class MessageCodecTest {

    /**
     * The true flag marks the WebRTC buffer as binary.
     */
    private static DataChannel.Buffer buffer(byte[] bytes) {
        return new DataChannel.Buffer(ByteBuffer.wrap(bytes), true);
    }

    @Test
    public void progressSizesComeBackAsSent() {
        MessageCodec codec = new MessageCodec();
        codec.receive(buffer(codec.encode(new MessageCodec.SystemMessage(
                MessageCodec.SystemType.LIVE_EVENT_FILE_PROGRESS, "normal_1", 200000, 4096))));
        MessageCodec.SystemMessage m = (MessageCodec.SystemMessage) codec.nextMessage();
        assertEquals(MessageCodec.SystemType.LIVE_EVENT_FILE_PROGRESS, m.systemType);
        assertArrayEquals(new Object[]{"normal_1", 200000, 4096}, m.args);
    }

    @Test
    public void framesSplitAcrossDeliveriesAreJoined() {
        MessageCodec codec = new MessageCodec();
        byte[] text = codec.encode(new MessageCodec.UserMessage("{\"act\":\"state\"}"));
        byte[] chunk = codec.encode(new MessageCodec.ChunkMessage(7, new byte[]{1, 2, 3}));
        byte[] both = Arrays.copyOf(text, text.length + chunk.length);
        System.arraycopy(chunk, 0, both, text.length, chunk.length);

        // The first delivery holds the whole text frame plus the first 3 bytes of the chunk frame.
        // The codec must keep those 3 bytes until the second delivery completes the frame.
        codec.receive(buffer(Arrays.copyOfRange(both, 0, text.length + 3)));
        assertEquals("{\"act\":\"state\"}", ((MessageCodec.UserMessage) codec.nextMessage()).text);
        assertNull(codec.nextMessage());
        codec.receive(buffer(Arrays.copyOfRange(both, text.length + 3, both.length)));
        MessageCodec.ChunkMessage c = (MessageCodec.ChunkMessage) codec.nextMessage();
        assertEquals(7, c.serial);
        assertArrayEquals(new byte[]{1, 2, 3}, c.data);
    }
}
