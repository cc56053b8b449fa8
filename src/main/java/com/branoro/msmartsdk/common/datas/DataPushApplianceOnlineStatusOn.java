/*
 * Device-online push: reads applianceId from the JSON body and reports it with the full push
 * string under code 6002.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * PUSH - 设备上线（appliance/online/status/on）：报文体 {"applianceId": 十进制设备ID, "tips": ...}
 */
public class DataPushApplianceOnlineStatusOn extends DataPushMsg {

    private static final String TAG = "DataPushApplianceOnlineStatusOn";

    //设备ID
    public String mApplianceId;

    @Override
    protected DataPush parseBody(String data) {
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject response = (JSONObject) jsonParser.nextValue();
            // Only applianceId is read and tips is ignored; on a JSON error this stays null while
            // the map still carries the push string.
            mApplianceId = response.getString("applianceId");
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseBody : " + e.getMessage());
        }
        return this;
    }

    @Override
    public Map<String, Object> getResponse() {
        Map<String, Object> result = new HashMap<>();
        result.put("applianceId", mApplianceId);
        result.put("pushMessage", pushMessage);
        return result;
    }

    @Override
    public int getPushCode() {
        // The offline subclass overrides only this code.
        return 6002;
    }
}
