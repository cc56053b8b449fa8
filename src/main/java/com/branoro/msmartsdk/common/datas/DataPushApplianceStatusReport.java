/*
 * Device status push: reads applianceId and the hex appliance message from the JSON body and
 * reports both, plus the raw push, under code 6001.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备状态上报（appliance/status/report）：报文体 {"applianceId": 十进制设备ID, "msg": 十六进制的家电消息}
 */
public class DataPushApplianceStatusReport extends DataPushMsg {
    private static final String TAG = "DataPushApplianceStatusReport";

    public String mApplianceId;

    @Override
    protected DataPush parseBody(String data) {
        // Through DataPush.parse this field already holds the whole push, so the body is stored
        // here only when parseBody is called on its own.
        if (pushMessage == null) {
            pushMessage = data;
        }
        try {
            JSONObject root = new JSONObject(data);
            mApplianceId = root.getString("applianceId");
            // The appliance message goes into the inherited mMsg field, which getResponse returns
            // under the key msg.
            mMsg = root.getString("msg");
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseBody : " + e.getMessage());
        }
        return this;
    }

    @Override
    public Map<String, Object> getResponse() {
        Map<String, Object> result = new HashMap<>();
        result.put("applianceId", mApplianceId);
        result.put("msg", mMsg);
        result.put("pushMessage", pushMessage);
        return result;
    }

    @Override
    public int getPushCode() {
        return 6001;
    }
}
