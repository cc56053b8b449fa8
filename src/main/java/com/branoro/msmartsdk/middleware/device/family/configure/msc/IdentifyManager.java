package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.content.Context;
import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.socket.DeviceChannel;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.common.net.socket.OnChannelTcpListener;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SecurityUtils;

/**
 * 设备识别
 */
public class IdentifyManager implements IIdentifyManager, OnChannelTcpListener, IReceiver
{
	private static final int DEFAULT_BROADCAST_INTERVAL = 2000;
	private static final String TIMEOUT_ACTION_DEVICE_IDENTIFICATION = "time_action_device_identification";
	private static final String TIMEOUT_ACTION_CREATE_CHANNEL_IDENTIFY = "time_action_create_channel_identify";

	private static String TAG = IdentifyManager.class.getSimpleName();

	private int mTotalStep;

	private IdentifyStep mStep;
	private int mIdentificationTimeout;
	private int mRetryCount;

	// 配置回调函数
	private RequestCallback<Bundle> mCallBack;

	private SecurityUtils mSecurityUtils;

	private InternalClient mInternalClient;

	private boolean isIdentifySuccess = false;
	// 是否已经结束
	private boolean isFinished;

	private DataDevice mDevice;

	private Context mContext;

	private DeviceChannel mDeviceChannel;

	private RequestCallback<Bundle> mBroadManagerCallback;
	private String mSN;

	private boolean isPostOnlineEvent;

	public IdentifyManager()
	{

		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize()
	{

		mTotalStep = IdentifyStep.values().length;

	}

	@Override
	public void startIdentify(final String SN, final int identificationTimeout, final RequestCallback<Bundle> callBack)
	{

	}

	@Override
	public void reset(RequestCallback<Void> callBack)
	{

	}

	@Override
	public int onReceive(byte[] input)
	{

		return 0;
	}

	@Override
	public void onConnected(final String sn, String ip, int port) {

		LogUtils.i(TAG, "tcp connect : sn = " + sn + " | ip = " + ip + " | port = " + port);
	}

	@Override
	public void onDisconnected(final String sn, String ip, int port) {

		LogUtils.i(TAG, "tcp disconnect : sn = " + sn + " | ip = " + ip + " | port = " + port);

	}

}
