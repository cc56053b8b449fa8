/*
 * takeStep dispatches on mStep. The first step asks BroadcastManager once for the device behind
 * mDeviceSSID, and the rest send TCP messages through send to the IP and port that broadcast
 * reported. Each success goes through callOnSuccess, which reports the step and zeroes mRetryCount
 * before mStep advances, and failures go through retry, which reruns mStep. mDevice is shared
 * state: the broadcast result replaces it, and the written ID, subtype and protocol version are
 * stored back so that later messages are built from them.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.datas.DataBodyAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.utils.WifiSecurityType;
import com.branoro.msmartsdk.middleware.device.IAddNewDevice;

import java.util.ArrayList;

/**
 * 手机已连在家电AP上时配置家电（Android 6 及以上）：按 ConfigureDeviceStep 依次获取基本信息、写入设备ID、
 * 获取A0信息、写Wifi配置、AP切换到STA。每步可重试3次；完成后由调用方在路由器中添加该家电。
 */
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
	/**
	 * A placeholder until GET_BASE_INFORMATION stores the first broadcast result.
	 */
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
	// 写入设备ID的重试次数
	private int mWriteDeviceIdRetryCount;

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

		mGetBaseInfoCallBack = new RequestCallback<Bundle>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Bundle result) {
				ArrayList<DataDevice> scanResults = (ArrayList<DataDevice>) result.getSerializable("result_list");
				// The lookup is one-shot, so the listener is removed whether or not a device came
				// back; a retry registers it again.
				BroadcastManager.getInstance().unregisterListener(mGetBaseInfoCallBack);
				if (scanResults != null && scanResults.size() > 0) {
					mDevice = scanResults.get(0);
					callOnSuccess();
					mStep = ConfigureDeviceStep.WRITE_DEVICE_ID;
					takeStep();
				} else {
					// No device for this SSID counts as a failed attempt with 4033.
					retry(new MSmartError(4033));
				}
			}

			@Override
			public void onError(MSmartError e) {
				BroadcastManager.getInstance().unregisterListener(mGetBaseInfoCallBack);
				LogUtils.e(TAG, "get base information failed : " + e.toString());
				retry(e);
			}
		};
	}


	@Override
	public void startConfigure(final String deviceSSID, final String routerSSID, final String routerPassword,String capabilities,
							   String deviceId, final RequestCallback<Bundle> callBack) {
		Util.notNull(callBack, "startConfigure callBack");
		if (routerPassword == null || deviceSSID == null || routerSSID == null) {
			LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(4038));
			Util.callOnFailure(callBack, 4038);
			return;
		}
		mDeviceSSID = deviceSSID;
		mRouterSSID = routerSSID;
		mRouterPassword = routerPassword;
		mCapabilities = capabilities;
		mCallBack = callBack;
		// Both counters start at zero for each run; mWriteDeviceIdRetryCount survives the
		// base-info reruns that a failed ID write triggers.
		mRetryCount = 0;
		mWriteDeviceIdRetryCount = 0;
		isFinished = false;
		isCancelled = false;
		mStep = ConfigureDeviceStep.GET_BASE_INFORMATION;
		takeStep();
	}

	private void takeStep() {
		switch (mStep) {
			case GET_BASE_INFORMATION:
				BroadcastFilter filter = new BroadcastFilter();
				filter.addRules("SSID", mDeviceSSID);
				BroadcastManager.getInstance().findDeviceImmediately(mGetBaseInfoCallBack, filter);
				break;
			case WRITE_DEVICE_ID:
				// An ID is written only when the device still reports the ID that Util.getDeviceId
				// gives for a null SSID and SN. The message is addressed to that ID and carries a
				// new ID derived from the device's SSID and SN.
				if (mDevice.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
					DataBodyNetAssignDevIDRequest body = new DataBodyNetAssignDevIDRequest();
					body.mDeviceID = Util.getDeviceId(mDevice.getSSID(), mDevice.getSN());
					body.mDeviceSN = mDevice.getSN();
					send(message(Util.getDeviceId(null, null), (short) 67, body), ConfigureDeviceStep.GET_AO_INFORMATION, 4034);
				} else {
					// A device that already has another ID skips the write but still reports step
					// 2 as done.
					callOnSuccess();
					mStep = ConfigureDeviceStep.GET_AO_INFORMATION;
					takeStep();
				}
				break;
			case GET_AO_INFORMATION:
				// timeoutCode is 0 because a timeout here is not retried: onError in send fills in
				// subtype and protocol version 0 and moves on.
				send(message(mDevice.getHexDeviceId(), (short) 32, new DataBodyDevGetInformationRequest()),
						ConfigureDeviceStep.WRITE_WIFI_CONFIGURE, 0);
				break;
			case WRITE_WIFI_CONFIGURE:
				DataBodyNetConfigWifiRequest wifi = new DataBodyNetConfigWifiRequest();
				// encryptMode is the ordinal of the security type parsed from the router
				// capabilities; both lengths are byte counts in the platform default charset, cast
				// to byte.
				wifi.encryptMode = (byte) WifiSecurityType.getScanResultSecurity(mCapabilities).ordinal();
				wifi.ssidLenght = (byte) mRouterSSID.getBytes().length;
				wifi.ssidContent = mRouterSSID;
				wifi.passwordLenght = (byte) mRouterPassword.getBytes().length;
				wifi.passwordContent = mRouterPassword;
				send(message(mDevice.getHexDeviceId(), (short) 104, wifi), ConfigureDeviceStep.SWIFT_AP_TO_STA, 4035);
				break;
			case SWIFT_AP_TO_STA:
				DataBodyNetSwitchWifiModeRequest mode = new DataBodyNetSwitchWifiModeRequest();
				mode.mode = 2;
				// next is null because this is the last step; send marks the run finished when the
				// reply echoes mode 2.
				send(message(mDevice.getHexDeviceId(), (short) 129, mode), null, 4037);
				break;
			default:
				break;
		}
	}

	/**
	 * 发送本步的TCP消息；应答正确则进入 next（null 为最后一步），超时（4032）以 timeoutCode 重试，
	 * A0 无应答时子类型和协议版本取 0
	 */
	private void send(DataMessageAppliances message, final ConfigureDeviceStep next, final int timeoutCode) {
		TcpManager.getInstance().send(mDevice.getIP(), mDevice.getPort(), 5000, message, new RequestCallback<Bundle>() {
			@Override
			public void onComplete(Bundle result) {
				DataMessageAppliances response = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
				if (mStep == ConfigureDeviceStep.WRITE_DEVICE_ID) {
					// Stored so that every later message is addressed to the newly assigned ID.
					mDevice.setDeviceId(response.mDeviceID);
				} else if (mStep == ConfigureDeviceStep.GET_AO_INFORMATION) {
					if (!(response.mDataBody instanceof DataBodyDevGetInformationResponse)) {
						retry(new MSmartError(4032));
						return;
					}
					mDevice.setSubType(((DataBodyDevGetInformationResponse) response.mDataBody).mDeviceSubType);
					// message() builds the later requests from these fields, so the Wi-Fi and mode
					// messages carry the values read here.
					mDevice.setProtocolVersion(response.mDeviceProtocol);
				} else if (mStep == ConfigureDeviceStep.WRITE_WIFI_CONFIGURE
						&& ((DataBodyNetConfigWifiResponse) response.mDataBody).result != 0) {
					// A non-zero result is reported at once with 4036, without retrying.
					callOnFailure(new MSmartError(4036));
					return;
				} else if (mStep == ConfigureDeviceStep.SWIFT_AP_TO_STA) {
					if (((DataBodyNetSwitchWifiModeResponse) response.mDataBody).mode != 2) {
						callOnFailure(new MSmartError(4037));
						return;
					}
					// 该指令回复后不会断网，主动让tcp断开连接
					TcpManager.getInstance().reset(null);
					// isFinished makes callOnSuccess attach the device and reset this manager
					// before reporting.
					isFinished = true;
				}
				callOnSuccess();
				if (next != null) {
					mStep = next;
					takeStep();
				}
			}

			@Override
			public void onError(MSmartError e) {
				LogUtils.e(TAG, mStep.name() + " failed : " + e.toString());
				if (e.getErrorCode() == 4032 && mStep == ConfigureDeviceStep.GET_AO_INFORMATION) {
					// A timeout on the A0 query is not fatal: subtype and protocol version become
					// 0 and the flow continues to the Wi-Fi step.
					mDevice.setSubType((short) 0);
					mDevice.setProtocolVersion((byte) 0);
					callOnSuccess();
					mStep = next;
					takeStep();
				} else if (mStep == ConfigureDeviceStep.WRITE_DEVICE_ID) {
					// A failed ID write starts over at GET_BASE_INFORMATION, whose success zeroes
					// mRetryCount again. After three such reruns mRetryCount is forced to 3, so
					// the fourth failed write is reported at once, with a timeout mapped to 4034.
					mStep = ConfigureDeviceStep.GET_BASE_INFORMATION;
					if (mWriteDeviceIdRetryCount >= 3) {
						mRetryCount = 3;
					} else {
						mWriteDeviceIdRetryCount++;
					}
					retry(e.getErrorCode() == 4032 ? new MSmartError(timeoutCode) : e);
				} else {
					// Other steps retry with their own error; a timeout becomes the step's code,
					// for example 4035 for the Wi-Fi write.
					retry(e.getErrorCode() == 4032 && timeoutCode != 0 ? new MSmartError(timeoutCode) : e);
				}
			}
		});
	}

	/**
	 * The header takes type, protocol version and subtype from mDevice; the ID is passed in
	 * because the ID write must address the default ID rather than the device's own.
	 */
	private DataMessageAppliances message(String hexDeviceId, short messageType, DataBodyAppliances body) {
		DataMessageAppliances message = new DataMessageAppliances(mDevice.getType(), hexDeviceId,
				mDevice.getProtocolVersion(), mDevice.getSubType(), messageType);
		message.mDataBody = body;
		return message;
	}

	/**
	 * Zeroing mRetryCount gives every step its own retries. On the last step reset runs before the
	 * report and nulls mCallBack, which is why the callback is captured first and then checked for
	 * null.
	 */
	private void callOnSuccess() {
		mRetryCount = 0;
		Bundle bundle = new Bundle();
		bundle.putInt("totalStep", mTotalStep);
		bundle.putInt("currentStep", mStep.ordinal() + 1);
		bundle.putString("currentStepDescription", mStep.toString());
		bundle.putBoolean("isFinished", isFinished);
		if (isFinished) {
			bundle.putSerializable("device", mDevice);
		}
		RequestCallback<Bundle> callBack = mCallBack;
		if (isFinished) {
			reset(null);
		}
		if (callBack != null) {
			callBack.onComplete(bundle);
		}
	}

	/**
	 * Unlike retry, this does not check isCancelled; reset runs before the caller is told.
	 */
	private void callOnFailure(MSmartError error) {
		RequestCallback<Bundle> callBack = mCallBack;
		reset(null);
		Util.callOnFailure(callBack, error);
	}

	/**
	 * 重试 mStep：每步一次尝试加3次重试，之后整体失败
	 */
	private void retry(MSmartError e) {
		// A base-info lookup or TCP reply that lands after reset is dropped here.
		if (isCancelled) {
			return;
		}
		if (mRetryCount >= 3) {
			callOnFailure(e);
			return;
		}
		mRetryCount++;
		LogUtils.i(TAG, "retry :" + mStep + "  times:" + mRetryCount);
		takeStep();
	}

	@Override
	public void reset(RequestCallback<Void> callBack) {
		// isCancelled stops pending retries; mDevice is left as it is.
		isCancelled = true;
		BroadcastManager.getInstance().unregisterListener(mGetBaseInfoCallBack);
		TcpManager.getInstance().reset(null);
		mCallBack = null;
		Util.callOnSuccess(callBack, null);
	}
}
