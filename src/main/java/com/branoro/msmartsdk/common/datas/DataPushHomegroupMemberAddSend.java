/*
 * Family invitation push: reads account, family number, family ID and tips from the JSON body and
 * reports all but the family number under code 6010. The family-deletion and member-removal pushes
 * inherit it.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * PUSH - 家庭主人邀请加入家庭（homegroup/member/add/send）：报文体 {"loginAccount": 主人账号, "homegroupNumber": ..., "homegroupId": ..., "tips": ...}
 */
public class DataPushHomegroupMemberAddSend extends DataPushMsg {

    private static final String TAG = "DataPushHomegroupMemberAddSend";

    //账号
    public String mLoginAccount;

    //家庭号
    public String mHomegroupNumber;

    //家庭ID
    public String mHomegroupId;

    @Override
    protected DataPush parseBody(String data) {
        try {
            // Any JSON error is logged and the fields already read are kept.
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject response = (JSONObject) jsonParser.nextValue();
            mLoginAccount = response.getString("loginAccount");
            mHomegroupNumber = response.getString("homegroupNumber");
            mHomegroupId = response.getString("homegroupId");
            // tips is read last, so a missing key anywhere earlier in the body leaves mMsg null.
            mMsg = response.getString("tips");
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
        Map<String, Object> result = new HashMap<>();
        // The map has four entries: homegroupNumber is left out and mMsg appears under the key
        // tips.
        result.put("homegroupId", mHomegroupId);
        result.put("loginAccount", mLoginAccount);
        result.put("tips", mMsg);
        result.put("pushMessage", pushMessage);
        return result;
    }

    @Override
    public int getPushCode() {
        return 6010;
    }
}
