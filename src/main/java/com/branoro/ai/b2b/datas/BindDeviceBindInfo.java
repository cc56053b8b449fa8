/*
 * Serializable bundle of a family's ID, number and name.
 */
package com.branoro.ai.b2b.datas;

import java.io.Serializable;

/**
 * 绑定设备需要的数据
 */
public class BindDeviceBindInfo implements Serializable {

    public long familyId;

    public String familyNumber;

    public String familyName;
}
