/*
 * Builds control payloads straight from state objects, with no transport or frame envelope, and
 * checks the bytes that setters or directly assigned fields put at fixed offsets. Each device type
 * has its own layout and length; the air-treatment payloads checked with assertCrc end in a CRC8,
 * while the rice cooker closes its inner frame with a sum check instead. Several offsets match
 * frames sent in DeviceCommandTest, so a layout change affects both tests.
 */
package com.branoro.msmartssk.common.datas.device.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.branoro.msmartssk.common.net.CRC8;

import org.junit.Test;

/** Control payloads built from a state after its setters: power, mode, temperature and fan bytes. */
public class StateBuildTest {

    private static void assertCrc(byte[] p) {
        // The last byte must equal the CRC8 of every byte before it, e.g. bytes 0 to 20 of a
        // 22-byte payload.
        assertEquals(CRC8.calcCrc8(p, 0, p.length - 1), p[p.length - 1]);
    }

    @Test
    public void airTreatment() {
        MideaAirConditionerState ac = new MideaAirConditionerState();
        ac.setPower(MideaAirConditionerState.POWER_ON);
        ac.setMode(MideaAirConditionerState.MODE_COOL);
        ac.setTemperature((byte) 24);
        ac.setFanspeed(MideaAirConditionerState.FANSPEED_HIGH);
        ac.setExtraSwingUd(MideaAirConditionerState.EXTRA_SWING_UP_DOWN_ON);
        byte[] p = ac.getBytes();
        assertEquals(22, p.length);
        // The AC control payload opens with 0x40, where the query payloads in DeviceCommandTest
        // open with 0x41.
        assertEquals(0x40, p[0]);
        assertEquals(0x43, p[1]);
        assertEquals(0x48, p[2]);
        assertEquals(0x50, p[3]);
        assertEquals(0x3C, p[7]);
        assertCrc(p);

        MideaAirDryerState dry = new MideaAirDryerState();
        dry.setPower((byte) 1);
        dry.setMode(MideaAirDryerState.MODE_CONTINUOUS);
        dry.setFanspeed(MideaAirDryerState.FANSPEED_MID);
        dry.setAnion(MideaAirDryerState.ANION_ON);
        p = dry.getBytes();
        assertEquals(23, p.length);
        // Index 2 is the dryer's mode byte, as setMode((byte) 2) in DeviceCommandTest also shows,
        // so MODE_CONTINUOUS is 2 here.
        assertArrayEquals(new byte[]{0x48, 0x41, 2, 0x3C}, java.util.Arrays.copyOf(p, 4));
        assertEquals(0x40, p[9]);
        assertCrc(p);

        MideaAirPurifierState pur = new MideaAirPurifierState();
        pur.setPower((byte) 1);
        pur.setMode(MideaAirPurifierState.MODE_SLEEP);
        pur.setFanspeed(MideaAirPurifierState.FANSPEED_HIGH);
        p = pur.getBytes();
        assertArrayEquals(new byte[]{0x48, 0x43, 0x30, 0x50}, java.util.Arrays.copyOf(p, 4));
        assertCrc(p);

        MideaHumidifierState hum = new MideaHumidifierState();
        hum.setPower((byte) 1);
        hum.setFanspeed((byte) 0x3C);
        hum.setSetHumidity((byte) 60);
        hum.setMode((byte) 3);
        p = hum.getBytes();
        assertEquals(24, p.length);
        assertEquals(0x41, p[1]);
        assertEquals(0x3C, p[3]);
        assertEquals(60, p[7]);
        // Each humidifier setter writes its own byte: fan speed at 3, humidity at 7 and mode at
        // 10, and index 1 reads 0x41 here as it does in DeviceCommandTest.
        assertEquals(3, p[10]);
        assertCrc(p);

        MideaRefrigeratorState fridge = new MideaRefrigeratorState();
        fridge.setStorageTemperature((byte) 5);
        fridge.setFreezingTemperature((byte) -18);
        fridge.setVariableMode((byte) 4);
        p = fridge.getBytes();
        // Both temperatures share index 2: the storage temperature 5 is the low nibble of 0x65 and
        // the freezing value supplies the high nibble 6; no CRC is checked for this payload.
        assertEquals(0x65, p[2]);
        assertEquals(4, p[5]);
    }

    @Test
    public void fansAndHeaters() {
        MideaElectricFanState fan = new MideaElectricFanState();
        fan.setPower((byte) 1);
        fan.setMode((byte) 0x04);
        fan.setGear((byte) 3);
        fan.setSwingAngle((byte) 0x21);
        byte[] p = fan.getBytes();
        assertEquals(14, p.length);
        // The mode byte reads 0x05 although setMode was given 0x04, and the air conditioner fan
        // below shows the same for its swing byte.
        assertEquals(0x05, p[4]);
        assertEquals(3, p[5]);
        assertEquals(0x21, p[8]);

        MideaHeaterState heater = new MideaHeaterState();
        heater.setPower((byte) 1);
        heater.setMode((byte) 2);
        heater.setGear((byte) 5);
        heater.setTemperature((byte) 26);
        p = heater.getBytes();
        assertEquals(15, p.length);
        assertEquals(1, p[0]);
        assertEquals(2, p[4]);
        assertEquals(5, p[5]);
        assertEquals(67, p[6]);

        MideaAirConditionerFansState acFan = new MideaAirConditionerFansState();
        acFan.setPower((byte) 1);
        acFan.setGear((byte) 2);
        acFan.setSwingType((byte) 0x04);
        p = acFan.getBytes();
        assertEquals(1, p[0]);
        assertEquals(2, p[5]);
        assertEquals(0x05, p[8]);
    }

    @Test
    public void waterAndWashing() {
        MideaElectricWaterHeaterState ewh = new MideaElectricWaterHeaterState();
        ewh.setPower(MideaElectricWaterHeaterState.POWER_ON);
        assertArrayEquals(new byte[]{1, 1, 0, 0, 0, 0, 0, 0}, ewh.getBytes());
        ewh.setTemperature((byte) 60);
        // The leading byte follows the last change: 1 after setPower, 4 after setTemperature and 2
        // once assemblyUart applies the power-off entry, while bytes 3 and 5 keep their earlier
        // values.
        assertArrayEquals(new byte[]{4, 1, 0, -128, 0, 60, 0, 0}, ewh.getBytes());
        java.util.Map<String, Object> off = new java.util.HashMap<>();
        off.put("name", "power");
        off.put("value", "POWER_OFF");
        // assemblyUart takes name/value maps, with the constant's name as a string, and returns a
        // whole frame; UartDataFormat.toObject unwraps it so message is the bare payload.
        byte[] frame = ewh.assemblyUart(java.util.Collections.singletonList(off));
        assertArrayEquals(new byte[]{2, 1, 0, -128, 0, 60, 0, 0}, com.branoro.msmartssk.common.net.UartDataFormat.toObject(frame).message);

        MideaAirWaterHeaterState awh = new MideaAirWaterHeaterState();
        awh.setPower((byte) 1);
        awh.setMode(MideaAirWaterHeaterState.MODE_ECO);
        awh.setSetTemp((byte) 55);
        // Mode and set temperature sit at indexes 3 and 4, the layout DeviceCommandTest also
        // checks for the air water heater's setTemperature.
        assertArrayEquals(new byte[]{1, 1, 1, 1, 55, 0, 0, 0, 0}, awh.getBytes());

        MideaDurmWasherState washer = new MideaDurmWasherState();
        washer.setPower((byte) 1);
        byte[] p = washer.getBytes();
        assertEquals(20, p.length);
        assertEquals(2, p[0]);
        assertEquals(1, p[1]);
        assertEquals(-1, p[2]);

        MideaDishWasherState dish = new MideaDishWasherState();
        dish.setProgram((byte) 3);
        assertArrayEquals(new byte[]{2, 3, 0, 0, 0}, dish.getBytes());
    }

    @Test
    public void kitchen() {
        MideaMicrowaveOvenState micro = new MideaMicrowaveOvenState();
        micro.setMode((byte) 2);
        micro.setGear((byte) 7);
        micro.setTime((byte) 1, (byte) 30);
        // setTime(1, 30) writes its two bytes at indexes 2 and 3, the gear follows at 4 and the
        // mode sits at 1.
        assertArrayEquals(new byte[]{0, 2, 1, 30, 7, 0, 0, 0, 0, 0, 0}, micro.getBytes());

        MideaOvenState oven = new MideaOvenState();
        oven.setMode((byte) 2);
        oven.setTemperature((byte) 120);
        assertArrayEquals(new byte[]{0, 2, 0, 0, 120, 0, 0, 0, 0, 0}, oven.getBytes());

        // the toaster falls back to bake for 30 minutes
        byte[] p = new MideaTosterState().getBytes();
        assertEquals(MideaTosterState.MODE_BAKE, p[1]);
        assertEquals(30, p[3]);
        assertEquals(0x11, p[5]);

        MideaSteamerState steamer = new MideaSteamerState();
        steamer.setMode(MideaSteamerState.MODE_STEAM_FISH);
        p = steamer.getBytes();
        // No setter touches status or index 4: the payload opens with WORK_STATUS_START and
        // carries 100 at index 4 by default.
        assertEquals(MideaSteamerState.WORK_STATUS_START, p[0]);
        assertEquals(MideaSteamerState.MODE_STEAM_FISH, p[1]);
        assertEquals(100, p[4]);

        MideaHoodState hood = new MideaHoodState();
        hood.setWorkstatus(MideaHoodState.WORK_STATUS_POWER_ON);
        p = hood.getBytes();
        assertEquals(31, p.length);
        assertEquals(1, p[3]);
        assertEquals(0x01, p[4]);
        assertEquals(MideaHoodState.GEAR_3, p[7]);

        MideaInductionCookerState ic = new MideaInductionCookerState();
        ic.setMode((byte) 5);
        ic.setGear((byte) 4);
        // the voice disposers set an appointment at 1:30 as setAppointHour(1), then setAppointTime(30)
        ic.setAppointHour((byte) 1);
        ic.setAppointTime((byte) 30);
        p = ic.getBytes();
        // This payload carries its own 0xAA 0x55 header; the 0x16 at index 4 is the byte
        // DeviceCommandTest finds at index 4 of the EB query.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 2, 2, 0x16, 2, 2, 5}, java.util.Arrays.copyOf(p, 8));
        assertEquals(4, p[11]);
        assertEquals(1, p[15]);
        assertEquals(30, p[16]);

        // the rice cooker's inner frame ends with the negated sum of its bytes
        MideaRiceCookerState rice = new MideaRiceCookerState();
        rice.setMode((byte) 5);
        p = rice.getBytes();
        assertEquals(25, p.length);
        assertEquals(5, p[6]);
        int sum = 0;
        for (byte b : p) sum += b;
        // The byte sum over the whole payload, last byte included, must be 0 in its low 8 bits,
        // and the query message keeps the same rule.
        assertEquals(0, sum & 0xFF);
        sum = 0;
        for (byte b : MideaRiceCookerState.getQueryMessage()) sum += b;
        assertEquals(0, sum & 0xFF);

        MideaPressureCookerState pc = new MideaPressureCookerState();
        pc.mode = 0x121;
        pc.temperature = 100;
        p = pc.getBytes();
        assertEquals(0x01, p[7]);
        // mode holds more than a byte: 0x121 is split into 0x01 at index 7 and 0x21 at index 8.
        assertEquals(0x21, p[8]);
        assertEquals(100, p[14]);

        MideaSoybeanMachineState soy = new MideaSoybeanMachineState();
        soy.mode = 0x11;
        soy.temperature = 90;
        p = soy.getBytes();
        assertEquals(0x11, p[8]);
        assertEquals(90, p[15]);
    }

    @Test
    public void switches() {
        MideaPlugState plug = new MideaPlugState();
        plug.setPower((byte) 1);
        assertArrayEquals(new byte[]{1}, plug.getBytes());
        MideaCurtainState curtain = new MideaCurtainState();
        curtain.setWorkStatus(MideaCurtainState.WORK_STATUS_STOP);
        assertArrayEquals(new byte[]{3}, curtain.getBytes());
        MideaSterilizerState sterilizer = new MideaSterilizerState();
        sterilizer.power = 1;
        sterilizer.lock = 1;
        // 0x11 is the power bit 0x01 plus the lock bit 0x10, the byte DeviceCommandTest gets from
        // setPower with the lock on.
        assertEquals(0x11, sterilizer.getBytes()[3]);
    }
}
