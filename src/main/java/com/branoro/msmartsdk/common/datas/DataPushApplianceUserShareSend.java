/*
 * Share invitation push: reads the appliance ID and the inviting account from the JSON body and
 * reports them with the full push string under code 6018.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * PUSH - 主人邀请共享设备（appliance/user/share/send）：报文体 {"loginAccount": 主人账号, "applianceId": ..., "tips": ...}
 */
public class DataPushApplianceUserShareSend extends DataPushMsg {

    private static final String TAG = "DataPushApplianceUserShareSend";

    //设备ID
    public String mApplianceId;

    //邀请者账号
    public String mLoginAccount;

    @Override
    protected DataPush parseBody(String data) {
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            // A body that is not valid JSON is logged and leaves both fields null; a missing
            // loginAccount still leaves applianceId set, since that is read first.
            JSONObject response = (JSONObject) jsonParser.nextValue();
            mApplianceId = response.getString("applianceId");
            mLoginAccount = response.getString("loginAccount");
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseBody : " + e.getMessage());
        }
        return this;
    }

    /**
     * pushMessage is the whole push DataPush.parse set: the app stores it in its message center.
     */
    @Override
    public Map<String, Object> getResponse() {
        // tips is never read, so mMsg stays null for this push and is absent from the map.
        Map<String, Object> result = new HashMap<>();
        result.put("applianceId", mApplianceId);
        result.put("loginAccount", mLoginAccount);
        result.put("pushMessage", pushMessage);
        return result;
    }

    @Override
    public int getPushCode() {
        return 6018;
    }
}
