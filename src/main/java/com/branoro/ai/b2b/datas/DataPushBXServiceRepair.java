/*
 * Reads the body of an "icebox/fault/repair" push. It takes the appliance id, an optional service
 * id, a type and a tips text, and stores tips in the inherited mMsg.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.utility.HelperLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataPushBXServiceRepair extends DataPushDeviceMsg {

    private static final String TAG = "DataPushFamilyDeleteDevice";
    public String applianceId;
    public String serviceId;
    public String type;

    @Override
    protected DataPush parseBody(String data) {
        try {
            JSONTokener jsonParser = new JSONTokener(data);
            // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
            // 如果此时的读取顺序是错误的就会执行报错。
            JSONObject mainobject = (JSONObject) jsonParser.nextValue();
            applianceId = mainobject.getString("applianceId");
            // serviceId is the only optional key. When absent it is set to null explicitly, so it
            // never carries an earlier value.
            if (mainobject.has("serviceId")) {
                serviceId = mainobject.getString("serviceId");
            } else {
                serviceId = null;
            }
            // type and tips are required. A missing one throws JSONException, which is logged, and
            // any later field keeps its previous value.
            type = mainobject.getString("type");
            mMsg = mainobject.getString("tips");
        } catch (JSONException e) {
            HelperLog.e(TAG, e.toString());
        }

        // Returns this whether or not parsing succeeded.
        return this;
    }

    @Override
    public String toString() {
        // serviceId is not printed. applianceId appears as mDeviceId and type as mFamilyId.
        final StringBuilder sb = new StringBuilder("DataPushFamilyDeleteDevice{");
        sb.append(" mDeviceId='").append(applianceId).append("'").append(" | ");
        sb.append(" mMsg='").append(mMsg).append("'").append(" | ");
        sb.append(" mFamilyId='").append(type).append("'").append(" | ");
        sb.append('}');
        return sb.toString();
    }
}
