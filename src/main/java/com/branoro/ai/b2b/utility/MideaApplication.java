package com.branoro.ai.b2b.utility;

import android.app.Application;
import android.os.Bundle;

import com.branoro.ai.b2b.datas.DataUser;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.ai.b2b.utilitys.MainApplication;

import java.util.Locale;

/**
 * Base of the app's Application: onCreate hands the start-up to subOncreate, and the statics
 * here are the app-wide state older code reads (account id, soft-update flags, language).
 */
public abstract class MideaApplication extends Application {

    private static MideaApplication sApplication;
    private static int sAcountID = 0;

    /** A newer app version is known and its prompt should be shown once. */
    public static boolean needShowSoftUpdate = false;
    /** The soft-update prompt was shown in this run. */
    public static boolean showedSoftUpdate = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        subOncreate();
    }

    /** The app's own start-up work. */
    protected abstract void subOncreate();

    /** Saves the app state into the activity's bundle; false when there is none. */
    public boolean onSaveInstanceState(Bundle savedInstanceState) {
        return savedInstanceState != null;
    }

    /** Restores what onSaveInstanceState saved. */
    public boolean onRestoreInstanceState(Bundle savedInstanceState) {
        return savedInstanceState != null;
    }

    public static Application getApplication() {
        return sApplication;
    }

    /** Resets the app-wide state (before the process exits). */
    public static void init() {
        sAcountID = 0;
        needShowSoftUpdate = false;
        showedSoftUpdate = false;
    }

    public static void setAcountID(int id) {
        sAcountID = id;
    }

    public static int getAcountID() {
        return sAcountID;
    }

    public static String getAcountPsw() {
        return MainApplication.getAccountPwd();
    }

    /** Nickname of the logged-in user, null when unknown. */
    public static String getUserName() {
        DataUser user = UserManager.getUserInfo(MainApplication.getUserId_2());
        return user == null ? null : user.mNickName;
    }

    /** Whether a newer app version was found at start. */
    public static boolean getUpdate() {
        return MainApplication.getUpdateAppBean() != null;
    }

    /** Language of the device, e.g. "zh_CN". */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
