/*
 * Wraps a persisted user entity, either one passed in or one built from an ID, account and
 * nickname with the remaining fields empty.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.User;
import com.branoro.msmartsdk.common.utils.ObjectToString;

import java.io.Serializable;

/**
 * 包装持久化的 User 实体
 */
public class DataUser implements Serializable {
    //无效的用户ID（未登录）
    public static final long INVALID_USER_ID = -1L;

    private User mUser;

    public DataUser(User user) {
        mUser = user;
    }

    public DataUser(long userId, String account, String nickName) {
        // nickName is passed ahead of account here, the reverse of this constructor's parameter
        // order; the other six arguments are empty strings.
        mUser = new User(userId, nickName, account, "", "", "", "", "", "");
    }

    public User getUserEntity() {
        return mUser;
    }

    public String getNickName() {
        return mUser.getUser_nick_name();
    }

    @Override
    public String toString() {
        // Only the user ID and nickname appear in the text.
        return new ObjectToString("DataUser")
                .append("userId", mUser.getUser_id())
                .append("nickName", getNickName())
                .build();
    }
}
