/*
 * Keeps a few app flags in the private "Midea" preferences file through one lazily created
 * instance, whose preferences object and editor are static fields shared by every caller. Setters
 * only stage values on that shared editor, and nothing is written until save() commits them, so a
 * caller sets one or more values and then calls save(). Getters read the preferences object, so a
 * staged value is not visible to them until it has been committed.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Default preferences utility class.
 * <p>
 * This utility class is NOT thread-safe.
 */

public class MideaPreferences {
    private static MideaPreferences sInstance;
    /**
     * Assigned only on the first getInstance call and shared by every caller; setters write to
     * mEditor and getters read from mPreferences.
     */
    protected static SharedPreferences mPreferences;
    protected static SharedPreferences.Editor mEditor;
    private static final String PREFERENCE_FILE_NAME = "Midea";
    private static final String FIRST_LAUNCHER = "firstLauncher3";
    private static final String WELCOM_PAGE_VERSION = "welcomPageVersion";
    private static final String HOLIDAY_SWITCH_STATUS = "holiday_status";
    public static final int NEW_USER = 0;
    public static final int OLD_USER = 1;
    private static final String CITY_LIST_LOAD_DONE = "city_list_load_done";

    private MideaPreferences() {
    }

    /**
     * Only the first call uses its Context; later calls return the same instance and ignore the
     * argument. If opening the file throws, the exception is printed and the instance is still
     * stored and returned with mPreferences and mEditor left null.
     */
    public static MideaPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MideaPreferences();
            try {
                mPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
                mEditor = mPreferences.edit();
            } catch (Exception e) {
                System.out.println("Neu0001943 instance : " + e);
                e.printStackTrace();
            }
        }
        return sInstance;
    }

    public boolean save() {
        // commit() writes synchronously and returns true only if the staged values reached
        // storage.
        return mEditor.commit();
    }

    public boolean isFirstLauncher() {
        // Reads true until setFirstLauncher(false) has been followed by save().
        return mPreferences.getBoolean(FIRST_LAUNCHER, true);
    }

    public void setFirstLauncher(boolean isFirst) {
        mEditor.putBoolean(FIRST_LAUNCHER, isFirst);
    }

    public int getLastWelcomPageVersion() {
        // Yields -1 when no version has been saved yet.
        return mPreferences.getInt(WELCOM_PAGE_VERSION, -1);
    }

    public void setWelcomPageVersion(int versionCode) {
        mEditor.putInt(WELCOM_PAGE_VERSION, versionCode);
    }

    public void setHolidaySwitchStatus(boolean status) {
        mEditor.putBoolean(HOLIDAY_SWITCH_STATUS, status);
    }

    public boolean isHolidaySwitchStatus() {
        // Defaults to true when nothing was stored, while the city-list flag below defaults to
        // false.
        return mPreferences.getBoolean(HOLIDAY_SWITCH_STATUS, true);
    }

    public boolean isCityListLoadSuccess() {
        return mPreferences.getBoolean(CITY_LIST_LOAD_DONE, false);
    }

    public void setCityListLoadSuccess(boolean isSuccess) {
        mEditor.putBoolean(CITY_LIST_LOAD_DONE, isSuccess);
    }

}
