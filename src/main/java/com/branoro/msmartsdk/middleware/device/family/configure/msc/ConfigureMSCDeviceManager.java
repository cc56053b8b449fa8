/*
 * Implements IAddMSCDeviceManager with the same fields as AddMSCDeviceManager, but its
 * constructor, init, startConfigure and reset all have empty bodies, so no field is assigned and
 * neither callback passed in is called.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;

public class ConfigureMSCDeviceManager implements IAddMSCDeviceManager
{
	private static final int DEFAULT_BROADCAST_INTERVAL = 2000;

	private static final String TAG = ConfigureMSCDeviceManager.class.getSimpleName();

	// 当前的步骤
	private ConfigureMSCDeviceStep mStep;

	// ap搜索完毕之后的ssid
	private String mSSID;

	// 路由器的ssid和密码
	private String mRouterSSID;
	private String mRouterPassword;
	//路由器的权限
	private String mCapabilities;

	//设备回调
	private RequestCallback<Bundle> mCallBack;
	// 重试次数
	private int mRetryCount;

	private MSCManager mMscManager;
	//获取UDP响应回调
	private RequestCallback<Bundle> mGetUdpCallBack;

	//设备
	private DataDevice mDevice;

	private final String TIMEOUT_ACTION_CREATE_CHANNEL_MSC = "time_action_create_channel_msc";
	private  boolean  isCancelled;

	// 是否已发送上线事件
	private boolean isPostOnlineEvent;


	public ConfigureMSCDeviceManager()
	{
		init();
	}

	/**
	 * 初始化
	 */
	private void init()
	{

	}


	/**
	 * Takes the same arguments as AddMSCDeviceManager.startConfigure, including the key that
	 * method hands to MSCManager.
	 */
	@Override
	public void startConfigure(String ssid, String routerSSID, String routerPassword, String capabilities, String key, RequestCallback<Bundle> callBack)
	{


	}

	@Override
	public void reset(RequestCallback<Void> callBack)
	{


	}


}
