/*
 * Checks Util's conversion helpers, one group per test: little-endian integer packing, decimal and
 * hex byte strings, AES round trips, SSIDs derived from an SN, QR code kinds, query string to JSON
 * and back, and the map handed to listeners on error. The only state the tests share is the static
 * SSID prefix list, which one test sets and then restores.
 */
package com.branoro.msmartsdk.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branoro.msmartsdk.common.exception.MSmartError;

import org.junit.Test;

import java.util.Map;

public class UtilTest {

    @Test
    public void frameFieldsAreLittleEndian() {
        // SecurityUtils writes the message id with intToBytes and reads it back with byteToShort.
        assertArrayEquals(new byte[]{0x34, 0x12, 0, 0}, Util.intToBytes(0x1234));
        // 34 12 are taken as the low and high byte, giving 0x1234.
        assertEquals((short) 0x1234, Util.byteToShort(Util.intToBytes(0x1234)));
        assertEquals(0x1234, Util.bytesToInt(new byte[]{0x34, 0x12, 0, 0}));
        // The decimal appliance id goes into the frame as hex bytes and comes back the same.
        assertEquals("123456789", Util.hexToDecString(Util.decToHexString("123456789")));
    }

    @Test
    public void decimalStringsSignedOrUnsigned() {
        byte[] data = {-1, 2, -86};
        // Unsigned mode adds 256 to negative bytes, so -1 gives 255 and -86 gives 170; signed mode
        // keeps the Java byte values.
        assertEquals("255,2,170", Util.bytesToDecString(data, true));
        assertEquals("-1,2,-86", Util.bytesToDecString(data, false));
        // Parsing 255 and 170 back narrows them to the same bytes, -1 and -86.
        assertArrayEquals(data, Util.decStringToBytes(Util.bytesToDecString(data, true)));
    }

    @Test
    public void deviceTypeTextRoundTrip() {
        assertEquals((byte) 0xAC, Util.hexStringToByte("0xAC"));
        // Both the 0x prefix and letter case are accepted.
        assertEquals((byte) 0xAC, Util.hexStringToByte("ac"));
        assertEquals("0xFC", Util.convertDeviceTypeToString((byte) 0xFC));
        assertEquals((byte) 0xFC, Util.hexStringToByte(Util.convertDeviceTypeToString((byte) 0xFC)));
        // Each byte gives its two BCD digits, so 0x12 then 0x34 read as 1234.
        assertEquals("1234", Util.bcd2Str(new byte[]{0x12, 0x34}));
    }

    @Test
    public void aesRoundTripAndBadCipherText() {
        String sn = "000000P0000000Q1B88C29C963BC0000";
        assertEquals(sn, Util.decodeAES128(Util.encodeAES128(sn)));
        // encodeAES128Ex encrypts the SHA-256 of its input rather than the input itself.
        assertEquals(Util.encodeSHA256("pwd"), Util.decodeAES128(Util.encodeAES128Ex("pwd")));
        // Text that does not decrypt gives null instead of throwing.
        assertNull(Util.decodeAES128("0011"));
    }

    @Test
    public void ssidFromSnIsADeviceAp() {
        String ssid = Util.getSSIDFromSN("000000P0000000Q1B88C29C963BC1A2B", (byte) 0xAC);
        // The SSID joins a fixed prefix, the device type in lower-case hex and the SN's last four
        // characters, 1A2B.
        assertEquals("midea_ac_1A2B", ssid);
        assertTrue(Util.isMideaDevice(ssid));
        assertEquals((byte) 0xAC, Util.getDeviceTypeFromSSID(ssid));
        assertFalse(Util.isMideaDevice("HomeNet_1"));
        // Extra prefixes make other SSIDs count as device access points; resetting to null in
        // finally keeps the change from reaching other tests.
        Util.setFormatSsidArr(new String[]{"HomeNet_"});
        try {
            assertTrue(Util.isMideaDevice("HomeNet_1"));
        } finally {
            Util.setFormatSsidArr(null);
        }
    }

    @Test
    public void qrCodeKinds() {
        String code = "1234567890123456789012";
        // A 22-character code counts as valid.
        assertTrue(Util.isQRCodeValid(code));
        assertTrue(Util.isQRCodeMSC(code + "&mode=1"));
        // The &mode=1 suffix marks the MSC kind and is stripped to give the bare code.
        assertEquals(code, Util.getQRCodeWithoutMode(code + "&mode=1"));
        assertFalse(Util.isQRCodeMSC(code));
        assertTrue(Util.isJDQRCode("http://smart.jd.com/download?d=abc"));
    }

    @Test
    public void queryStringAndJsonRoundTrip() {
        // Key order and values survive the trip to a JSON object and back.
        assertEquals("a=1&b=x", Util.jsonObjectToAppendString(Util.appendStringToJsonObject("a=1&b=x")));
    }

    @Test
    public void errorMapHasTheKeysListenersRead() {
        Map<String, Object> map = Util.getErrorMap("17592186044417", (short) 7, new MSmartError(4056));
        assertEquals("17592186044417", map.get("deviceId"));
        // messageId stays a Short in the map.
        assertEquals((short) 7, map.get("messageId"));
        assertEquals(4056, map.get("errorCode"));
        assertEquals(new MSmartError(4056).getErrorMsg(), map.get("errorMsg"));
    }
}
