/*
 * A Serializable record of a bound device and the users it is shared with. Its string fields are
 * public and filled directly, while the user list is private and copied when it is set.
 */
package com.branoro.ai.b2b.datas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A device bound to the account as the cloud lists it, with the users it is shared with.
 */
public class ConfigDevicesBean implements Serializable {

    public String device_id;
    public String device_bind_userid;
    public String bing_user_nickname;
    public String userNickName;
    public String device_name;
    public String device_sn;
    public String device_subtype;
    public String device_type;
    public String device_ssid;
    public String group_name;
    private ArrayList<UserInfo> user_list = new ArrayList<UserInfo>();

    public ConfigDevicesBean() {
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public List<UserInfo> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<UserInfo> user_list) {
        // Copies the given list, so later changes to the caller's list do not reach this bean; a
        // null argument throws NullPointerException.
        this.user_list = new ArrayList<UserInfo>(user_list);
    }
}
