/*
 * Declares the single write operation for the login account table, which takes a DataAccount.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.datas.DataAccount;

/**
 * 登录账号表的操作
 */
public interface IAccountDB {
    boolean insertDataAccount(DataAccount dataAccount);
}
