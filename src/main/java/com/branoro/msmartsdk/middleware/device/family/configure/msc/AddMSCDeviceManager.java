/*
 * Runs a two-step add. startConfigure starts MSCManager's multicast of the router credentials,
 * reports the first step, then registers mGetUdpCallBack for thirty broadcast rounds filtered on
 * the device SSID. The first device any round reports ends the run through finish, which stops the
 * multicast and the listener via reset before calling the caller. Once reset sets isCancelled,
 * finish ignores everything that arrives afterwards.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;

/**
 * 快连（MSC）添加设备：以组播把路由器的SSID和密码告诉家电，同时在路由器中按SSID等家电出现；
 * 找到后停发组播并返回该家电（Bundle 的 "device"）。约 30 轮广播仍未找到则以 4039 失败。
 */
public class AddMSCDeviceManager implements IAddMSCDeviceManager
{
	private static final int DEFAULT_BROADCAST_INTERVAL = 2000;

	private static final String TAG = AddMSCDeviceManager.class.getSimpleName();

	// 当前的步骤
	private AddMSCDeviceStep mStep;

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
	

	public AddMSCDeviceManager()
	{
		init();
	}
	
	/**
     * 初始化
     */
    private void init()
    {
		mMscManager = new MSCManager();
		mGetUdpCallBack = new RequestCallback<Bundle>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Bundle result) {
				ArrayList<DataDevice> devices = (ArrayList<DataDevice>) result.getSerializable("result_list");
				if (devices != null && !devices.isEmpty()) {
					// The first device in the list is taken as it is; the SSID filter is the only
					// check applied.
					mDevice = devices.get(0);
					finish(null);
				} else if (result.getInt("remainTimes") <= 0) {
					finish(new MSmartError(4039));
				}
			}

			@Override
			public void onError(MSmartError error) {
				finish(error);
			}
		};
    }
    

	@Override
	public void startConfigure(String ssid, String routerSSID, String routerPassword, String capabilities, String key, RequestCallback<Bundle> callBack)
	{
		Util.notNull(callBack, "startConfigure callBack");
		mSSID = ssid;
		mRouterSSID = routerSSID;
		mRouterPassword = routerPassword;
		mCapabilities = capabilities;
		mCallBack = callBack;
		mDevice = null;
		isCancelled = false;
		mStep = AddMSCDeviceStep.MSC_MULTI_BROADCAST;
		// MSCManager calls onError synchronously when the SSID, password or key is rejected, so
		// finish may already have reset this manager before this call returns.
		mMscManager.startSendMulticast(routerSSID, routerPassword, key, new RequestCallback<Void>() {
			@Override
			public void onComplete(Void result) {
			}

			@Override
			public void onError(MSmartError error) {
				finish(error);
			}
		});
		// Covers that synchronous failure: without it, the progress report and the listener would
		// start after the caller had already been told of the error.
		if (isCancelled) {
			return;
		}
		mCallBack.onComplete(progress(false));
		mStep = AddMSCDeviceStep.GET_UDP_RESPONSE;
		BroadcastFilter filter = new BroadcastFilter();
		filter.addRules("SSID", ssid);
		BroadcastManager.getInstance().registerListenerByPeriod(30, mGetUdpCallBack, filter);
	}

	private void finish(MSmartError error) {
		if (isCancelled) {
			return;
		}
		RequestCallback<Bundle> callBack = mCallBack;
		// The callback is captured and the success bundle built before reset, which nulls
		// mCallBack; the caller is told only after the multicast and the listener are stopped.
		Bundle done = error == null ? progress(true) : null;
		reset(null);
		if (error != null) {
			LogUtils.e(TAG, "add msc device failed : " + error.toString());
			Util.callOnFailure(callBack, error);
		} else {
			callBack.onComplete(done);
		}
	}

	private Bundle progress(boolean isFinished) {
		Bundle bundle = new Bundle();
		bundle.putInt("totalStep", AddMSCDeviceStep.values().length);
		bundle.putInt("currentStep", mStep.ordinal() + 1);
		bundle.putString("currentStepDescription", mStep.toString());
		bundle.putBoolean("isFinished", isFinished);
		if (isFinished) {
			bundle.putSerializable("device", mDevice);
		}
		return bundle;
	}

	@Override
	public void reset(RequestCallback<Void> callBack)
	{
		// Setting isCancelled first makes any listener or multicast callback still on its way fall
		// through the guard in finish.
		isCancelled = true;
		mMscManager.stopSendMulticast();
		BroadcastManager.getInstance().unregisterListener(mGetUdpCallBack);
		mCallBack = null;
		Util.callOnSuccess(callBack, null);
	}
}
