/*
 * Builds a UART frame from device type, message type and body and compares its bytes against a
 * hand-written frame. It then reads the frame back and checks that toObject returns null for
 * malformed input.
 */
package com.branoro.msmartssk.common.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Frame layout and checksum of the appliance UART frame. */
public class UartDataFormatTest {

    @Test
    public void frameLayoutAndChecksum() {
        UartDataFormat f = new UartDataFormat();
        f.deviceType = (byte) 0xAC;
        f.messageTypeCode = 3;
        f.message = new byte[]{1, 2};
        // length 10 + 2; checksum = -(0x0C + 0xAC + 3 + 1 + 2) = 0x42
        byte[] expected = {(byte) 0xAA, 0x0C, (byte) 0xAC, 0, 0, 0, 0, 0, 0, 3, 1, 2, 0x42};
        byte[] bytes = f.toBytes();
        assertArrayEquals(expected, bytes);

        // Reading the 13 bytes back must restore the same three fields.
        UartDataFormat back = UartDataFormat.toObject(bytes);
        assertEquals((byte) 0xAC, back.deviceType);
        assertEquals(3, back.messageTypeCode);
        assertArrayEquals(new byte[]{1, 2}, back.message);
    }

    @Test
    public void toObjectRefusesMalformedFrames() {
        byte[] good = {(byte) 0xAA, 0x0C, (byte) 0xAC, 0, 0, 0, 0, 0, 0, 3, 1, 2, 0x42};
        assertNull(UartDataFormat.toObject(null));
        // Eleven zero bytes are shorter than the 13-byte frame and also lack the 0xAA header.
        assertNull(UartDataFormat.toObject(new byte[11]));
        byte[] badHeader = good.clone();
        badHeader[0] = 0x55;
        assertNull(UartDataFormat.toObject(badHeader));
        byte[] noPayload = good.clone();
        // A length of 0x0A covers only the ten header bytes, leaving no body.
        noPayload[1] = 0x0A;
        assertNull(UartDataFormat.toObject(noPayload));
        byte[] tooLong = good.clone();
        // A length of 0x20 claims more bytes than the 12 that follow the header in this array.
        tooLong[1] = 0x20;
        assertNull(UartDataFormat.toObject(tooLong));
    }
}
