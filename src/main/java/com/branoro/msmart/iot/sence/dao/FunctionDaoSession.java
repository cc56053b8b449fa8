/*
 * Holds one instance each of SenceDao, SenceFunctionDao and FunctionDao, all working on a single
 * database and a single identity scope. The constructor clones each DAO config from the master's
 * map, gives the copy a cache of the requested type, builds the DAO on it, and registers the DAO
 * under its entity class. Generic session calls are then routed by entity type, and the getters
 * expose the DAOs directly.
 */
package com.branoro.msmart.iot.sence.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class FunctionDaoSession extends AbstractDaoSession {

    private final DaoConfig senceDaoConfig;
    private final SenceDao senceDao;

    private final DaoConfig senceFunctionDaoConfig;
    private final SenceFunctionDao senceFunctionDao;

    private final DaoConfig functionDaoConfig;
    private final FunctionDao functionDao;

    public FunctionDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        
        // Cloning leaves the master's shared config untouched, so each session gets its own
        // identity scope. The map must contain all three DAO classes or get returns null and clone
        // throws.
        senceDaoConfig = daoConfigMap.get(SenceDao.class).clone();
        senceDaoConfig.initIdentityScope(type);
        senceFunctionDaoConfig = daoConfigMap.get(SenceFunctionDao.class).clone();
        senceFunctionDaoConfig.initIdentityScope(type);
        functionDaoConfig = daoConfigMap.get(FunctionDao.class).clone();
        functionDaoConfig.initIdentityScope(type);

        senceDao = new SenceDao(senceDaoConfig, this);
        senceFunctionDao = new SenceFunctionDao(senceFunctionDaoConfig, this);
        functionDao = new FunctionDao(functionDaoConfig, this);

        // Maps each entity class to its DAO so generic AbstractDaoSession operations on an entity
        // object reach the matching table.
        registerDao(SenceEntity.class, senceDao);
        registerDao(SenceFunctionEntity.class, senceFunctionDao);
        registerDao(FunctionEntity.class, functionDao);
    }
    
    public SenceDao getSenceDao() {
        return senceDao;
    }

    public SenceFunctionDao getSenceFunctionDao() {
        return senceFunctionDao;
    }

    public FunctionDao getFunctionDao() {
        return functionDao;
    }

}
