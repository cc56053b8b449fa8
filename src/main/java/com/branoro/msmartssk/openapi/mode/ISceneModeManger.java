/*
 * Scene mode contract. updateAllAssistantData and the mode and appointment operations report
 * through listeners, while getAllModes and getAppointments return lists directly. Appointment
 * changes are addressed by homegroupId and modeId and take a whole batch as one list. Mode
 * operations take the full Mode object.
 */
package com.branoro.msmartssk.openapi.mode;

import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartssk.common.datas.mode.Appointment;
import com.branoro.msmartssk.common.datas.mode.Mode;
import com.branoro.msmartssk.common.listener.MsmartObjectListener;

import java.util.List;

public interface ISceneModeManger {
    void updateAllAssistantData(long homegroupId, MSmartMapListener listener);

    void addMode(Mode mode, MsmartObjectListener listener);

    void deleteMode(Mode mode, MsmartObjectListener listener);

    void updateMode(Mode mode, MsmartObjectListener listener);

    void updateAppointments(long homegroupId, long modeId, List<Appointment> appointmentList, MsmartObjectListener listener);

    void addAppointments(long homegroupId, long modeId, List<Appointment> appointmentList, MsmartObjectListener listener);

    void deleteAppointments(long homegroupId, long modeId, List<Appointment> appointmentList, MsmartObjectListener listener);

    List<Mode> getAllModes(long homeId);

    List<Appointment> getAppointments(long modeId);
}
