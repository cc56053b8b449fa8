/*
 * Stores environment-linkage records in tb_relative_enviro. Each record joins a source device, a
 * target device and a parameter code within a home group, and is keyed by red_id. Records are
 * inserted and updated from RelativeEnviroData fields, and can be removed per home group or all at
 * once. Reads run whatever SQL text the caller passes in.
 */
package com.branoro.msmartssk.common.content.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.common.datas.mode.RelativeEnviroData;

import java.util.ArrayList;
import java.util.List;

public class RelativeEnviroManager extends BaseManager {

    private static final String TAG = "RelativeEnviroManager";

    /**
     * 插入环境联动数据
     */
    public long addRelativeEnviroDataToDB(RelativeEnviroData
                                                  relavEnviroInfo) {
        long id = -1;
        // red_id is taken from the object, so the caller supplies the key. A null argument or a
        // failed insert returns -1.
        if (relavEnviroInfo != null) {
            ContentValues values = new ContentValues();
            values.put("red_id", relavEnviroInfo.redId);
            values.put("tar_dev_id", relavEnviroInfo.tarDevId);
            values.put("src_dev_id", relavEnviroInfo.srcDevId);
            values.put("homegroup_id", relavEnviroInfo.homegroupId);
            values.put("param_code", relavEnviroInfo.paramCode);
            values.put("status", relavEnviroInfo.status);

            try {
                id = db.insert("tb_relative_enviro", null, values);
            } catch (SQLException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "SQLException addRelativeEnviroDataToDB() e.msg=" + e.getMessage());
            }
        }
        return id;
    }


    /**
     * 删除环境联动数据
     *
     * @return 操作结果
     */
    public boolean deleteRelativeEnviroData() {

        // False also covers the case where the table was already empty.
        try {
            if (db.delete("tb_relative_enviro", null, null) >
                    0) {
                return true;
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "SQLException deleteRelativeEnviroData() e.msg=" + e.getMessage());
        }

        return false;
    }

    /**
     * Unlike ModeManager.deleteModeByHomeId, a zero or negative homeId is matched literally and
     * does not clear the table.
     */
    public boolean deleteRelativeEnviroDataByHomeId(long homeId) {
        try {
            if (db.delete("tb_relative_enviro",
                    "homegroup_id=?", new String[]{String.valueOf(homeId)})
                    > 0) {
                return true;
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "SQLException deleteRelativeEnviroDataByHomeId() e.msg=" + e.getMessage());
        }

        return false;
    }

    /**
     * 获取环境联动数据
     *
     * @param sql sql语句
     * @return 环境联动数据列表
     */
    public List<RelativeEnviroData> getRelativeEnviroData(String sql) {
        List<RelativeEnviroData> list = null;
        // The query must return the six columns read below. The method returns null for a null or
        // empty query and for a null cursor. Otherwise it returns a list, which is empty when no
        // rows matched.
        if (sql != null && !sql.equals("")) {

            list = new ArrayList<RelativeEnviroData>();
            Cursor cursor;
            try {

                cursor = db.rawQuery(sql, null);
                if (cursor == null) {
                    return null;
                }
                while (cursor.moveToNext()) {
                    RelativeEnviroData relativeEnviroData = new RelativeEnviroData();
                    relativeEnviroData.redId = cursor.getLong(cursor.getColumnIndex("red_id"));
                    relativeEnviroData.tarDevId = cursor.getLong(cursor.getColumnIndex("tar_dev_id"));
                    relativeEnviroData.srcDevId = cursor.getLong(cursor.getColumnIndex("src_dev_id"));
                    relativeEnviroData.paramCode = cursor.getInt(cursor.getColumnIndex("param_code"));
                    relativeEnviroData.homegroupId = cursor.getLong(cursor.getColumnIndex("homegroup_id"));
                    relativeEnviroData.status = cursor.getInt(cursor.getColumnIndex("status"));
                    list.add(relativeEnviroData);
                }
                cursor.close();
            } catch (SQLException e) {
                // After a failure the method still returns the list built so far, which may hold
                // only some of the rows.
                LogUtils.e(TAG, "SQLException getRelativeEnviroData() e.msg: " + e.getMessage());
            }


        }
        return list;
    }

    /**
     * 更新环境联动数据
     */
    public boolean updateRelativeEnviroData(RelativeEnviroData
                                                    relativeEnviroInfo) {
        boolean success = false;
        // Rewrites every column except red_id in the row keyed by redId. Returns false when no row
        // has that key.
        if (relativeEnviroInfo != null) {
            ContentValues values = new ContentValues();
            values.put("tar_dev_id", relativeEnviroInfo.tarDevId);
            values.put("src_dev_id", relativeEnviroInfo.srcDevId);
            values.put("homegroup_id", relativeEnviroInfo.homegroupId);
            values.put("param_code", relativeEnviroInfo.paramCode);
            values.put("status", relativeEnviroInfo.status);
            try {
                if (db.update("tb_relative_enviro",
                        values, "red_id=?", new String[]{String.valueOf(relativeEnviroInfo.redId)}) > 0) {
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, "SQLException updateRelativeEnviroData() e.msg: " + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Sets src_dev_id on every row with this param_code, which may be several rows or none.
     * Returns true only if at least one row changed.
     */
    public boolean updateRelativeEnviroDataSrcId(int code, String srcDevId) {
        ContentValues values = new ContentValues();
        values.put("src_dev_id", srcDevId);
        try {
            if (db.update("tb_relative_enviro",
                    values, "param_code=?", new String[]{String.valueOf(code)}) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "SQLException updateRelativeEnviroData() e.msg: " + e.getMessage());
        }
        return false;
    }


}
