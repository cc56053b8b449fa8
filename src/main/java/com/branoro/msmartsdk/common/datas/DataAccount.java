/*
 * Wraps an Account entity with typed getters and setters. Password handling differs by path:
 * setUserPwd hashes with encodeSHA before storing, while the constructors store the password they
 * are given. Every getter and setter reads or writes the wrapped entity directly.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.Account;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.ObjectToString;
import com.branoro.msmartsdk.common.utils.RegularManager;

import java.io.Serializable;

/**
 * Description :  返回数据实体类<br>
 */
public class DataAccount implements Serializable {
    private static final String TAG = "DataAccount";

    public DataAccount() {
        this.account = new Account();
    }


    public DataAccount(Account account) {
        this.account = account;
    }

    /**
     * Sorts one login string into email or mobile. The mail pattern is checked first, so a string
     * matching both is stored as email. A string matching neither leaves both fields as empty
     * strings.
     */
    public DataAccount(long user_id, String account, String user_password) {
        String user_email = "";
        String user_mobile = "";

        if(RegularManager.checkMailRegular(account)){
            user_email = account;
        }else if(RegularManager.checkMobileNumber(account)){
            user_mobile = account;
        }

        this.account = new Account(user_id, user_email, user_mobile, user_password);
    }

    public DataAccount(long user_id, String user_email, String user_mobile, String user_password) {
        this.account = new Account(user_id, user_email, user_mobile, user_password);
    }

    private Account account;

    public Account getAccountEntity() {
        return account;
    }

    public long getUserId() {
        return account.getUser_id();
    }

    public void setUserId(long user_id) {
        account.setUser_id(user_id);
    }

    public String getUserEmail() {
        return account.getUser_email();
    }

    public void setUserEmail(String user_email) {
        account.setUser_email(user_email);
    }

    public String getUserMobile() {
        return account.getUser_mobile();
    }

    public void setUserMobile(String user_mobile) {
        account.setUser_mobile(user_mobile);
    }

    public String getUserPwd() {
        return account.getUser_password();
    }

    public void setUserPwd(String user_password) {
        // The stored value is the SHA encoding, so getUserPwd afterwards returns the hash, not the
        // text passed in.
        account.setUser_password(EncodeAndDecodeUtils.getInstance().encodeSHA(user_password));
    }


    @Override
    public String toString() {
        // Only user id, email and mobile are printed, so the password never appears in log output.
        ObjectToString os = new ObjectToString(TAG)
                .append("userId", getUserId())
                .append("userEmail", getUserEmail())
                .append("userMobile", getUserMobile());
        return os.build();
    }
}
