package com.branoro.ai.b2b.datas;

import java.io.Serializable;

/**
 * A home (family group). Also used as a group heading of device lists, where familyNumber holds
 * the number of devices in the group. Equality is identity.
 */
public class HomeInfo implements Serializable {

    public String id;
    public String familyName;
    public String description;
    public String address;
    public String coordinate;
    public String familyNumber;
    public boolean isParent;
    public boolean isDefault;

    public HomeInfo() {
    }

    public HomeInfo(String familyName, String familyNumber, boolean isParent) {
        this.familyName = familyName;
        this.familyNumber = familyNumber;
        this.isParent = isParent;
    }
}
