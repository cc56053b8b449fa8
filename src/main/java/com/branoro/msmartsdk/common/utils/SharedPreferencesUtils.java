/*
 * Reads and writes typed values in the private msmartsdk_share_data preferences file. setParam
 * picks the put method from the value's runtime type and applies asynchronously; getParam picks
 * the getter from the default's type, so a value must be read with a default of the type it was
 * stored as.
 */
package com.branoro.msmartsdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK settings in one SharedPreferences file. A value is stored and read by its type
 * (String, Integer, Long, Boolean, Float); getParam takes the type from the default value.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "msmartsdk_share_data";

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // Null removes the key rather than storing anything.
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Any other type is stored as its toString text; a Double 1.5 becomes "1.5" and must
            // be read back with a String default.
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // Reached for a String or null default; a default of any other type, such as Double,
        // throws ClassCastException here.
        return sp.getString(key, (String) defaultObject);
    }
}
