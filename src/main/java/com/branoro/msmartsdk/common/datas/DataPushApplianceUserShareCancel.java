/*
 * Share-cancellation push: reads four fields from the JSON body and reports them with the full
 * push string under code 6013. The owner-deletion push inherits all of this.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * PUSH - 取消共享设备（appliance/user/share/cancel）：报文体 {"loginAccount": ..., "applianceId": ..., "userId": 取消者的用户ID, "sn": ..., "tips": ...}
 */
public class DataPushApplianceUserShareCancel extends DataPushMsg {

    private static final String TAG = "DataPushApplianceUserShareCancel";

    //账号
    public String mLoginAccount;

    //设备ID
    public String mApplianceId;

    //发送者的用户ID
    public String mSendUserId;

    //设备SN
    public String mSN;

    @Override
    protected DataPush parseBody(String data) {
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject response = (JSONObject) jsonParser.nextValue();
            // Fields are read in order, so a missing key leaves that field and every later one
            // null while the earlier ones stay set.
            mLoginAccount = response.getString("loginAccount");
            mApplianceId = response.getString("applianceId");
            // The body's userId lands here, separate from the mUserId taken from the push header;
            // getResponse returns it under userId.
            mSendUserId = response.getString("userId");
            mSN = response.getString("sn");
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseBody : " + e.getMessage());
        }
        return this;
    }

    @Override
    public Map<String, Object> getResponse() {
        Map<String, Object> result = new HashMap<>();
        result.put("loginAccount", mLoginAccount);
        result.put("applianceId", mApplianceId);
        result.put("userId", mSendUserId);
        // The map key is upper-case SN although the body uses lower-case sn.
        result.put("SN", mSN);
        result.put("pushMessage", pushMessage);
        return result;
    }

    @Override
    public int getPushCode() {
        return 6013;
    }
}
