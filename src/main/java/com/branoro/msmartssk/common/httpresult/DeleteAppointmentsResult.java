/*
 * Serializable result holding the ids of deleted appointments, which can only be read through a
 * getter.
 */
package com.branoro.msmartssk.common.httpresult;

import java.io.Serializable;
import java.util.List;

public class DeleteAppointmentsResult implements Serializable {

    private List<Long> appointmentIds;

    public List<Long> getAppointmentIds() {
        return appointmentIds;
    }
}
