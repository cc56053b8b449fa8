/*
 * greenDAO entry point for schema version 1. It lists ten DAO classes, creates or drops all their
 * tables, and supplies helpers that build the schema when the database is first created. The
 * constructor registers each DAO class to fill the configuration map, and newSession builds a
 * DaoSession from that map. An added DAO has to appear in createAllTables, dropAllTables, the
 * constructor and DaoSession.
 */
package com.branoro.msmartsdk.common.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.branoro.msmartsdk.common.utils.LogUtils;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so raising it makes Android call onUpgrade on existing
     * databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DeviceDao.createTable(db, ifNotExists);
        UserDeviceDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        UserFriendDao.createTable(db, ifNotExists);
        AccountDao.createTable(db, ifNotExists);
        DeviceTypeNameDao.createTable(db, ifNotExists);
        FamilyDao.createTable(db, ifNotExists);
        FamilyDeviceDao.createTable(db, ifNotExists);
        ManagerDao.createTable(db, ifNotExists);
        ManagerDeviceDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DeviceDao.dropTable(db, ifExists);
        UserDeviceDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        UserFriendDao.dropTable(db, ifExists);
        AccountDao.dropTable(db, ifExists);
        DeviceTypeNameDao.dropTable(db, ifExists);
        FamilyDao.dropTable(db, ifExists);
        FamilyDeviceDao.dropTable(db, ifExists);
        ManagerDao.dropTable(db, ifExists);
        ManagerDeviceDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because it leaves onUpgrade to subclasses. onCreate runs only when the database is
     * first created.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because a freshly created database has no tables yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every table is dropped and recreated, so all stored rows are lost on any upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(UserDeviceDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(UserFriendDao.class);
        registerDaoClass(AccountDao.class);
        registerDaoClass(DeviceTypeNameDao.class);
        registerDaoClass(FamilyDao.class);
        registerDaoClass(FamilyDeviceDao.class);
        registerDaoClass(ManagerDao.class);
        registerDaoClass(ManagerDeviceDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope caches entities per session, so loading the same key twice in
        // one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
