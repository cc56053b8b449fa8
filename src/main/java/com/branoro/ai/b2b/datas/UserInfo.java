package com.branoro.ai.b2b.datas;

import java.io.Serializable;

/**
 * A home member or a user a device is shared with.
 */
public class UserInfo implements Serializable {

    public String id;
    public String nickname;
    public String phone;
    public String email;
    public String signature;
    public String headUrl;
    public String deviceId;
    public boolean isParent;
    public boolean isAeccpt;

    public UserInfo() {
    }
}
