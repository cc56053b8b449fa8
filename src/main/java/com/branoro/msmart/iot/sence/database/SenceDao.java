/*
 * Wraps the generated scene DAO to insert, delete and list a user's scenes, and exposes the raw
 * DAO for other queries.
 */
package com.branoro.msmart.iot.sence.database;

import com.branoro.msmart.iot.sence.dao.SenceEntity;

import java.util.List;

/**
 * 情景表的访问。
 */
public class SenceDao {

    private com.branoro.msmart.iot.sence.dao.SenceDao dao;

    public SenceDao(com.branoro.msmart.iot.sence.dao.SenceDao dao) {
        this.dao = dao;
    }

    public com.branoro.msmart.iot.sence.dao.SenceDao getDao() {
        return dao;
    }

    public long insert(SenceEntity senceEntity) {
        return dao.insert(senceEntity);
    }

    /**
     * 不存在时返回 false。
     */
    public boolean deleteById(long id) {
        // Returns false without touching the table when the id has no row, so the result says
        // whether a scene was removed.
        if (dao.load(id) == null) {
            return false;
        }
        dao.deleteByKey(id);
        return true;
    }

    public List<SenceEntity> queryByUserId(long userId) {
        // Sorted by ascending id so the list keeps a stable order between calls.
        return dao.queryBuilder()
                .where(com.branoro.msmart.iot.sence.dao.SenceDao.Properties.UserId.eq(userId))
                .orderAsc(com.branoro.msmart.iot.sence.dao.SenceDao.Properties.Id)
                .list();
    }
}
