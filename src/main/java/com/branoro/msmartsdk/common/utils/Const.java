package com.branoro.msmartsdk.common.utils;

/**
 * Keys of the SDK's SharedPreferences (see SharedPreferencesUtils).
 */
public class Const {
    /** Long: id of the logged-in user. */
    public static final String SP_KEY_USER_ID = "userId";
    /** String: session id of the login. */
    public static final String SP_KEY_SESSION_ID = "sessionId";
    /** String: data key derived at login from the access token. */
    public static final String SP_KEY_DATA_KEY = "dataKey";
    /** String: nickname of the logged-in user. */
    public static final String SP_KEY_USER_NICK_NAME = "userNickName";
    /** Long: id of the current family (home). */
    public static final String SP_KEY_CURRENT_FAMILY_ID = "currentFamilyId";
    /** String: login id from user/login/id/get. */
    public static final String SP_KEY_LOGIN_ID = "loginId";
}
