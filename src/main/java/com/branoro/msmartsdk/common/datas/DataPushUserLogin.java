/*
 * Logged-in-elsewhere push: keeps the JSON body as the raw message, reads its tips text and
 * reports both under code 6000.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号在其他设备登录（user/login）：报文体 {"tips": ...}
 */
public class DataPushUserLogin extends DataPushMsg {
    private static final String TAG = "DataPushUserLogin";

    @Override
    protected DataPush parseBody(String data) {
        // Set before parsing so that the body, not the whole push, is reported even when it is not
        // valid JSON.
        pushMessage = data;
        try {
            // optString gives an empty string rather than throwing when tips is absent.
            mMsg = new JSONObject(data).optString("tips");
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseBody : " + e.getMessage());
        }
        return this;
    }

    @Override
    public Map<String, Object> getResponse() {
        Map<String, Object> result = new HashMap<>();
        result.put("tips", mMsg);
        result.put("pushMessage", pushMessage);
        return result;
    }

    @Override
    public int getPushCode() {
        return 6000;
    }
}
