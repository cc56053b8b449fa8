/*
 * Each call reopens the same private preferences file through prefs. setParam chooses the editor
 * method from the value's runtime type, and getParam chooses the getter from the default's type.
 * So a key should be read with a default of the type it was written with; a mismatch makes the
 * platform getter throw ClassCastException.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * App settings in one SharedPreferences file. A value is stored and read by its type
 * (String, Integer, Long, Boolean, Float); getParam takes the type from the default value.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null value deletes the key, so later reads return the caller's default.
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
            // Any other type is stored as its text; for example, a Double 1.5 becomes "1.5" and
            // reads back only with a String default.
            editor.putString(key, object.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A null default also lands here and returns the stored text or null.
        return sp.getString(key, (String) defaultObject);
    }

    /** A copy of the stored set, empty when none. */
    public static Set<String> getSetParam(Context context, String key) {
        return new HashSet<String>(prefs(context).getStringSet(key, new HashSet<String>()));
    }

    public static void setSetParam(Context context, String key, Set<String> values) {
        prefs(context).edit().putStringSet(key, values).apply();
    }
}
