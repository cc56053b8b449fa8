/*
 * Stores manager groups with insertOrReplace, so inserting a group whose key already exists
 * overwrites that row instead of failing.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.Manager;

/**
 * 管理组表，以管理组ID为主键
 */
public class ManagerDBImpl extends BaseDBImpl implements IManagerDB {

    @Override
    public boolean insertManager(Manager manager) {
        if (manager == null) {
            return false;
        }
        getDaoSession().getManagerDao().insertOrReplace(manager);
        return true;
    }
}
