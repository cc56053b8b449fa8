package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.middleware.device.IAddNewDevice;

public class ConfigureDeviceManager implements IAddNewDevice
{
	private static final int DEFAULT_BROADCAST_INTERVAL = 2000;

	private static final String TAG = ConfigureDeviceManager.class.getSimpleName();

	// ap搜索完毕之后的ssid
	private String mDeviceSSID;

	// 路由器的ssid和密码
	private String mRouterSSID;
	private String mRouterPassword;
	//路由器的权限
	private String mCapabilities;

	// 配置回调函数
	private RequestCallback<Bundle> mCallBack;
	private DataDevice mDevice=new DataDevice();

	private int mTotalStep;

	// 正式的设备ID
	private String mFormalDeviceId = "";

	// 当前的步骤
	private ConfigureDeviceStep mStep;

	// 查询基本信息回调
	private RequestCallback<Bundle> mGetBaseInfoCallBack;
	// 重试次数
	private int mRetryCount;

	// 是否已经结束
	private boolean isFinished;
	//是否已经取消
	private boolean isCancelled=false;


	public ConfigureDeviceManager()
	{
		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize()
	{
		mTotalStep = ConfigureDeviceStep.values().length;
	}


	@Override
	public void startConfigure(final String deviceSSID, final String routerSSID, final String routerPassword,String capabilities,
							   String deviceId, final RequestCallback<Bundle> callBack) {

	}


	@Override
	public void reset(RequestCallback<Void> callBack) {

	}
}
