/*
 * getDeviceSubType checks the SSID, stores the caller and starts at FIND_DEVICE_IN_ROUTER.
 * takeStep then either registers mFindDeviceCallBack for ten broadcast rounds or, once a device is
 * stored, sends it the A0 query through TcpManager. Both steps share mRetryCount through retry,
 * which reruns mStep, and every path out of the search unregisters the listener first.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;

/**
 * 获取设备的子类型：在路由器中按SSID找到设备，再以A0查询（0x20）读出子类型，结果 Bundle 的 "deviceSubType"。
 * 每步可重试3次；A0无应答（4032）时子类型取 0。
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
		mFindDeviceCallBack = new RequestCallback<Bundle>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Bundle result) {
				ArrayList<DataDevice> devices = (ArrayList<DataDevice>) result.getSerializable("result_list");
				if (devices == null || devices.isEmpty()) {
					// A round with no device is ignored until remainTimes reaches zero, so one
					// search attempt waits out all ten rounds before retry registers it again.
					if (result.getInt("remainTimes") <= 0) {
						BroadcastManager.getInstance().unregisterListener(mFindDeviceCallBack);
						retry(new MSmartError(4039));
					}
					return;
				}
				// Unregistering before takeStep keeps later rounds from sending duplicate A0
				// queries.
				BroadcastManager.getInstance().unregisterListener(mFindDeviceCallBack);
				mDevice = devices.get(0);
				// Zeroed so that the A0 query gets its own three retries, however many searches
				// were needed.
				mRetryCount = 0;
				mStep = GetDeviceSubTypeStep.GET_AO_INFORMATION;
				takeStep();
			}

			@Override
			public void onError(MSmartError error) {
				BroadcastManager.getInstance().unregisterListener(mFindDeviceCallBack);
				retry(error);
			}
		};
	}

	public void getDeviceSubType(final String deviceSSID, final RequestCallback<Bundle> callBack)
	{
		Util.notNull(callBack, "getDeviceSubType callBack");
		if (!Util.isMideaDevice(deviceSSID)) {
			Util.callOnFailure(callBack, 4001);
			return;
		}
		mDeviceSSID = deviceSSID;
		mCallBack = callBack;
		mRetryCount = 0;
		mStep = GetDeviceSubTypeStep.FIND_DEVICE_IN_ROUTER;
		takeStep();
	}

	private void takeStep() {
		if (mStep == GetDeviceSubTypeStep.FIND_DEVICE_IN_ROUTER) {
			BroadcastFilter filter = new BroadcastFilter();
			filter.addRules("SSID", mDeviceSSID);
			BroadcastManager.getInstance().registerListenerByPeriod(10, mFindDeviceCallBack, filter);
			return;
		}
		// The request header carries the type, ID, protocol version and subtype that the broadcast
		// reported.
		DataMessageAppliances message = new DataMessageAppliances(mDevice.getType(), mDevice.getHexDeviceId(),
				mDevice.getProtocolVersion(), mDevice.getSubType(), (short) 32);
		message.mDataBody = new DataBodyDevGetInformationRequest();
		TcpManager.getInstance().send(mDevice.getIP(), mDevice.getPort(), 5000, message, new RequestCallback<Bundle>() {
			@Override
			public void onComplete(Bundle result) {
				DataMessageAppliances response = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
				// A reply whose body is not an information response is retried with 4032, the same
				// code a timeout gives.
				if (response.mDataBody instanceof DataBodyDevGetInformationResponse) {
					finish(((DataBodyDevGetInformationResponse) response.mDataBody).mDeviceSubType);
				} else {
					retry(new MSmartError(4032));
				}
			}

			@Override
			public void onError(MSmartError error) {
				if (error.getErrorCode() == 4032) {   // A0无回复时使用默认值
					finish((short) 0);
				} else {
					retry(error);
				}
			}
		});
	}

	/**
	 * Nothing is left registered at this point, since the search listener was removed before the
	 * query; mCallBack stays set afterwards.
	 */
	private void finish(short subType) {
		LogUtils.i(TAG, "get device sub type success : " + subType);
		Bundle bundle = new Bundle();
		bundle.putShort("deviceSubType", subType);
		bundle.putSerializable("device", mDevice);
		mCallBack.onComplete(bundle);
	}

	/**
	 * One attempt plus three retries: with mRetryCount at 0, failures raise it to 1, 2 and 3, and
	 * the fourth failure is reported with its own error.
	 */
	private void retry(MSmartError error) {
		if (mRetryCount >= 3) {
			LogUtils.e(TAG, "get device sub type failed : " + error.toString());
			Util.callOnFailure(mCallBack, error);
			return;
		}
		mRetryCount++;
		takeStep();
	}
}
