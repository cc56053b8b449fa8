/*
 * Serializable result holding a list of appointments. Nothing here assigns the field, so the
 * getter returns null until something fills it.
 */
package com.branoro.msmartssk.common.httpresult;

import com.branoro.msmartssk.common.datas.mode.Appointment;

import java.io.Serializable;
import java.util.List;

public class AddAppointmentsResult implements Serializable {

    private List<Appointment> appointments;

    public List<Appointment> getAppointments() {
        return appointments;
    }
}
