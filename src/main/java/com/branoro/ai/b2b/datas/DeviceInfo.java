/*
 * Serializable holder for one device's id, name, SSID, state flags, subtype, type, serial number,
 * and owning home and user ids, with no methods of its own.
 */
package com.branoro.ai.b2b.datas;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	// 设备id
	public String deviceId;
	// 设备名称
	public String deviceName;
	// 设备ssid
	public String ssid;

	public boolean isActived;

	public short deviceSubType;
	// 设备是否在线
	public boolean isOnline;

	public boolean isAdded;

	public String deviceType;
	
	public String SN;
	
	/**
	 * A boxed Long, so it can be null, unlike the primitive fields.
	 */
	public Long homeid;
	
	public Long bindUserId; //绑定userId
}
