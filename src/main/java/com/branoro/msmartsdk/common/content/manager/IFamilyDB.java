/*
 * Declares family table operations: insert a family for one member with a role and a default flag,
 * delete a whole family by ID, and list one user's families.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.Family;
import com.branoro.msmartsdk.common.datas.DataFamily;

import java.util.List;

/**
 * 家庭表的操作
 */
public interface IFamilyDB {
    boolean insertFamily(Long userId, int roleId, Family family, boolean isDefault);

    boolean deleteFamily(Long familyId);

    List<DataFamily> queryAllFamilies(Long userId);
}
