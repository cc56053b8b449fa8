/*
 * Checks the UART frames that device classes send through DeviceStateManager, caught by a
 * RecordingTransport installed fresh before each test. sent() checks the envelope of the last
 * frame and returns its payload, and query() asks one device for its states and hands the result
 * to sent(). Setter tests pass a previously reported frame built with StateParseTest.frame, then
 * parse the new frame back with DataUtil.fromUartData to see what changed and what was kept. The
 * last test covers which device and state classes DataUtil picks per type code and when it gives
 * no state.
 */
package com.branoro.msmartssk.common.datas.device;

import static com.branoro.msmartssk.common.datas.device.state.StateParseTest.frame;
import static com.branoro.msmartssk.openapi.device.RecordingTransport.device;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.branoro.msmartssk.common.datas.DataUtil;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirWaterHeaterState;
import com.branoro.msmartssk.common.datas.device.state.MideaInductionState;
import com.branoro.msmartssk.common.datas.device.state.MideaMDVState;
import com.branoro.msmartssk.common.datas.device.state.MideaSterilizerState;
import com.branoro.msmartssk.common.datas.device.state.MideaWaterPurifierState;
import com.branoro.msmartssk.common.net.CRC8;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.openapi.device.DeviceStateManager;
import com.branoro.msmartssk.openapi.device.RecordingTransport;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/** Query and control frames the device classes send through DeviceStateManager. */
public class DeviceCommandTest {
    private RecordingTransport transport;

    @Before
    public void setUp() throws Exception {
        transport = RecordingTransport.install();
    }

    /** Payload of the last frame sent, after checking its header, type, message type and checksum. */
    private byte[] sent(int type, int msgType) {
        // Frame layout as checked: 0xAA start byte, a length byte that counts everything after the
        // start byte, the device type at index 2, the message type at index 9, the payload from
        // index 10, and a checksum in the last byte.
        byte[] f = transport.last();
        assertEquals((byte) 0xAA, f[0]);
        assertEquals(f.length - 1, f[1]);
        assertEquals((byte) type, f[2]);
        assertEquals(msgType, f[9]);
        int sum = 0;
        // Adding every byte after the start, checksum included, must give 0 in the low 8 bits: if
        // the other bytes sum to 0x3D the checksum is 0xC3, and 0x3D + 0xC3 = 0x100. Signed bytes
        // leave the low 8 bits of the sum unchanged.
        for (int i = 1; i < f.length; i++) sum += f[i];
        assertEquals(0, sum & 0xFF);
        return Arrays.copyOfRange(f, 10, f.length - 1);
    }

    private byte[] query(String type) {
        DeviceStateManager.getInstance().getStates(device("dev1", type));
        // The hex type string doubles as the expected type byte, e.g. "AC" parses to 0xAC, and 3
        // is the query message type.
        return sent(Integer.parseInt(type, 16), 3);
    }

    @Test
    public void queryFramesPerType() {
        for (String type : new String[]{"AC", "A1", "FC", "FD"}) {
            byte[] p = query(type);
            assertEquals(22, p.length);
            assertEquals(0x41, p[0]);
            // These four types send a 22-byte payload led by 0x41 whose last byte is the CRC8 of
            // the 21 before it.
            assertEquals(CRC8.calcCrc8(p, 0, 21), p[21]);
        }
        for (String type : new String[]{"FA", "FB", "FE", "E1", "14", "B0", "B1", "B4", "B2", "EC", "B9", "ED", "CC"}) {
            assertArrayEquals(type, new byte[1], query(type));
        }
        assertArrayEquals(new byte[]{3}, query("DB"));
        assertArrayEquals(new byte[]{1, 1}, query("E2"));
        assertArrayEquals(new byte[]{1, 1}, query("CD"));
        assertArrayEquals(new byte[]{1}, query("10"));
        assertArrayEquals(new byte[21], query("CA"));
        assertArrayEquals(new byte[31], query("B6"));
        // Only one byte of these payloads is checked; EB's 0x16 at index 4 also appears in the
        // induction cooker payload built in StateBuildTest.
        assertEquals(0x16, query("EB")[4]);
        assertEquals(0x17, query("EA")[4]);
        assertEquals(0x05, query("EF")[2]);
    }

    @Test
    public void settersPatchTheLastReportedState() {
        byte[] last = frame(0xAC, 3, 22, 1, 1, 2, 0x4A, 3, 0x3C).toBytes();
        MideaAirConditioner ac = (MideaAirConditioner) DataUtil.getDevice(device("dev1", "AC"));
        // The setter takes the last reported frame; parsing the frame it sent shows the new
        // temperature together with mode cool and the middle fan speed.
        ac.setTemperature(last, (byte) 24);
        byte[] p = sent(0xAC, 2);
        assertEquals(CRC8.calcCrc8(p, 0, 21), p[21]);
        MideaAirConditionerState state = (MideaAirConditionerState) DataUtil.fromUartData(transport.last());
        assertEquals(24, state.getTemperature());
        assertEquals(MideaAirConditionerState.MODE_COOL, state.getMode());
        assertEquals(MideaAirConditionerState.FANSPEED_MID, state.getFanspeed());
        ac.setPower(last, MideaAirConditionerState.POWER_OFF);
        assertEquals(0, ((MideaAirConditionerState) DataUtil.fromUartData(transport.last())).getPower());

        ((MideaAirDryer) DataUtil.getDevice(device("dev1", "A1"))).setMode(frame(0xA1, 3, 23, 1, 1, 3, 0x50).toBytes(), (byte) 2);
        p = sent(0xA1, 2);
        // The dryer's mode argument 2 lands at index 2, between 0x48 0x41 and 0x50, and its CRC8
        // covers the 22 bytes before it.
        assertArrayEquals(new byte[]{0x48, 0x41, 2, 0x50}, Arrays.copyOf(p, 4));
        assertEquals(CRC8.calcCrc8(p, 0, 22), p[22]);

        ((MideaHumidifier) DataUtil.getDevice(device("dev1", "FD"))).setHumidity(frame(0xFD, 3, 24, 1, 1).toBytes(), (byte) 60);
        p = sent(0xFD, 2);
        assertEquals(0x41, p[1]);
        assertEquals(60, p[7]);

        ((MideaHeater) DataUtil.getDevice(device("dev1", "FB"))).setTemperature(frame(0xFB, 3, 15, 0, 1, 5, 3).toBytes(), (byte) 26);
        // The heater's temperature 26 is sent as 67 at index 6, the same byte StateBuildTest gets
        // from setTemperature on a bare heater state.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 3, 67}, Arrays.copyOf(sent(0xFB, 2), 7));

        ((MideaElectricFan) DataUtil.getDevice(device("dev1", "FA"))).setGear(frame(0xFA, 3, 14, 4, 0x05).toBytes(), (byte) 2);
        p = sent(0xFA, 2);
        assertEquals(0x05, p[4]);
        assertEquals(2, p[5]);

        ((MideaAirWaterHeater) DataUtil.getDevice(device("dev1", "CD"))).setTemperature(frame(0xCD, 3, 9, 2, 0x05, 3, 50).toBytes(), (byte) 55);
        assertArrayEquals(new byte[]{1, 1, 1, MideaAirWaterHeaterState.MODE_STANDARD, 55, 0, 0, 0, 0}, sent(0xCD, 2));

        ((MideaCurtain) DataUtil.getDevice(device("dev1", "14"))).setWorkStatus(frame(0x14, 3, 1, 0, 2).toBytes(), (byte) 1);
        assertArrayEquals(new byte[]{1}, sent(0x14, 2));

        ((MideaRefrigerator) DataUtil.getDevice(device("dev1", "CA"))).setFreezingTemp((byte) -18);
        // Only the high nibble is checked: StateBuildTest shows the low nibble of this byte
        // holding the storage temperature.
        assertEquals(0x60, sent(0xCA, 2)[2] & 0xF0);
        new MideaSterilizer(device("dev1", "B3")).setLock(MideaSterilizerState.LOCK_ON);
        assertEquals((byte) 0x80, sent(0xB3, 2)[3]);
        // the sense mode replaces only its own bit (0x40) and keeps the lock the state packs at 0x10
        MideaSterilizer sterilizer = new MideaSterilizer(device("dev1", "B3"));
        ((MideaSterilizerState) sterilizer.state).lock = 1;
        sterilizer.setSenseSterilization(MideaSterilizerState.SENSE_STERILIZATION_ON);
        assertEquals(0x50, sent(0xB3, 2)[3]);
        // power on sets the power bit and keeps the lock too
        sterilizer.setPower(MideaSterilizerState.POWER_ON);
        assertEquals(0x11, sent(0xB3, 2)[3]);
    }

    @Test
    public void dataUtilPicksTheClassesOfEachType() {
        ExDataDevice induction = DataUtil.getDevice(device("dev1", "B9"));
        assertSame(MideaInduction.class, induction.getClass());
        assertSame(MideaInductionState.class, induction.state.getClass());
        assertSame(MideaWaterPurifierState.class, DataUtil.getDevice(device("dev1", "ED")).state.getClass());
        ExDataDevice mdv = DataUtil.getDevice(device("dev1", "CC"));
        // deviceType is a byte, so 0xCC is compared as (byte) 0xCC, which is -52.
        assertEquals((byte) 0xCC, mdv.deviceType);
        assertSame(MideaMDVState.class, mdv.state.getClass());
        assertSame(MideaMDVState.class, DataUtil.fromUartData(frame(0xCC, 4, 2).toBytes()).getClass());

        // an unknown type still gives a state that carries the message type; a short frame gives none
        DataDeviceState unknown = DataUtil.fromUartData(frame(0x99, 4, 2).toBytes());
        assertSame(DataDeviceState.class, unknown.getClass());
        assertEquals(4, unknown.getDataType());
        assertNull(DataUtil.fromUartData(new byte[10]));
        UartDataFormat ac = frame(0xAC, 5, 22);
        // An AC frame of message type 5 gives null, matching MessageTypeTest, where the AC parser
        // rejects type 5.
        assertNull(DataUtil.fromUartData(ac.toBytes()));
    }
}
