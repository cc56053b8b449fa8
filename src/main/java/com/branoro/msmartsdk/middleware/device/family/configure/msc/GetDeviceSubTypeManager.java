package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * 获取设备的子类型
 */
public class GetDeviceSubTypeManager
{
	
	private static final int DEFAULT_BROADCAST_INTERVAL = 2000;

	private static final String TAG = GetDeviceSubTypeManager.class.getSimpleName();

	
	private GetDeviceSubTypeStep mStep;

	
	// 设备ap的ssid
	private String mDeviceSSID;

	
	private RequestCallback<Bundle> mCallBack;
	
	// 重试次数
	private int mRetryCount;

	
	private RequestCallback<Bundle> mFindDeviceCallBack;
	
	
	private DataDevice mDevice;

	public GetDeviceSubTypeManager()
	{
		initialize();
	}


	private void initialize()
	{
		
	}

	public void getDeviceSubType(final String deviceSSID, final RequestCallback<Bundle> callBack)
	{
		
	}


}
