/*
 * Thin wrapper over the scene–function relation DAO for inserting, finding and deleting single
 * relation rows.
 */
package com.branoro.msmart.iot.sence.database;

import com.branoro.msmart.iot.sence.dao.SenceFunctionDao;
import com.branoro.msmart.iot.sence.dao.SenceFunctionEntity;

/**
 * 情景与功能关联表的访问。
 */
public class RelationDao {

    private SenceFunctionDao dao;

    public RelationDao(SenceFunctionDao dao) {
        this.dao = dao;
    }

    public long insert(SenceFunctionEntity entity) {
        return dao.insert(entity);
    }

    /**
     * 返回该情景与该功能的第一条关联，没有返回 null。
     */
    public SenceFunctionEntity query(Long senceId, Long functionId) {
        // Both conditions must hold, and when several rows match only the first is returned.
        return dao.queryBuilder()
                .where(SenceFunctionDao.Properties.SenceId.eq(senceId),
                        SenceFunctionDao.Properties.FunctionId.eq(functionId))
                .limit(1).unique();
    }

    /**
     * 不存在时返回 false。
     */
    public boolean deleteById(Long id) {
        // Loading first lets the caller tell a missing row (false) from a completed delete (true).
        if (dao.load(id) == null) {
            return false;
        }
        dao.deleteByKey(id);
        return true;
    }
}
