/*
 * Reply to a share invitation: reads whether the friend accepted, their account, the appliance ID
 * and the serial number, and reports them under code 6019.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * PUSH - 好友答复共享邀请（appliance/user/share/response）：报文体 {"accept": 1 同意 / 0 拒绝, "loginAccount": 好友账号, "applianceId": ..., "sn": ..., "tips": ...}
 */
public class DataPushApplianceUserShareResponse extends DataPushMsg {

    private static final String TAG = "DataPushApplianceUserShareResponse";

    //是否同意
    public boolean mAccept;

    //好友账号
    public String mLoginAccount;

    //设备ID
    public String mApplianceId;

    //设备SN
    public String mSN;

    @Override
    protected DataPush parseBody(String data) {
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject response = (JSONObject) jsonParser.nextValue();
            // Only the value 1 counts as acceptance, so 0 or any other integer gives false; a
            // missing or non-numeric accept aborts the parse before any later field is read.
            mAccept = response.getInt("accept") == 1;
            mLoginAccount = response.getString("loginAccount");
            mApplianceId = response.getString("applianceId");
            mSN = response.getString("sn");
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseBody : " + e.getMessage());
        }
        return this;
    }

    @Override
    public Map<String, Object> getResponse() {
        Map<String, Object> result = new HashMap<>();
        // accept goes in as a Boolean, not the 0 or 1 from the body, and SN is upper-case in the
        // map.
        result.put("accept", mAccept);
        result.put("loginAccount", mLoginAccount);
        result.put("applianceId", mApplianceId);
        result.put("SN", mSN);
        result.put("pushMessage", pushMessage);
        return result;
    }

    @Override
    public int getPushCode() {
        return 6019;
    }
}
