/*
 * Pairs a DataPushMsg with a device type byte. The no-argument constructor leaves the type at 0
 * and the message at null.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.data.Data;

/**
 * 
 * Plugin 消息实体
 */
public class DataPushDatabasePluginMsg	extends Data{
	

	public DataPushMsg 	mDataPush;
	public byte		 	mDeviceType;
	
	public DataPushDatabasePluginMsg(){
		super();
	}	
	public DataPushDatabasePluginMsg(byte deviceType){
		super();
		this.mDeviceType = deviceType;
	}
	
	
	private static final long serialVersionUID = 3944800529726434466L;
}
