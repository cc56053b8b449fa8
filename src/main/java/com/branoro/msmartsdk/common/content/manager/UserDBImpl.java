/*
 * Stores users keyed by user ID: insertUser writes with insertOrReplace, deleteUser removes a row
 * by key, and queryUserByUserId loads one user wrapped in DataUser.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.User;
import com.branoro.msmartsdk.common.datas.DataUser;

/**
 * 用户表，以用户ID为主键
 */
public class UserDBImpl extends BaseDBImpl implements IUserDB {

    @Override
    public boolean insertUser(User user) {
        // Without a user ID there is no key to write under, so the call returns false and writes
        // nothing.
        if (user == null || user.getUser_id() == null) {
            return false;
        }
        getDaoSession().getUserDao().insertOrReplace(user);
        return true;
    }

    @Override
    public boolean deleteUser(Long userId) {
        if (userId == null) {
            return false;
        }
        getDaoSession().getUserDao().deleteByKey(userId);
        return true;
    }

    @Override
    public DataUser queryUserByUserId(Long userId) {
        // A null ID and a missing row both give null, so callers never receive an empty DataUser.
        User user = userId == null ? null : getDaoSession().getUserDao().load(userId);
        return user == null ? null : new DataUser(user);
    }
}
