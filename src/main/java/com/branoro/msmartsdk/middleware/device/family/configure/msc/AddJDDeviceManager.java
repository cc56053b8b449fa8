/*
 * Adds a device by switching the phone's Wi-Fi twice. takeStep joins the device's access point
 * through WifiConnectivityManager, hands the router settings to an internal
 * ConfigureDeviceManager, rejoins the router, then listens for broadcasts and matches the
 * configured device by SN. Each step's completion goes through next, which reports progress to
 * mCallBack and then runs the following step, so mStep names the step in flight. Both Wi-Fi joins
 * share wifiCallback, which picks the next step from mStep. Once reset sets isCancelled, next and
 * callOnFailure drop every late callback.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.device.IAddNewDevice;

import java.util.ArrayList;

/**
 * 京东方式配置家电：连上家电AP，按 ConfigureDeviceManager 写入路由器配置，再连回路由器并在其中按SN找到家电，
 * 返回带路由器中IP和ID的家电（Bundle 的 "device"）；绑定由调用方完成。
 */
public class AddJDDeviceManager implements IAddNewDevice
{
	private static final int DEFAULT_BROADCAST_INTERVAL = 2000;

	private static final String TAG = AddJDDeviceManager.class.getSimpleName();
	// ap搜索完毕之后的ssid
	private String mDeviceSSID;
	// 路由器的ssid和密码
	private String mRouterSSID;
	private String mRouterPassword;
	//路由器的权限
	private String mCapabilities;
	// 配置回调函数
	private RequestCallback<Bundle> mCallBack;
	/**
	 * Null until ConfigureDeviceManager finishes; it then holds that manager's device, which the
	 * router search updates with the ID, address and identification fields seen on the router.
	 */
	private DataDevice mDevice;

	private int mTotalStep;

	// 正式的设备ID
	private String mFormalDeviceId = "";

	// 当前的步骤
	private AddJDDeviceStep mStep;

	// 查询基本信息回调
	private RequestCallback<Bundle> mGetBaseInfoCallBack;
	// 在路由查找设备回调
	private RequestCallback<Bundle> mFindDeviceInRouterCallBack;
	// 重试次数
	private int mRetryCount;

	// 是否已经结束
	private boolean isFinished;
	//是否已经取消
	private boolean isCancelled;


	public AddJDDeviceManager()
	{

		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize()
	{

		mTotalStep = AddJDDeviceStep.values().length;
		mConfigureDeviceManager = new ConfigureDeviceManager();
		mFindDeviceInRouterCallBack = new RequestCallback<Bundle>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Bundle result) {
				// Broadcasts are filtered only by the device's AP SSID, so the SN comparison picks
				// the configured unit out of the devices reported in this round.
				for (DataDevice found : (ArrayList<DataDevice>) result.getSerializable("result_list")) {
					if (found.getSN().equals(mDevice.getSN())) {
						// Unregister before reporting so that no later round can run this match
						// again.
						BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
						mDevice.getDeviceEntity().setDevice_id(found.getDecDeviceId());
						mDevice.setIP(found.getIP());
						mDevice.setPort(found.getPort());
						mDevice.setIdentificationType(found.getIdentificationType());
						mDevice.setIdentificationTimeOut(found.getIdentificationTimeOut());
						isFinished = true;
						next(null);
						return;
					}
				}
				// A round without a match is ignored until the ten rounds requested in takeStep
				// run out; only then does the search fail with 4039.
				if (result.getInt("remainTimes") <= 0) {
					BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
					callOnFailure(new MSmartError(4039));
				}
			}

			@Override
			public void onError(MSmartError error) {
				BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
				callOnFailure(error);
			}
		};
	}

	private ConfigureDeviceManager mConfigureDeviceManager;

	@Override
	public void startConfigure(final String deviceSSID, final String routerSSID, final String routerPassword,String capabilities,
							   String deviceId, final RequestCallback<Bundle> callBack) {
		Util.notNull(callBack, "startConfigure callBack");
		// Capabilities may be null here; only the two SSIDs and the password are required,
		// otherwise 4038 is reported before any field is set.
		if (routerPassword == null || deviceSSID == null || routerSSID == null) {
			Util.callOnFailure(callBack, 4038);
			return;
		}
		mDeviceSSID = deviceSSID;
		mRouterSSID = routerSSID;
		mRouterPassword = routerPassword;
		mCapabilities = capabilities;
		mCallBack = callBack;
		isFinished = false;
		isCancelled = false;
		mStep = AddJDDeviceStep.CONNECT_DEVICE_AP;
		takeStep();
	}

	private void takeStep() {
		switch (mStep) {
			case CONNECT_DEVICE_AP:
				// Joins the device AP with a fixed password literal and empty capabilities; on
				// success wifiCallback moves to CONFIGURE_DEVICE.
				WifiConnectivityManager.getInstance().connect(mDeviceSSID, "12345678", "", true, wifiCallback());
				break;
			case CONFIGURE_DEVICE:
				// ConfigureDeviceManager reports after each of its steps. Intermediate reports are
				// ignored here, and only the final one, with isFinished set and the device
				// attached, advances this flow.
				mConfigureDeviceManager.startConfigure(mDeviceSSID, mRouterSSID, mRouterPassword, mCapabilities, "",
						new RequestCallback<Bundle>() {
							@Override
							public void onComplete(Bundle result) {
								if (result.getBoolean("isFinished")) {
									mDevice = (DataDevice) result.getSerializable("device");
									next(AddJDDeviceStep.CONNECT_ROUTER_AP);
								}
							}

							@Override
							public void onError(MSmartError error) {
								callOnFailure(error);
							}
						});
				break;
			case CONNECT_ROUTER_AP:
				WifiConnectivityManager.getInstance().connect(mRouterSSID, mRouterPassword, mCapabilities, false, wifiCallback());
				break;
			case FIND_DEVICE_IN_ROUTER:
				BroadcastFilter filter = new BroadcastFilter();
				filter.addRules("SSID", mDeviceSSID);
				// Asks for ten periodic broadcast rounds; mFindDeviceInRouterCallBack is called
				// each round with the devices seen and the rounds remaining.
				BroadcastManager.getInstance().registerListenerByPeriod(10, mFindDeviceInRouterCallBack, filter);
				break;
			default:
				break;
		}
	}

	private RequestCallback<Bundle> wifiCallback() {
		return new RequestCallback<Bundle>() {
			@Override
			public void onComplete(Bundle result) {
				// One callback serves both joins: after the device AP the next step is
				// CONFIGURE_DEVICE, after the router it is FIND_DEVICE_IN_ROUTER.
				next(mStep == AddJDDeviceStep.CONNECT_DEVICE_AP ? AddJDDeviceStep.CONFIGURE_DEVICE
						: AddJDDeviceStep.FIND_DEVICE_IN_ROUTER);
			}

			@Override
			public void onError(MSmartError error) {
				callOnFailure(error);
			}
		};
	}

	/**
	 * 报告刚完成的一步，再走 step（最后一步之后为 null）
	 */
	private void next(AddJDDeviceStep step) {
		if (isCancelled) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("totalStep", mTotalStep);
		// Reports the step just completed, because mStep changes only after the callback returns;
		// for example, finishing the first step reports currentStep 1.
		bundle.putInt("currentStep", mStep.ordinal() + 1);
		bundle.putString("currentStepDescription", mStep.toString());
		bundle.putBoolean("isFinished", isFinished);
		// On the final report, reset runs before onComplete, so the broadcast listener and
		// ConfigureDeviceManager are stopped before the caller hears of success.
		RequestCallback<Bundle> callBack = mCallBack;
		if (isFinished) {
			bundle.putSerializable("device", mDevice);
			reset(null);
		}
		callBack.onComplete(bundle);
		if (step != null) {
			mStep = step;
			takeStep();
		}
	}

	private void callOnFailure(MSmartError error) {
		if (isCancelled) {
			return;
		}
		LogUtils.e(TAG, "configure jd device failed at " + mStep + " : " + error.toString());
		RequestCallback<Bundle> callBack = mCallBack;
		// Stops the listener and the nested manager before the caller is told of the failure.
		reset(null);
		Util.callOnFailure(callBack, error);
	}

	/**
	 * Stops the router search and the nested ConfigureDeviceManager, which also resets TcpManager.
	 * A Wi-Fi join already under way is not cancelled, but its callback ends in next or
	 * callOnFailure and is dropped there.
	 */
	@Override
	public void reset(RequestCallback<Void> callBack) {
		isCancelled = true;
		mConfigureDeviceManager.reset(null);
		BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
		Util.callOnSuccess(callBack, null);
	}
}
