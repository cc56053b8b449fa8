/*
 * Reads scene and function data through the generated DAOs. Functions are found by description or
 * device type, and a scene's functions are found through its relation rows, loading each
 * referenced function by key. Holds no state beyond the two DAOs given at construction.
 */
package com.branoro.msmart.iot.sence.database;

import com.branoro.msmart.iot.sence.dao.FunctionEntity;
import com.branoro.msmart.iot.sence.dao.SenceFunctionDao;
import com.branoro.msmart.iot.sence.dao.SenceFunctionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能表的访问。
 */
public class FunctionDao {

    /**
     * Fully qualified because this wrapper has the same simple name as the generated DAO it
     * delegates to.
     */
    private com.branoro.msmart.iot.sence.dao.FunctionDao dao;
    private SenceFunctionDao relationDao;

    public FunctionDao(com.branoro.msmart.iot.sence.dao.FunctionDao dao, SenceFunctionDao relationDao) {
        this.dao = dao;
        this.relationDao = relationDao;
    }

    /**
     * 按功能描述查找功能 id，找不到返回 -1。
     */
    public long queryIdByDesc(String desc) {
        // unique() yields null when nothing matches, and limit(1) lets a repeated description
        // still return just the first stored row.
        FunctionEntity entity = dao.queryBuilder()
                .where(com.branoro.msmart.iot.sence.dao.FunctionDao.Properties.FunctionDesc.eq(desc))
                .limit(1).unique();
        return entity == null ? -1 : entity.getId();
    }

    public List<FunctionEntity> queryByDeviceType(int deviceType) {
        return dao.queryBuilder()
                .where(com.branoro.msmart.iot.sence.dao.FunctionDao.Properties.DeviceType.eq(deviceType))
                .list();
    }

    /**
     * 情景关联的功能，按关联加入的先后顺序。
     */
    public List<FunctionEntity> queryBySenceId(long senceId) {
        List<FunctionEntity> functions = new ArrayList<>();
        // Relation ids set the order, and each function is then loaded by key, one lookup per
        // relation.
        List<SenceFunctionEntity> relations = relationDao.queryBuilder()
                .where(SenceFunctionDao.Properties.SenceId.eq(senceId))
                .orderAsc(SenceFunctionDao.Properties.Id)
                .list();
        for (SenceFunctionEntity relation : relations) {
            // Relations with a null function id, or whose function row is gone, are skipped, so
            // the result can be shorter than the relation list. A function linked twice appears
            // twice.
            FunctionEntity function = relation.getFunctionId() == null ? null : dao.load(relation.getFunctionId());
            if (function != null) {
                functions.add(function);
            }
        }
        return functions;
    }

    public List<FunctionEntity> queryAll() {
        return dao.loadAll();
    }
}
