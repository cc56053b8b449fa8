/*
 * Gives a single shared access point to the sence database. initialize opens the database through
 * a helper, creates a session and builds the DAO objects for sences, functions and the links
 * between them. The getters hand these out afterwards.
 */
package com.branoro.msmart.iot.sence.database;

import android.content.Context;

import com.branoro.msmart.iot.sence.dao.FunctionDaoMaster;
import com.branoro.msmart.iot.sence.dao.FunctionDaoSession;

/**
 * 情景数据库（情景、情景功能、功能三张表）的入口，initialize 后提供各表的访问对象。
 */
public class DatabaseManager {

    /**
     * File name of the SQLite database that the helper opens.
     */
    private static final String DB_NAME = "msmart_sence.db";

    private static DatabaseManager instance;

    private FunctionDaoSession session;
    private SenceDao senceDao;
    private FunctionDao functionDao;
    private RelationDao relationDao;

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        // The instance is created on the first call, and later calls return the same one.
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * 打开（首次时创建并初始化功能表）数据库。
     */
    public void initialize(Context context) {
        FunctionDaoMaster.DropAllHelper helper = new FunctionDaoMaster.DropAllHelper(context, DB_NAME, null);
        // A new session is made on each call and every DAO field is replaced, so calling
        // initialize again swaps all DAOs.
        session = new FunctionDaoMaster(helper.getWritableDatabase()).newSession();
        senceDao = new SenceDao(session.getSenceDao());
        functionDao = new FunctionDao(session.getFunctionDao(), session.getSenceFunctionDao());
        relationDao = new RelationDao(session.getSenceFunctionDao());
    }

    /**
     * This getter and the two that follow return null until initialize has run.
     */
    public SenceDao getSenceDao() {
        return senceDao;
    }

    public FunctionDao getFunctionDao() {
        return functionDao;
    }

    public RelationDao getRelationDao() {
        return relationDao;
    }
}
