/*
 * Keeps one family table row per family and member: insertFamily replaces one member's row,
 * deleteFamily drops a whole family for all its members, and queryAllFamilies wraps one user's
 * rows in DataFamily. All reads and writes go through the DAO session from BaseDBImpl.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.Family;
import com.branoro.msmartsdk.common.content.FamilyDao;
import com.branoro.msmartsdk.common.datas.DataFamily;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭表：每个（家庭ID，成员用户ID）一行，带成员角色和是否默认家庭
 */
public class FamilyDBImpl extends BaseDBImpl implements IFamilyDB {

    @Override
    public boolean insertFamily(Long userId, int roleId, Family family, boolean isDefault) {
        // Both values form the row's key pair, so without either one nothing is written and false
        // is returned.
        if (family == null || userId == null) {
            return false;
        }
        FamilyDao dao = getDaoSession().getFamilyDao();
        // Any existing row for this family and user is deleted first, so a repeated call with a
        // new role or default flag replaces that row instead of adding a second one.
        dao.queryBuilder()
                .where(FamilyDao.Properties.Family_id.eq(family.getFamily_id()),
                        FamilyDao.Properties.User_id.eq(userId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // The same entity is passed once per member, so each row is inserted as a copy.
        dao.insert(new Family(null, family.getFamily_id(), userId, roleId, isDefault,
                family.getFamily_name(), family.getFamily_description(), family.getFamily_address(),
                family.getFamily_coordinate(), family.getFamily_number()));
        return true;
    }

    @Override
    public boolean deleteFamily(Long familyId) {
        if (familyId == null) {
            return false;
        }
        // Removes the rows of every member of the family, not just one user's row.
        getDaoSession().getFamilyDao().queryBuilder()
                .where(FamilyDao.Properties.Family_id.eq(familyId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        return true;
    }

    @Override
    public List<DataFamily> queryAllFamilies(Long userId) {
        List<DataFamily> dataFamilyList = new ArrayList<DataFamily>();
        List<Family> families = getDaoSession().getFamilyDao().queryBuilder()
                .where(FamilyDao.Properties.User_id.eq(userId)).list();
        for (Family family : families) {
            dataFamilyList.add(new DataFamily(family));
        }
        return dataFamilyList;
    }
}
