/*
 * Declares the user table insert, the delete by user ID, and the lookup by user ID that returns a
 * DataUser.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.content.User;
import com.branoro.msmartsdk.common.datas.DataUser;

/**
 * 用户表的操作
 */
public interface IUserDB {
    boolean insertUser(User user);

    boolean deleteUser(Long userId);

    DataUser queryUserByUserId(Long userId);
}
