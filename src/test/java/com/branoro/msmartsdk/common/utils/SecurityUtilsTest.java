/*
 * Checks, byte by byte, the LAN frame built by SecurityUtils.getLanEncrypt and its parse by
 * getLanDecrypt. A frame starts with 'Z','Z',1,0x11 and holds its own length, low byte first, at
 * offsets 4 and 5. The message type and id follow from offset 6, the decimal device id as
 * little-endian bytes from offset 20, and a reply flag at offset 36. The frame ends with a 16-byte
 * digest of everything before it.
 */
package com.branoro.msmartsdk.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecurityUtilsTest {

    @Test
    public void lanFrameHeaderBodyAndDigest() {
        byte[] body = {(byte) 0xA0, (byte) 0xAC, 2, 0};
        byte[] f = new SecurityUtils().getLanEncrypt("74565", (short) 0x20, (short) 0x1234, body);
        assertArrayEquals(new byte[]{'Z', 'Z', 1, 0x11}, Arrays.copyOf(f, 4));
        assertEquals(f.length, (f[4] & 0xFF) | (f[5] & 0xFF) << 8);
        assertArrayEquals(new byte[]{0x20, 0, 0x34, 0x12, 0, 0}, Arrays.copyOfRange(f, 6, 12));
        // 74565 is 0x012345, written low byte first as 45 23 01.
        assertArrayEquals(new byte[]{0x45, 0x23, 0x01}, Arrays.copyOfRange(f, 20, 23));
        assertEquals(2, f[36]);
        assertArrayEquals(EncodeAndDecodeUtils.getInstance().emd5WithoutKey(Arrays.copyOf(f, f.length - 16)),
                Arrays.copyOfRange(f, f.length - 16, f.length));

        DataMessageAppliances m = new SecurityUtils().getLanDecrypt(f);
        assertEquals(0x1234, m.mMessageId);
        // Parsing reads the id field back as six hex bytes, so 74565 returns as 452301000000.
        assertEquals("452301000000", m.mDeviceID.toLowerCase());
        assertArrayEquals(body, ((DataBodyDevGetInformationResponse) m.mDataBody).mData);

        // a status report asks for no answer; a cut frame is not read
        assertEquals(0, new SecurityUtils().getLanEncrypt("1", (short) 0x40, (short) 1, body)[36]);
        // A frame cut to 45 bytes parses to null instead of throwing.
        assertNull(new SecurityUtils().getLanDecrypt(Arrays.copyOf(f, 45)));
        // GetMessageHeader returns the index of the first two consecutive 'Z' bytes: the 'Z' at
        // index 1 is followed by 0, so the header starts at 3.
        assertEquals(3, SecurityUtils.GetMessageHeader(new byte[]{1, 'Z', 0, 'Z', 'Z'}));
    }
}
