/*
 * Saves one account through the shared DAO session, replacing any stored row with the same key. A
 * null input returns false and writes nothing.
 */
package com.branoro.msmartsdk.common.content.manager;

import com.branoro.msmartsdk.common.datas.DataAccount;

/**
 * 登录账号表，以用户ID为主键
 */
public class AccountDBImpl extends BaseDBImpl implements IAccountDB {

    @Override
    public boolean insertDataAccount(DataAccount dataAccount) {
        if (dataAccount == null) {
            return false;
        }
        getDaoSession().getAccountDao().insertOrReplace(dataAccount.getAccountEntity());
        return true;
    }
}
