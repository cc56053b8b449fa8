/*
 * Declares the one insert operation of the user-friend table.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.UserFriend;

/**
 * 用户好友表的操作
 */
public interface IUserFriendDB {
    boolean insertUserFriend(UserFriend userFriend);
}
