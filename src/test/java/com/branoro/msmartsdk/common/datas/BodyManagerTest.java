/*
 * Checks that BodyManager.parse replaces a message's raw byte body with the response class chosen
 * by its message type, reading multi-byte fields low byte first, and that parcel writes a body it
 * could not type back out byte for byte.
 */
package com.branoro.msmartsdk.common.datas;

import android.app.Application;

import com.branoro.msmartsdk.common.utils.BodyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * A received raw body becomes the body class of its message type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BodyManagerTest {

    /**
     * Wraps the given bytes as the raw body of a message with a fixed device type and id, then
     * parses it in place; callers read the typed body from mDataBody.
     */
    private static DataMessageAppliances received(short type, byte... body) {
        DataMessageAppliances msg = new DataMessageAppliances((byte) 0xAC, "000000000001", type);
        DataBodyBytesAppliances raw = new DataBodyBytesAppliances();
        raw.mBytes = body;
        msg.mDataBody = raw;
        new BodyManager().parse(msg);
        return msg;
    }

    @Test
    public void repliesAreTyped() {
        DataMessageAppliances wifi = received((short) 0x8068, (byte) 0);
        assertEquals(0, ((DataBodyNetConfigWifiResponse) wifi.mDataBody).result);

        // Body A0 AC 34 12: the second byte becomes the device type, and bytes 34 12 give subtype
        // 0x1234, low byte first.
        DataMessageAppliances a0 = received((short) 0x8020, (byte) 0xA0, (byte) 0xAC, (byte) 0x34, (byte) 0x12);
        DataBodyDevGetInformationResponse info = (DataBodyDevGetInformationResponse) a0.mDataBody;
        assertEquals((byte) 0xAC, info.mDeviceType);
        assertEquals((short) 0x1234, info.mDeviceSubType);

        // An unparsable body stays raw and is sent back unchanged.
        DataMessageAppliances bad = received((short) 0x8081, (byte) 1);
        assertArrayEquals(new byte[]{1}, new BodyManager().parcel(bad));
    }
}
