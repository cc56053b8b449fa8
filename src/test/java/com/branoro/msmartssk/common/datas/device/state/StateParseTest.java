/*
 * Builds query-response frames (message type 3) for a range of appliance device types and checks
 * what each state class's fromUartData reads from them. The frame helper zero-fills a body of a
 * chosen length, writes selected bytes, then serialises and re-parses the frame through
 * UartDataFormat. Each parser therefore sees a frame decoded from wire bytes, not hand-set fields.
 * The tests are grouped by appliance family and share no state.
 */
package com.branoro.msmartssk.common.datas.device.state;

import static org.junit.Assert.assertEquals;

import com.branoro.msmartssk.common.net.UartDataFormat;

import org.junit.Test;

/** Power, mode, temperature and fan bytes parsed from a query response (type 3) of each type. */
public class StateParseTest {

    /** A frame of the given type with a payload of len zero bytes, then index/value pairs set. */
    public static UartDataFormat frame(int type, int msgType, int len, int... indexValue) {
        // The arguments after len are read as index, value pairs. Their count must be even and
        // every index below len, or the loop throws ArrayIndexOutOfBoundsException; indexes not
        // named stay zero.
        UartDataFormat f = new UartDataFormat();
        f.deviceType = (byte) type;
        f.messageTypeCode = (byte) msgType;
        // Body length matters to some parsers: the oven is read from both a 10-byte and an 8-byte
        // body below.
        f.message = new byte[len];
        for (int i = 0; i < indexValue.length; i += 2) {
            // The int is narrowed to a byte, so values above 127 are stored negative; for example
            // 140 becomes -116 and 150 becomes -106.
            f.message[indexValue[i]] = (byte) indexValue[i + 1];
        }
        // Writing the frame out and parsing it back lets UartDataFormat fill in header, length and
        // checksum itself. A frame it refuses would reach fromUartData as null.
        return UartDataFormat.toObject(f.toBytes());
    }

    @Test
    public void airTreatment() {
        MideaAirConditionerState ac = MideaAirConditionerState.fromUartData(
                frame(0xAC, 3, 22, 1, 0x01, 2, 0x4A, 3, 0x3C, 7, 0x0F, 9, 0x10, 11, 90, 12, 140));
        assertEquals(1, ac.getPower());
        assertEquals(MideaAirConditionerState.MODE_COOL, ac.getMode());
        assertEquals(26, ac.getTemperature());
        assertEquals(MideaAirConditionerState.FANSPEED_MID, ac.getFanspeed());
        assertEquals(MideaAirConditionerState.EXTRA_SWING_UP_DOWN_ON, ac.getExtraSwingUd());
        assertEquals(MideaAirConditionerState.EXTRA_ECO_ON, ac.getExtraEco());
        assertEquals(20, ac.getIndoorTemperature());
        assertEquals(45, ac.getOutdoorTemperature());

        MideaAirDryerState dry = MideaAirDryerState.fromUartData(
                frame(0xA1, 3, 23, 1, 1, 2, 3, 3, 0x50, 9, 0x40, 16, 55));
        assertEquals(1, dry.getPower());
        assertEquals(MideaAirDryerState.MODE_AUTO, dry.getMode());
        assertEquals(MideaAirDryerState.FANSPEED_HIGH, dry.getFanspeed());
        assertEquals(MideaAirDryerState.ANION_ON, dry.getAnion());
        assertEquals(55, dry.getCurHumidity());

        MideaAirPurifierState pur = MideaAirPurifierState.fromUartData(
                frame(0xFC, 3, 23, 1, 1, 2, 0x20, 3, 0x28, 13, 0x2C, 14, 0x01));
        assertEquals(1, pur.getPower());
        assertEquals(MideaAirPurifierState.MODE_MANUAL, pur.getMode());
        assertEquals(MideaAirPurifierState.FANSPEED_LOW, pur.getFanspeed());
        // 300 is 0x012C: byte 14 (0x01) supplies the high byte and byte 13 (0x2C) the low byte.
        assertEquals(300, pur.getPm25());

        MideaHumidifierState hum = MideaHumidifierState.fromUartData(
                frame(0xFD, 3, 24, 1, 1, 3, 0x28, 7, 50, 8, 0x20, 16, 45));
        assertEquals(1, hum.getPower());
        assertEquals(2, hum.getMode());
        // Fan speed comes back as the raw 0x28 written at index 3.
        assertEquals(0x28, hum.getFanspeed());
        assertEquals(50, hum.getSetHumidity());
        assertEquals(45, hum.getCurHumidity());

        MideaRefrigeratorState fridge = MideaRefrigeratorState.fromUartData(
                frame(0xCA, 3, 24, 1, 0x02, 2, 0x35, 5, 4, 6, 0x01, 17, 110, 18, 150));
        assertEquals(5, fridge.getStorageTemperature());
        assertEquals(-15, fridge.getFreezingTemperature());
        assertEquals(4, fridge.getVariableMode());
        assertEquals(1, fridge.getStoragePower());
        assertEquals(5, fridge.getStorageCurTemp());
        assertEquals(25, fridge.getFreezingCurTemp());
    }

    @Test
    public void fansAndHeaters() {
        // The single byte 0x05 at index 4 yields both power 1 and mode 4, while gear and swing
        // angle equal the bytes written at 5 and 8.
        MideaElectricFanState fan = MideaElectricFanState.fromUartData(frame(0xFA, 3, 14, 4, 0x05, 5, 3, 8, 0x21));
        assertEquals(1, fan.getPower());
        assertEquals(4, fan.getMode());
        assertEquals(3, fan.getGear());
        assertEquals(0x21, fan.getSwingAngle());

        MideaHeaterState heater = MideaHeaterState.fromUartData(frame(0xFB, 3, 15, 0, 1, 4, 2, 5, 3, 6, 67, 13, 61));
        assertEquals(1, heater.getPower());
        assertEquals(2, heater.getMode());
        assertEquals(3, heater.getGear());
        assertEquals(26, heater.getTemperature());
        assertEquals(20, heater.getCurTemp());

        MideaAirConditionerFansState acFan = MideaAirConditionerFansState.fromUartData(
                frame(0xFE, 3, 14, 0, 1, 4, 2, 5, 3, 8, 0x05, 12, 25));
        assertEquals(1, acFan.getPower());
        assertEquals(2, acFan.getMode());
        assertEquals(3, acFan.getGear());
        // Byte 8 is written as 0x05 but the swing type reads 0x04, so only part of that byte is
        // kept.
        assertEquals(0x04, acFan.getSwingType());
        assertEquals(25, acFan.getCurTemp());
    }

    @Test
    public void waterAndWashing() {
        MideaElectricWaterHeaterState ewh = MideaElectricWaterHeaterState.fromUartData(
                frame(0xE2, 3, 14, 2, 0x01, 4, 45, 7, 2, 11, 60));
        assertEquals(1, ewh.getPower());
        assertEquals(2, ewh.getMode());
        assertEquals(60, ewh.getTemperature());
        assertEquals(45, ewh.getCurTemp());

        MideaAirWaterHeaterState awh = MideaAirWaterHeaterState.fromUartData(
                frame(0xCD, 3, 9, 2, 0x05, 3, 50, 4, 130, 8, 80));
        assertEquals(1, awh.getPower());
        assertEquals(MideaAirWaterHeaterState.MODE_STANDARD, awh.getMode());
        assertEquals(50, awh.getSetTemp());
        assertEquals(50, awh.getCurTemp());
        assertEquals(25, awh.getOutDoorTemp());

        MideaDurmWasherState washer = MideaDurmWasherState.fromUartData(frame(0xDB, 3, 16, 1, 1, 2, 2, 3, 1, 4, 5, 7, 3));
        assertEquals(1, washer.getPower());
        assertEquals(2, washer.getWorkStatus());
        assertEquals(5, washer.getProgram());
        assertEquals(3, washer.getTemperature());

        // Byte 5 (0x08) is what yields RUNNING_STATE_RUNNING; remaining minutes equal byte 6 as
        // written.
        MideaDishWasherState dish = MideaDishWasherState.fromUartData(frame(0xE1, 3, 27, 1, 3, 2, 2, 5, 0x08, 6, 40));
        assertEquals(1, dish.getPower());
        assertEquals(2, dish.getProgram());
        assertEquals(MideaDishWasherState.RUNNING_STATE_RUNNING, dish.getRunningState());
        assertEquals(40, dish.getLeftMinutes());
    }

    @Test
    public void kitchen() {
        // The expected mode, seconds and gear equal the raw bytes written at indexes 1, 3 and 4.
        MideaMicrowaveOvenState micro = MideaMicrowaveOvenState.fromUartData(frame(0xB0, 3, 11, 0, 1, 1, 2, 2, 5, 3, 30, 4, 7));
        assertEquals(2, micro.getMode());
        assertEquals(7, micro.getGear());
        assertEquals(30, micro.getSecond());

        MideaOvenState oven = MideaOvenState.fromUartData(frame(0xB1, 3, 10, 0, 1, 1, 2, 3, 30, 4, 100, 8, 120));
        assertEquals(2, oven.getMode());
        assertEquals(120, oven.getTemperature());
        assertEquals(100, oven.getCurTemp());
        // a status body of 8 bytes has no set temperature at index 8
        assertEquals(90, MideaOvenState.fromUartData(frame(0xB1, 3, 8, 4, 90)).getCurTemp());

        MideaTosterState toster = MideaTosterState.fromUartData(frame(0xB4, 3, 14, 0, 1, 1, 2, 3, 15, 4, 90));
        assertEquals(2, toster.getMode());
        assertEquals(15, toster.getMinute());
        assertEquals(90, toster.getCurTemp());

        // One byte, 0x52 at index 0, yields both the work status and the lock flag.
        MideaSteamerState steamer = MideaSteamerState.fromUartData(frame(0xB2, 3, 15, 0, 0x52, 1, 3));
        assertEquals(MideaSteamerState.WORK_STATUS_START, steamer.getWorkStatus());
        assertEquals(MideaSteamerState.LOCK_ON, steamer.getLock());
        assertEquals(MideaSteamerState.MODE_STEAM_FISH, steamer.getMode());

        MideaHoodState hood = MideaHoodState.fromUartData(frame(0xB6, 3, 31, 3, 1, 4, 0x81, 7, 2));
        assertEquals(MideaHoodState.WORK_STATUS_POWER_ON, hood.getWorkstatus());
        assertEquals(MideaHoodState.FLOODLIGHT_ON, hood.getFloodlight());
        assertEquals(MideaHoodState.GEAR_2, hood.getGear());

        // A 49-byte body whose only non-zero fields sit at indexes 10 and 26.
        MideaInductionCookerState ic = MideaInductionCookerState.fromUartData(frame(0xEB, 3, 49, 10, 1, 26, 5));
        assertEquals(1, ic.getWorkStatus());
        assertEquals(5, ic.getMode());

        // Index 58 is the last byte of the 59-byte body, so the mode is read from the very end of
        // the frame.
        assertEquals(3, MideaRiceCookerState.fromUartData(frame(0xEA, 3, 59, 58, 3)).getMode());

        MideaPressureCookerState pc = MideaPressureCookerState.fromUartData(frame(0xEC, 3, 22, 7, 0x01, 8, 0x21, 13, 2, 14, 100));
        // These are plain fields, not getters. The expected 0x121 is byte 7 (0x01) placed above
        // byte 8 (0x21).
        assertEquals(0x121, pc.mode);
        assertEquals(2, pc.workStatus);
        assertEquals(100, pc.temperature);

        MideaSoybeanMachineState soy = MideaSoybeanMachineState.fromUartData(frame(0xEF, 3, 23, 8, 0x11, 14, 2, 15, 90));
        assertEquals(0x11, soy.mode);
        assertEquals(2, soy.workStatus);
        assertEquals(90, soy.temperature);
    }

    @Test
    public void switches() {
        assertEquals(1, MideaPlugState.fromUartData(frame(0x10, 3, 11, 1, 1)).getPower());
        // A body of a single byte is enough for the curtain's work status.
        assertEquals(MideaCurtainState.WORK_STATUS_CLOSE, MideaCurtainState.fromUartData(frame(0x14, 3, 1, 0, 2)).getWorkStatus());
    }
}
