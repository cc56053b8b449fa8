/*
 * Stores Appointment objects in the tb_appointment table through the inherited db handle. Inserts
 * and updates build ContentValues from the object's fields, and reads map each cursor row back
 * through getCursorAppointment. Rows can be removed one at a time by appointment id, by mode, by
 * home group (through a subquery on tb_mode) or all at once. Each public method catches and logs
 * SQLException (the insert catches any Exception) and then reports -1, false, null or an empty
 * list instead of rethrowing.
 */
package com.branoro.msmartssk.common.content.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.common.datas.mode.Appointment;

import java.util.ArrayList;
import java.util.List;

public class AppointmentManager extends BaseManager {

    private static final String TAG = "AppointmentManager";

    /**
     * Copies the row the cursor currently points at into a new Appointment, reading each column by
     * name, so the caller must already have moved the cursor onto a row. A null cursor gives null.
     * Note that the "action" column fills the actions field.
     */
    private Appointment getCursorAppointment(Cursor cursor) {
        Appointment appointment = null;
        if (cursor != null) {
            appointment = new Appointment();
            appointment.appointmentId = cursor.getLong(cursor.getColumnIndex("appointment_id"));
            appointment.modeId = cursor.getLong(cursor.getColumnIndex("mode_id"));
            appointment.deviceId = cursor.getString(cursor.getColumnIndex("dev_id"));
            appointment.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
            appointment.finishTime = cursor.getString(cursor.getColumnIndex("finish_time"));
            appointment.weekday = cursor.getString(cursor.getColumnIndex("weekday"));
            appointment.conditions = cursor.getString(cursor.getColumnIndex("conditions"));
            appointment.actionIndex = cursor.getInt(cursor.getColumnIndex("action_index"));
            appointment.actions = cursor.getString(cursor.getColumnIndex("action"));
            appointment.finishActionIndex = cursor.getInt(cursor.getColumnIndex("finish_action_index"));
            appointment.finishAction = cursor.getString(cursor.getColumnIndex("finish_action"));
            appointment.status = cursor.getInt(cursor.getColumnIndex("status"));

        }
        return appointment;
    }

    /**
     * Returns SQLite's new row id, or -1 when validation fails or the insert fails. Nothing is
     * written unless deviceId is set and both modeId and appointmentId are non-zero, so for
     * example an Appointment with modeId 0 returns -1 without touching the database.
     */
    public long addAppointmentToDB(Appointment appointment) {
        long id = -1;
        if (appointment != null && appointment.deviceId != null && appointment.modeId != 0 && appointment.appointmentId != 0) {
            ContentValues values = new ContentValues();
            values.put("mode_id", appointment.modeId);
            values.put("appointment_id", appointment.appointmentId);
            values.put("dev_id", appointment.deviceId);
            values.put("conditions", appointment.conditions);
            values.put("start_time", appointment.startTime);
            values.put("finish_time", appointment.finishTime);
            values.put("weekday", appointment.weekday);
            values.put("action_index", appointment.actionIndex);
            values.put("action", appointment.actions);
            values.put("finish_action_index", appointment.finishActionIndex);
            values.put("finish_action", appointment.finishAction);
            values.put("status", appointment.status);
            try {
                // Any exception is caught here, not only SQLException, so a failure shows up only
                // as the -1 return and the log line.
                id = db.insert("tb_appointment", null, values);
            } catch (Exception e) {
                LogUtils.e(TAG, "SQLException addAppointmentToDB()");
            }

        }
        return id;
    }


    /**
     * Deletes every row of tb_appointment. False means either the table was already empty or the
     * delete threw.
     */
    public boolean deleteAppointment() {
        try {
            if (db.delete("tb_appointment", null, null) > 0) {
                return true;
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "SQLException deleteAppointment() e.msg=" + e.getMessage());
        }

        return false;
    }

    public boolean deleteAppointment(long appointmentId) {
        try {
            if (db.delete("tb_appointment", "appointment_id=?", new String[]{String.valueOf(appointmentId)}) > 0) {
                return true;
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "SQLException deleteAppointment(appointmentId) appointmentId=" + appointmentId + ",e.msg=" + e.getMessage());
        }

        return false;
    }

    /**
     * Finds the appointments to delete by matching their mode_id against tb_mode rows of this home
     * group, so it must run before those tb_mode rows are removed (for example by
     * ModeManager.deleteModeByHomeId), or nothing will match. homeId is written straight into the
     * statement text.
     */
    public boolean deleteAppointmentByHomeId(long homeId) {
        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ").append("tb_appointment")
                .append(" WHERE ").append("mode_id")
                .append(" IN (")
                .append("SELECT ").append("mode_id").append(" FROM ").append("tb_mode")
                .append(" WHERE ").append("homegroup_id").append("=").append(homeId)
                .append(");");
        try {
            // getCount() forces the statement to be executed
            Cursor cursor = db.rawQuery(builder.toString(), null);
            try {
                cursor.getCount();
            } finally {
                cursor.close();
            }
            // True is returned whenever the statement runs without SQLException, even when no
            // appointment matched.
            return true;
        } catch (SQLException e) {
            LogUtils.e(TAG, "SQLException deleteAppointment() e.msg=" + e.getMessage());
        }
        return false;
    }

    /**
     * False covers both "no appointment had this mode_id" and a failed delete.
     */
    public boolean deleteAppointmentByModeId(long modeId) {
        try {
            if (db.delete("tb_appointment", "mode_id=?", new String[]{String.valueOf(modeId)}) > 0) {
                return true;
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "SQLException deleteAppointmentByModeId() modeId=" + modeId + ",e.msg=" + e.getMessage());
        }
        return false;
    }

    /**
     * Returns the first row whose appointment_id equals id. It returns null when id is zero or
     * negative (no query is run), when nothing matches, or when the query throws.
     */
    public Appointment getAppointmentById(long id) {
        Appointment app = null;
        if (id > 0) {
            String sql = "SELECT * FROM tb_appointment WHERE appointment_id=" + id + ";";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.moveToNext()) {
                    app = getCursorAppointment(cursor);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (SQLException e) {
                if (cursor != null) {
                    cursor.close();
                }
                LogUtils.e(TAG, "getAppointmentById() SQLException e.msg:" + e.getMessage());
            }
        }
        return app;
    }

    /**
     * Returns every appointment of the mode in the order the query yields them. The list object is
     * created up front, so the caller gets an empty list rather than null when nothing matches or
     * the query throws.
     */
    public List<Appointment> getAppointmentByModeId(long modeId) {
        List<Appointment> list = new ArrayList<Appointment>();

        Cursor cursor = null;
        Appointment appointment;
        String sql = "SELECT * FROM tb_appointment WHERE mode_id=" + modeId + ";";
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                appointment = getCursorAppointment(cursor);
                list.add(appointment);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            LogUtils.e(TAG, "getAppointmentByModeId() SQLException e.msg:" + e.getMessage());
        }
        return list;
    }

    /**
     * Rewrites every column of the row keyed by appointmentId except the key itself, with the same
     * deviceId and non-zero id checks as addAppointmentToDB. It returns false if no row has that
     * appointmentId; a missing row is not inserted.
     */
    public boolean updateAppointment(Appointment appointment) {
        boolean success = false;
        if (appointment != null && appointment.deviceId != null && appointment.modeId != 0 && appointment.appointmentId != 0) {
            ContentValues values = new ContentValues();
            values.put("mode_id", appointment.modeId);
            values.put("dev_id", appointment.deviceId);
            values.put("conditions", appointment.conditions);
            values.put("start_time", appointment.startTime);
            values.put("finish_time", appointment.finishTime);
            values.put("weekday", appointment.weekday);
            values.put("action_index", appointment.actionIndex);
            values.put("action", appointment.actions);
            values.put("finish_action_index", appointment.finishActionIndex);
            values.put("finish_action", appointment.finishAction);
            values.put("status", appointment.status);
            try {
                if (db.update("tb_appointment", values, "appointment_id=?", new String[]{String.valueOf(appointment.appointmentId)}) > 0) {
                    success = true;
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "SQLException updateAppointment() appointmentId:" + appointment.appointmentId);
            }
        }
        return success;
    }

}
