/*
 * A request bean that checks one plugin for updates. getEntity appends appType and versionCode to
 * the logged-in form and signs it, and setResponse scans the returned list for the entry with the
 * same appType. Callers set appType and versionCode before sending and read bean afterwards.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks for the update package of one card plugin ("app/update/check" with appType and the
 * installed versionCode). bean is the list entry of that appType, null when the list has none.
 */
public class DataHttpDeviceUpdate extends DataHttpIn {

    private static final long serialVersionUID = -1960375541874346937L;
    private static final String COMMOND = "app/update/check";

    public String appType;
    public String versionCode;
    public UpdateResultBean bean;

    public DataHttpDeviceUpdate() {
        super(COMMOND);
    }

    @Override
    public String getEntity() {
        return getEncodeEntity(super.getEntity() + "&appType=" + appType + "&versionCode=" + versionCode);
    }

    @Override
    public int setResponse(String response) {
        try {
            JSONObject root = parseHead(response);
            // When errorCode is not 0, bean stays null and the method still returns 0; the caller
            // tells the failure by mErrorCode.
            if (mErrorCode == 0) {
                JSONArray list = root.getJSONObject("result").getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // The match ignores case, so "ab" matches "AB". The loop stops at the first
                    // match.
                    if (item.getString("appType").equalsIgnoreCase(appType)) {
                        bean = new UpdateResultBean(appType, item.optString("url"), item.optInt("versionCode"),
                                item.optString("versionCode"));
                        bean.versionName = item.optString("versionName");
                        bean.des = item.optString("des");
                        break;
                    }
                }
            }
            // Returns -1 only when parsing throws, for example when result or list is missing from
            // a success reply.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
