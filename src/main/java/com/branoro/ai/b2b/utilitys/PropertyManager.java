/*
 * Static helpers over two multi-process preference files: "Property" for string settings and a
 * boolean log flag, and "RouterInfo" for an arbitrary string map. Every write opens a fresh editor
 * and commits synchronously. Reads default to "" or false. The "Property" file name and several
 * key strings match those in PreferenceUtils.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PropertyManager {
	public static final String NAME = "Property";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String AUTO_LOGIN = "auto_login";
    public static final String LOGIN_ACOUNT = "login_acount";
    public static final String LOGIN_ACOUNT_PASSWORD = "login_acount_password";
    public static final String DONOT_SHOW_UPDATE_INFO = "donot_show_update_info";
    public static final String DONOT_SHOW_AUTO_UDP = "donot_show_AUTO_UDP";
    public static final String DONOT_SHOW_ADD_MEMEBER = "donot_show_add_memeber";
    public static final String FIST_INTO_GUIDE = "fist_into_guide";

	/**
	 * A separate file name, so router entries never mix with the "Property" keys.
	 */
	public static final String ROUTER_INFO_NANE = "RouterInfo";
	public static final String RECORD_DEVICE = "record_device";
	public static final String RECORD_DEVICE_COUNT = "record_device_count";

    public static final String DEFAULT_MESSAGE = "default_message";
	public static final String TEMP_PERSONAL_SIGNATURE = "temp_personal_signature";
	public static final String TEMP_HEAD_IMAGE_URL = "temp_head_image_url";
	
	public static final String DEFAULT_CITY = "default_city";
	public static final String DEFAULT_CITY_CODE = "default_city_code";
    public static final String ALREADY_LOGIN = "already_login";
    public static final String FIRST_REGIST_LOGIN = "first_regist_login";

	public static final String TOKEN_ID = "token_id";
	public static final String USER_NAME                = "user_name";
	public static final String LOGIN_ID = "login_id";
	public static final String USER_ID                  = "user_id";
	public static final String USER_CITY_ID                  = "user_city_id";
	public static final String LAST_SELECT_HOME_ID      = "home_id_selected";
	/**
	 * Stored as a boolean, so reading it through getConfig would make getString throw
	 * ClassCastException; use getLogEnable instead.
	 */
	private static final String LOG_ENABLE               = "log_enable";


	/**
	 * Returns "" when the key is absent.
	 */
	public static String getConfig(Context context, String key) {
		return context.getSharedPreferences(NAME, context.MODE_MULTI_PROCESS).getString(key, "");
	}


	/**
	 * The commit result is discarded, so a failed write is not reported.
	 */
	public static void setConfig(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(NAME, context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}


	public static void setLogEnable(Context context, boolean isLogEnable) {
		SharedPreferences pref = context.getSharedPreferences(NAME, context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(LOG_ENABLE, isLogEnable);
		editor.commit();
	}

	public static boolean getLogEnable(Context context) {
		// False until setLogEnable(context, true) has been committed.
		return context.getSharedPreferences(NAME, context.MODE_MULTI_PROCESS).getBoolean(LOG_ENABLE, false);
	}

	/**
	 * Returns false for a null map; otherwise returns commit's result. Entries are merged, and
	 * stored keys not present in the map survive. For example, stored {a=1, b=2} plus {b=3} gives
	 * {a=1, b=3}. A null value passed to putString removes that key.
	 */
	public static boolean setRouterInfo(Context context, Map<String, String> dataList) {
		if (null == dataList) {
			return false;
		}
		SharedPreferences pref = context.getSharedPreferences(ROUTER_INFO_NANE, context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		for (String key : dataList.keySet()) {
			editor.putString(key, dataList.get(key));
		}
		return editor.commit();
	}


	/**
	 * Copies every stored router entry into the caller's map, overwriting any equal keys. The
	 * method returns false on both paths, so the data is only in the filled map.
	 */
	public static boolean getRouterInfo(Context context, Map<String, String> dataList) {
		if (null == dataList) {
			return false;
		}
		SharedPreferences pref = context.getSharedPreferences(ROUTER_INFO_NANE, context.MODE_MULTI_PROCESS);
		Map<String, ?> datas = pref.getAll();
		for (String key : datas.keySet()) {
			// The cast assumes only strings were stored, as setRouterInfo does; any other type
			// would throw ClassCastException.
			dataList.put(key, (String)datas.get(key));
		}
		return false;
	}




}
