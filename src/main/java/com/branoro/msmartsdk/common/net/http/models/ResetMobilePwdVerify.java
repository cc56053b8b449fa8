/*
 * Holds the resetId returned after a mobile number is verified for password reset.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * 重置密码前验证手机号的结果：重置凭证
 */
public class ResetMobilePwdVerify implements Serializable {
    private String resetId;

    public String getResetId() {
        return resetId;
    }
}
