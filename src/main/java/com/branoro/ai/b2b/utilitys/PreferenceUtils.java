/*
 * Reads and writes string values in the "Property" preferences file without a caller-supplied
 * Context. Each call resolves a package context from MainApplication's instance, opens the file in
 * multi-process mode, and either reads one key or commits one key synchronously. A missing key
 * reads as an empty string.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Uses the "Property" file and key names also used by PropertyManager, but opens it through the
 * com.branoro.ai.b2b package context, so callers need no Context.
 */
public class PreferenceUtils {
    public static final String NAME = "Property";


    public static final String LOGIN_TYPE               = "login_type";
    public static final String TOKEN_ID                 = "token_id";
    public static final String LAST_SELECT_HOME_ID      = "home_id_selected";
    public static final String LOGIN_ACOUNT             = "login_acount";
    public static final String LOGIN_ACOUNT_PASSWORD    = "login_acount_password";
    public static final String LOGIN_ACOUNT_MD5PASSWORD    = "login_acount_md5_password";
    public static final String THIRD_NICK_NAME          = "third_nickname";

    /**
     * Returns "" for an absent key. If getSharedContext returned null, the call on it throws a
     * NullPointerException.
     */
    public static String getConfig( String key)
    {
        Context context = getSharedContext();
        return context.getSharedPreferences(NAME, context.MODE_MULTI_PROCESS).getString(key, "");
    }
    public static void setConfig(String key, String value) {
        // The context is resolved again on every call rather than cached.
        Context context =  getSharedContext();
        SharedPreferences pref = context.getSharedPreferences(NAME, context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit() blocks until the value is written; its success flag is discarded.
        editor.commit();
    }

    /**
     * Returns null when the package cannot be resolved or when any other exception occurs; both
     * cases only print the stack trace.
     */
    public static Context getSharedContext()
    {
        Context context = null;
        try {
            context = MainApplication.getApplicationInstance().createPackageContext("com.branoro.ai.b2b", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }
}
