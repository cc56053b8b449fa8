package com.branoro.ai.b2b.utilitys;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers for the card lists kept in preferences and the server's replies.
 */
public class JSONHelper {

    private static final Gson GSON = new Gson();

    private JSONHelper() {
    }

    /** The value of key in the JSON object text, defaultValue when absent or not an object. */
    public static Object getField(String json, String key, Object defaultValue) {
        try {
            Object value = new JSONObject(json).opt(key);
            return value == null ? defaultValue : value;
        } catch (JSONException | NullPointerException e) {
            return defaultValue;
        }
    }

    /**
     * The field of the array element whose "appType" (or "type") equals typeValue; "" when there
     * is none.
     */
    public static String getValueByKey(String typeValue, String field, String jsonArray) {
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String type = item.has("appType") ? item.optString("appType") : item.optString("type");
                if (type.equalsIgnoreCase(String.valueOf(typeValue))) {
                    return item.optString(field, "");
                }
            }
        } catch (JSONException | NullPointerException e) {
            // not a list: nothing found
        }
        return "";
    }

    public static String toJson(Object object) throws JSONException {
        return GSON.toJson(object);
    }

    /** null when the text is no such object. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** The elements of the JSON array text; empty when it is none. */
    public static <T> List<T> getList(String json, Class<T> clazz) {
        List<T> list = null;
        try {
            list = GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonSyntaxException e) {
            // not a list
        }
        return list == null ? new ArrayList<T>() : list;
    }
}
