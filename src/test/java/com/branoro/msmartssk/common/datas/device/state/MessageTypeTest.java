package com.branoro.msmartssk.common.datas.device.state;

import static com.branoro.msmartssk.common.datas.device.state.StateParseTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Which message types (2 control, 3 query, 4 report, 5 exception, 0x15 stored action) each parser takes. */
public class MessageTypeTest {

    @Test
    public void airConditionerTakesResponsesReportsAndStoredActionsButNotExceptions() {
        assertNotNull(MideaAirConditionerState.fromUartData(frame(0xAC, 2, 22)));
        assertNotNull(MideaAirConditionerState.fromUartData(frame(0xAC, 3, 22)));
        assertNotNull(MideaAirConditionerState.fromUartData(frame(0xAC, 4, 22)));
        // a stored action (appointment) carries eco in bit 7
        MideaAirConditionerState stored = MideaAirConditionerState.fromUartData(frame(0xAC, 0x15, 22, 9, 0x80));
        assertEquals(MideaAirConditionerState.EXTRA_ECO_ON, stored.getExtraEco());
        assertNull(MideaAirConditionerState.fromUartData(frame(0xAC, 5, 22)));
    }

    @Test
    public void storedActionLayoutDiffersFromResponseLayout() {
        // air water heater: a type 2 response is read in the stored-action (0x15) layout
        MideaAirWaterHeaterState awh = MideaAirWaterHeaterState.fromUartData(frame(0xCD, 2, 9, 2, 1, 3, 3, 4, 55));
        assertEquals(1, awh.getPower());
        assertEquals(MideaAirWaterHeaterState.MODE_FORCE_HEAT, awh.getMode());
        assertEquals(55, awh.getSetTemp());

        MideaElectricWaterHeaterState ewh = MideaElectricWaterHeaterState.fromUartData(frame(0xE2, 0x15, 8, 1, 1, 2, 3, 5, 65));
        assertEquals(1, ewh.getPower());
        assertEquals(3, ewh.getMode());
        assertEquals(65, ewh.getTemperature());

        assertEquals(3, MideaHumidifierState.fromUartData(frame(0xFD, 0x15, 24, 8, 0xB0)).getMode());
        assertEquals(120, MideaOvenState.fromUartData(frame(0xB1, 0x15, 10, 4, 120, 8, 50)).getTemperature());
        assertEquals(1, MideaPlugState.fromUartData(frame(0x10, 0x15, 1, 0, 1)).getPower());
        // a query response needs more than 10 bytes to carry the plug's power
        assertEquals(0, MideaPlugState.fromUartData(frame(0x10, 3, 2, 1, 1)).getPower());
    }

    @Test
    public void cookersReadEachTypeAtItsOwnOffsets() {
        assertEquals(7, MideaInductionCookerState.fromUartData(frame(0xEB, 2, 33, 7, 7)).getMode());
        assertEquals(1, MideaInductionCookerState.fromUartData(frame(0xEB, 4, 33, 9, 1)).getWorkStatus());
        // a short query response is ignored
        assertEquals(0, MideaInductionCookerState.fromUartData(frame(0xEB, 3, 33, 10, 1)).getWorkStatus());

        MideaRiceCookerState rice = MideaRiceCookerState.fromUartData(frame(0xEA, 2, 30, 6, 4, 14, 2));
        assertEquals(4, rice.getMode());
        assertEquals(2, rice.getWorkStatus());

        // the toaster refuses frames without a payload longer than 2 bytes
        assertNull(MideaTosterState.fromUartData(frame(0xB4, 3, 2)));
    }
}
