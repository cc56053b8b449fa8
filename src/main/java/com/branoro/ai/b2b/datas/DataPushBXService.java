/*
 * Reads the body of an "icebox/fault/remaid" push. It takes the appliance id, a type and a tips
 * text, and stores tips in the inherited mMsg.
 */
package com.branoro.ai.b2b.datas;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataPushBXService extends DataPushDeviceMsg {

    /**
     * Used only as the log tag for parse failures.
     */
    private static final String TAG = "DataPushFamilyDeleteDevice";
    public String type;

    public String applianceId;

    @Override
    protected DataPush parseBody(String data) {

        // Every key is required. On the first missing key the remaining fields keep their previous
        // values, the error is logged, and this is returned anyway.
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
            // 如果此时的读取顺序是错误的就会执行报错。
            JSONObject mainobject = (JSONObject) jsonParser.nextValue();
            // Keys are read in this order: applianceId, type, tips. The field set before a missing
            // key keeps its new value.
            applianceId = mainobject.getString("applianceId");
            type = mainobject.getString("type");
            mMsg = mainobject.getString("tips");
        } catch (JSONException e) {
            Log.e(TAG, "parseBody failed: " + data, e);
        }
        return this;
    }

    @Override
    public String toString() {
        // Prints applianceId under the label mDeviceId and type under the label mFamilyId.
        final StringBuilder sb = new StringBuilder("DataPushFamilyDeleteDevice{");
        sb.append(" mDeviceId='").append(applianceId).append("'").append(" | ");
        sb.append(" mMsg='").append(mMsg).append("'").append(" | ");
        sb.append(" mFamilyId='").append(type).append("'").append(" | ");
        sb.append('}');
        return sb.toString();
    }
}
