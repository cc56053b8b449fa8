/*
 * Lazily builds one process-wide instance that opens the writable SDK database and wraps it in a
 * single DaoSession. It also creates one implementation object per table. Callers reach the tables
 * through the getters, and the implementations reach the session again through getInstance.
 */
package com.branoro.msmartsdk.common.content.manager;

import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.common.content.DaoMaster;
import com.branoro.msmartsdk.common.content.DaoSession;
import com.branoro.msmartsdk.openapi.MSmartSDK;

/**
 * Opens the SDK database with the SDK's application context (MSmartSDK.initSDKWithAppID must have
 * run) and hands out one implementation per table.
 */
public class DBManager {
    private static final String DB_NAME = "msmartsdk.db";
    /**
     * The field is volatile so that a thread seeing a non-null reference in getInstance also sees
     * the fully built instance.
     */
    private static volatile DBManager mInstance;

    private final DaoSession mDaoSession;
    /**
     * These field initializers run before the constructor body, so each implementation exists once
     * per manager and its getter always returns the same object.
     */
    private final IDeviceDB mDeviceDB = new DeviceDBImpl();
    private final IUserDB mUserDB = new UserDBImpl();
    private final IUserDeviceDB mUserDeviceDB = new UserDeviceDBImpl();
    private final IUserFriendDB mUserFriendDB = new UserFriendDBImpl();
    private final IFamilyDB mFamilyDB = new FamilyDBImpl();
    private final IManagerDB mManagerDB = new ManagerDBImpl();
    private final IManagerDeviceDB mManagerDeviceDB = new ManagerDeviceDBImpl();
    private final IAccountDB mAccountDB = new AccountDBImpl();
    private final IDeviceTypeNameDB mDeviceTypeNameDB = new DeviceTypeNameDBImpl();

    private DBManager() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(MSmartSDK.getInstance().getAppContext(), DB_NAME, null);
        // The database is opened here, on whichever thread first calls getInstance, and
        // SQLiteOpenHelper creates or upgrades the file if needed.
        SQLiteDatabase db = helper.getWritableDatabase();
        mDaoSession = new DaoMaster(db).newSession();
    }

    public static DBManager getInstance() {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                // This second check inside the lock stops two threads that both saw null from
                // building two managers and opening the database twice.
                if (mInstance == null) {
                    mInstance = new DBManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * This method is package-private, so only classes in this package get the raw session.
     */
    DaoSession getDaoSession() {
        return mDaoSession;
    }

    public IDeviceDB getDeviceDB() {
        return mDeviceDB;
    }

    public IUserDB getUserDB() {
        return mUserDB;
    }

    public IUserDeviceDB getUserDeviceDB() {
        return mUserDeviceDB;
    }

    public IUserFriendDB getUserFriendDB() {
        return mUserFriendDB;
    }

    public IFamilyDB getFamilyDB() {
        return mFamilyDB;
    }

    public IManagerDB getManagerDB() {
        return mManagerDB;
    }

    public IManagerDeviceDB getManagerDeviceDB() {
        return mManagerDeviceDB;
    }

    public IAccountDB getAccountDB() {
        return mAccountDB;
    }

    public IDeviceTypeNameDB getDeviceTypeNameDB() {
        return mDeviceTypeNameDB;
    }
}
