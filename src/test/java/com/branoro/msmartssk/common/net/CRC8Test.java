/*
 * Checks CRC8.calcCrc8 against a known check value. Also checks that the payloads built by four
 * state classes end with a sequence byte under 100 followed by a CRC over everything before it.
 */
package com.branoro.msmartssk.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirDryerState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirPurifierState;
import com.branoro.msmartssk.common.datas.device.state.MideaHumidifierState;

import org.junit.Test;

/** The CRC8 that closes the AC, dryer, purifier and humidifier payloads (sn byte before it). */
public class CRC8Test {

    @Test
    public void crc8CheckValue() {
        // CRC-8/MAXIM check value of "123456789"
        byte[] data = "123456789x".getBytes();
        // Passing length - 1 leaves the trailing x out of the range, so only the nine digits are
        // covered.
        assertEquals((byte) 0xA1, CRC8.calcCrc8(data, 0, data.length - 1));
    }

    @Test
    public void crcTypesCloseEveryPayloadWithSnAndCrc() {
        // Both a default state's control bytes and each class's query message are checked. Note
        // the dryer's query method is spelled getQeuryMessage.
        byte[][] payloads = {
                new MideaAirConditionerState().getBytes(), MideaAirConditionerState.getQueryMessage(),
                new MideaAirDryerState().getBytes(), MideaAirDryerState.getQeuryMessage(),
                new MideaAirPurifierState().getBytes(), MideaAirPurifierState.getQueryMessage(),
                new MideaHumidifierState().getBytes(), MideaHumidifierState.getQueryMessage()};
        for (byte[] p : payloads) {
            int n = p.length;
            // The byte before the CRC must lie in 0..99 as a signed byte.
            assertTrue(p[n - 2] >= 0 && p[n - 2] < 100);
            // The CRC covers every byte except the last one, which holds it.
            assertEquals(CRC8.calcCrc8(p, 0, n - 1), p[n - 1]);
        }
    }
}
