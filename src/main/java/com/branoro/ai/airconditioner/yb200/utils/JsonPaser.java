/*
 * Builds the JSON body for a video permission request and offers null and blank checks plus a
 * keyed string lookup on a JSONObject. One shared instance is created on the first getInstance
 * call; the helpers are static and need no instance.
 */
package com.branoro.ai.airconditioner.yb200.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPaser {

    private static final String OKCode = "0";

    private static JsonPaser instance = null;

    public static JsonPaser getInstance() {
        if (instance == null) {
            instance = new JsonPaser();
        }
        return instance;
    }

    /**
     * Produces a flat object with userId, applianceId and opType; a JSONException is only printed,
     * so the returned string can lack the keys after the failing put.
     */
    public String videoPermissionRequest(int iUserID, long lApplianceID, int iOperType) {
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("userId", iUserID);
            rootObject.put("applianceId", lApplianceID);
            rootObject.put("opType", iOperType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootObject.toString();
    }

    /**
     * Returns null when the object is null, the key is blank or absent, or the lookup throws;
     * otherwise returns the value's string form.
     */
    private static final String getJsonString(JSONObject jo, String sStr) {
        String out = null;
        try {
            if (jo != null) {
                if (!isStringEmpty(sStr)) {
                    if (jo.has(sStr)) {
                        out = jo.get(sStr).toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return out;
    }

    public static final boolean isNull(Object obj) {
        if (obj == null)
            return true;
        return false;
    }

    public static final boolean isStringEmpty(String str) {
        return isNull(str) || str.trim().length() == 0;
    }
}
