/*
 * Links a source device's environment reading, by parameter code, to a target device, and turns
 * that link into database queries and objects. buildAppointSqlStr selects the appointments a new
 * reading may trigger, and buildRevList turns query rows into objects. toString renders an object
 * as JSON.
 */
package com.branoro.msmartssk.common.datas.mode;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelativeEnviroData implements Serializable{

    public static final int FLAG_NONE = 0;
    public static final int FLAG_UPDATE = 11;

    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 2;

    public long redId;
    public long homegroupId;
    public long tarDevId;
    public int paramCode;
    public long srcDevId;
    public int status;

    public transient int flag;

    public RelativeEnviroData() {

    }

    public RelativeEnviroData(long tarDevId, long srcDevId, int paramCode, int status) {
        this.tarDevId = tarDevId;
        this.srcDevId = srcDevId;
        this.paramCode = paramCode;
        this.status = status;
    }

    /**
     * 根据环境数据构建数据库的查询语句
     */
    public static String buildAppointSqlStr(EnvironmentData environmentData) {

        String appointSqlStr = "";
        String conditionSqlStr = "";

        // The inner query finds target devices linked to the reading's source device and code. For
        // example, sourceDevId 5 and paramCode 100 give "src_dev_id=5 AND param_code=100".
        conditionSqlStr = "SELECT "
                +"tar_dev_id"+" FROM "+"tb_relative_enviro"+" WHERE "
                +"src_dev_id"+"="+environmentData.sourceDevId+" AND "
                +"param_code"+"="+environmentData.paramCode;

        // The outer query keeps only appointments of those devices whose mode has a status other
        // than 0.
        appointSqlStr = "SELECT * FROM "+"tb_appointment"+" WHERE "
                +"dev_id"+" IN ("+conditionSqlStr+") AND "
                +"mode_id"+" IN "
                +"(SELECT "+"tb_mode"+"."+"mode_id"
                +" FROM "+"tb_mode"+" WHERE "+"status"+"<>"+0+")"
                +";";

        return appointSqlStr;
    }

    /**
     * 根据查询出的Map列表list<map>   对关联环境数据进行完善
     *
     */
    public static List<RelativeEnviroData> buildRevList(List<Map<String, Object>> list) {

        List<RelativeEnviroData> revList = new ArrayList<RelativeEnviroData>();

        for (Map<String, Object> rawData : list) {

            RelativeEnviroData rev = new RelativeEnviroData();

            // Each row must hold redId, paramCode, srcDevId, tarDevId and status. A missing key
            // throws NullPointerException, and non-numeric text throws NumberFormatException.
            // homegroupId is not filled and stays 0.
            rev.redId           = Long.valueOf(rawData.get("redId").toString());
            rev.paramCode       = Integer.valueOf(rawData.get("paramCode").toString());
            rev.srcDevId        = Long.valueOf(rawData.get("srcDevId").toString());
            rev.tarDevId        = Long.valueOf(rawData.get("tarDevId").toString());
            rev.status          = Integer.valueOf(rawData.get("status").toString());

            revList.add(rev);
        }


        return revList;
    }

    @Override
    public String toString() {
        // Gson skips transient fields by default, so flag is left out of the JSON.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
