/*
 * Stores Mode records in the tb_mode table through the inherited db handle. A mode is keyed by
 * mode_id and belongs to a home group through homegroup_id. Reads build Mode objects from cursor
 * rows, and getModeById also attaches the mode's appointments through AppointmentManager. Deleting
 * modes here leaves their tb_appointment rows in place; AppointmentManager's delete methods remove
 * those. The list readers sort by frequency, highest first.
 */
package com.branoro.msmartssk.common.content.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.common.datas.mode.Mode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModeManager extends BaseManager {

    private static final String TAG = "ModeManager";

    /**
     * Only a null mode is rejected, so modeId and every other field are written exactly as given.
     * Returns the new row id, or -1 when the insert reports an error or throws.
     */
    public long addModeToDB(Mode mode) {
        long id = -1;
        if (mode != null) {
            ContentValues values = new ContentValues();
            values.put("mode_id", mode.modeId);
            values.put("homegroup_id", mode.homegroupId);
            values.put("mode_name", mode.name);
            values.put("type", mode.type);
            values.put("status", mode.status);
            values.put("desc", mode.description);
            values.put("frequency", mode.frequency);
            try {
                id = db.insert("tb_mode", null, values);
            } catch (Exception e) {
                LogUtils.e(TAG, "SQLException addModeToDB() mode=" + mode);
            }
        }
        return id;
    }

    /**
     * A positive modeId deletes that single mode. Zero or a negative value deletes every row, so
     * for example deleteMode(0) empties tb_mode. Returns true only if at least one row was
     * removed.
     */
    public boolean deleteMode(long modeId) {
        boolean success = false;
        try {
            int row;
            if (modeId > 0) {
                row = db.delete("tb_mode", "mode_id=?", new String[]{String.valueOf(modeId)});
            } else {
                row = db.delete("tb_mode", null, null);
            }
            if (row > 0) {
                success = true;
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "SQLException deleteMode(modeId) modeId=" + modeId + ",e.msg=" + e.getMessage());
        }
        return success;
    }

    /**
     * Works the same way as deleteMode: a positive homeId removes that group's modes, and zero or
     * a negative value clears the whole table.
     */
    public boolean deleteModeByHomeId(long homeId) {
        boolean success = false;
        try {
            int row;
            if (homeId > 0) {
                row = db.delete("tb_mode", "homegroup_id=?", new String[]{String.valueOf(homeId)});
            } else {
                row = db.delete("tb_mode", null, null);
            }
            if (row > 0) {
                success = true;
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "SQLException deleteModeByHomeId(homeId) homeId=" + homeId + ",e.msg=" + e.getMessage());
        }
        return success;
    }


    /**
     * Returns the matching mode with all seven columns filled, or null when no row matches. This
     * method has no SQLException handler, so a query failure reaches the caller instead of being
     * logged.
     */
    public Mode getModeById(int modeId) {
        Mode mode = null;
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ").append("mode_id").append(","
        ).append("mode_name").append(","
        ).append("homegroup_id").append(","
        ).append("type").append(","
        ).append("status").append(","
        ).append("desc").append(","
        ).append("frequency").append(" FROM "
        ).append("tb_mode").append(" WHERE "
        ).append("mode_id").append(" = "
        ).append(modeId).append(";");
        Cursor cursor = db.rawQuery(sql.toString(), null);
        if (cursor != null && cursor.moveToNext()) {
            mode = new Mode();
            mode.modeId = cursor.getLong(cursor.getColumnIndex("mode_id"));
            mode.name = cursor.getString(cursor.getColumnIndex("mode_name"));
            mode.type = cursor.getInt(cursor.getColumnIndex("type"));
            mode.status = cursor.getInt(cursor.getColumnIndex("status"));
            mode.description = cursor.getString(cursor.getColumnIndex("desc"));
            mode.homegroupId = cursor.getLong(cursor.getColumnIndex("homegroup_id"));
            mode.frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
            // A new AppointmentManager is created for each call so that the mode's appointments
            // are loaded together with it.
            mode.appointments = new AppointmentManager().getAppointmentByModeId(mode.modeId);
        }
        cursor.close();
        return mode;
    }


    /**
     * Lists the modes of one home group, highest frequency first, and returns an empty list when
     * nothing matches or the query throws. Each Mode gets its id, name, home group, type, status
     * and description; frequency and appointments are not read here, whereas the map overload does
     * read frequency.
     */
    public List<Mode> getModeList(long homegroupId) {
        List<Mode> list = new ArrayList<Mode>();
        Cursor cursor;

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ").append("* FROM ").append("tb_mode"
        ).append(" WHERE ").append("homegroup_id"
        ).append("=").append(homegroupId
        ).append(" ORDER BY ").append("frequency"
        ).append(" DESC ;");
        try {
            cursor = db.rawQuery(sql.toString(), null);
            while (cursor != null && cursor.moveToNext()) {
                int modeId = cursor.getInt(cursor.getColumnIndex("mode_id"));
                String modeName = cursor.getString(cursor.getColumnIndex("mode_name"));
                int modeType = cursor.getInt(cursor.getColumnIndex("type"));
                int modeStatus = cursor.getInt(cursor.getColumnIndex("status"));
                String modeDescription = cursor.getString(cursor.getColumnIndex("desc"));

                Mode mode = new Mode();
                mode.modeId = modeId;
                mode.name = modeName;
                mode.homegroupId = cursor.getLong(cursor.getColumnIndex("homegroup_id"));

                mode.type = modeType;
                mode.status = modeStatus;
                mode.description = modeDescription;
                list.add(mode);
            }
            cursor.close();
        } catch (SQLException e) {
            LogUtils.e(TAG, "getModeList() e.msg:" + e.getMessage());
        }
        return list;
    }

    /**
     * Builds a WHERE clause from the map, with keys as column names and values bound as arguments.
     * For example, {homegroup_id=5, status=1} gives "SELECT * FROM tb_mode WHERE homegroup_id= ?
     * and status= ? ORDER BY frequency DESC ;" with arguments ["5","1"]. Keys and arguments are
     * taken in the same iteration pass, so they stay paired whatever the map's order. A null or
     * empty map selects all rows.
     */
    public List<Mode> getModeList(Map<String, Object> map) {
        List<Mode> list = new ArrayList<Mode>();
        Cursor cursor;

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM ").append("tb_mode");
        String[] selectionArgs = null;
        if (map != null && !map.isEmpty()) {
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            int i = 0;
            sql.append(" WHERE ");
            selectionArgs = new String[map.size()];
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                // Only the first condition is written without a leading "and", which keeps the
                // clause well formed.
                if (i == 0) {
                    sql.append(entry.getKey()).append("= ? ");
                } else {
                    sql.append(" and ").append(entry.getKey()).append("= ? ");
                }
                // A null value is bound as empty text; an "= ?" test does not treat that as SQL
                // NULL.
                Object obj = entry.getValue();
                if (obj != null) {
                    selectionArgs[i] = obj.toString();
                } else {
                    selectionArgs[i] = "";
                }
                i++;
            }
        }
        sql.append(" ORDER BY ").append("frequency"
        ).append(" DESC ;");
        // There is no try here, so an SQLException from this query reaches the caller.
        cursor = db.rawQuery(sql.toString(), selectionArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int modeId = cursor.getInt(cursor.getColumnIndex("mode_id"));
                String modeName = cursor.getString(cursor.getColumnIndex("mode_name"));
                int modeType = cursor.getInt(cursor.getColumnIndex("type"));
                int modeStatus = cursor.getInt(cursor.getColumnIndex("status"));
                String modeDescription = cursor.getString(cursor.getColumnIndex("desc"));

                Mode mode = new Mode();
                mode.modeId = modeId;
                mode.name = modeName;
                mode.homegroupId = cursor.getLong(cursor.getColumnIndex("homegroup_id"));

                mode.type = modeType;
                mode.status = modeStatus;
                mode.description = modeDescription;
                mode.frequency = cursor.getInt(cursor.getColumnIndex("frequency"));

                list.add(mode);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * Rewrites every column of the row whose mode_id equals mode.modeId, apart from mode_id
     * itself. Returns false when no such row exists; nothing is inserted in that case.
     */
    public boolean updateMode(Mode mode) {
        boolean success = false;
        if (mode != null) {
            ContentValues values = new ContentValues();
            values.put("homegroup_id", mode.homegroupId);
            values.put("mode_name", mode.name);
            values.put("type", mode.type);
            values.put("status", mode.status);
            values.put("desc", mode.description);
            values.put("frequency", mode.frequency);

            try {
                if (db.update("tb_mode", values, "mode_id=?", new String[]{String.valueOf(mode.modeId)}) > 0) {
                    success = true;
                }
            } catch (SQLException e) {
                LogUtils.e(TAG, "SQLException updateMode() mode=" + mode + ",e.msg=" + e.getMessage());
            }
        }
        return success;
    }


    /**
     * Changes only the status column of one mode. Returns false when no row has this id or the
     * update throws.
     */
    public boolean updateModeStatus(int id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        try {
            if (db.update("tb_mode", values, " mode_id=?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "SQLException updateModeStatus() modeId=" + id);
        }
        return false;
    }

}
