/*
 * Checks that an appointment's start state is rebuilt from the stored actions alone. Setting the
 * state fills actions; a second appointment given only those actions and a device reads an equal
 * state back.
 */
package com.branoro.msmartssk.common.datas.mode;

import static org.junit.Assert.assertEquals;

import com.branoro.msmartssk.common.datas.device.MideaAirConditioner;
import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerState;

import org.junit.Test;

/** An appointment keeps its start action as comma hex and rebuilds the state from it. */
public class AppointmentTest {

    @Test
    public void startStateSurvivesTheHexAction() {
        MideaAirConditionerState state = new MideaAirConditionerState();
        state.setPower(MideaAirConditionerState.POWER_ON);
        state.setMode(MideaAirConditionerState.MODE_HEAT);
        state.setTemperature((byte) 22);
        state.setExtraEco(MideaAirConditionerState.EXTRA_ECO_ON);
        Appointment saved = new Appointment();
        // Storing the start state is what fills the actions field copied below.
        saved.setStartState(state);

        Appointment loaded = new Appointment();
        // Only actions is carried over, so the state read back cannot come from the object set
        // above.
        loaded.actions = saved.actions;
        // The device is set before reading, as the cast below expects a MideaAirConditionerState
        // back.
        loaded.dataDevice = new MideaAirConditioner();
        MideaAirConditionerState back = (MideaAirConditionerState) loaded.getStartState();
        assertEquals(1, back.getPower());
        assertEquals(MideaAirConditionerState.MODE_HEAT, back.getMode());
        assertEquals(22, back.getTemperature());
        assertEquals(MideaAirConditionerState.EXTRA_ECO_ON, back.getExtraEco());
    }
}
