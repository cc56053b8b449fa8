/*
 * Stores friend links as one row per user and friend pair, deleting any old row for the pair
 * before inserting the given entity.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.UserFriend;
import com.branoro.msmartsdk.common.content.UserFriendDao;

/**
 * 用户好友表，每对（用户ID，好友ID）只保留一行
 */
public class UserFriendDBImpl extends BaseDBImpl implements IUserFriendDB {

    @Override
    public boolean insertUserFriend(UserFriend userFriend) {
        if (userFriend == null) {
            return false;
        }
        UserFriendDao dao = getDaoSession().getUserFriendDao();
        dao.queryBuilder()
                .where(UserFriendDao.Properties.User_id.eq(userFriend.getUser_id()),
                        UserFriendDao.Properties.Friend_id.eq(userFriend.getFriend_id()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // Unlike the manager-device insert, the entity's key is not cleared first, so it is
        // inserted with whatever key it already holds.
        dao.insert(userFriend);
        return true;
    }
}
