package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * PUSH - Activated
 */
public class DataPushApplianceActive extends DataPushMsg {

    private static final String TAG = "DataPushApplianceActive";

    //设备ID
    public String mApplianceId;

    //全局号码
    public String mFamilyNumberNew;
    public String mFamilyNumberOld;

    //家庭Id
    public String mFamilyIdNew;
    public String mFamilyIdOld;

    // 新用户UID
    public String mNewUserId;

    // 旧用户UID
    public String mOldUserId;


    /**
     * Expects a JSON object with every key present. getString throws on the first missing key, so
     * fields read before it keep their new values and later ones stay as they were. This is
     * returned either way.
     */
    @Override
    protected DataPush parseBody(String data) {
        pushMessage = data;
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject response = (JSONObject) jsonParser.nextValue();
            mApplianceId = response.getString("applianceId");
            mFamilyNumberOld = response.getString("oldHomegroupNumber");
            mFamilyIdOld = response.getString("oldHomegroupId");

            mFamilyNumberNew = response.getString("newHomegroupNumber");
            mFamilyIdNew = response.getString("newHomegroupId");

            mNewUserId = response.getString("newUserId");
            mOldUserId = response.getString("oldUserId");
            mMsg = response.getString("tips");

        } catch (JSONException e) {
            LogUtils.e(TAG, "parseBody : " + e.getMessage());
        }

        return this;
    }

    /**
     * Keys mirror the JSON names read in parseBody. Fields that were not parsed appear with null
     * values.
     */
    @Override
    public Map<String, Object> getResponse() {
        Map<String, Object> result = new HashMap<>();
        result.put("applianceId", mApplianceId);
        result.put("oldHomegroupNumber", mFamilyNumberOld);
        result.put("oldHomegroupId", mFamilyIdOld);

        result.put("newHomegroupNumber", mFamilyNumberNew);
        result.put("newHomegroupId", mFamilyIdNew);

        result.put("newUserId", mNewUserId);
        result.put("oldUserId", mOldUserId);

        result.put("tips", mMsg);
        result.put("pushMessage", pushMessage);

        return result;
    }

    @Override
    public int getPushCode() {
        return 6004;
    }


    @Override
    public String toString() {

        final StringBuilder sb = new StringBuilder("DataPushApplianceActive{");
        sb.append(" mApplianceId='").append(mApplianceId).append("'").append(" | ");
        sb.append(" mFamilyNumberOld='").append(mFamilyNumberOld).append("'").append(" | ");
        sb.append(" mFamilyIdOld='").append(mFamilyIdOld).append("'").append(" | ");
        sb.append(" mFamilyNumberNew='").append(mFamilyNumberNew).append("'").append(" | ");
        sb.append(" mFamilyIdNew='").append(mFamilyIdNew).append("'").append(" | ");
        sb.append(" pushMessage='").append(pushMessage).append("'").append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
