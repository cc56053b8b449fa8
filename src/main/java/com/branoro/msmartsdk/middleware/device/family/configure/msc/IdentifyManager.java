/*
 * startIdentify clears any earlier run with reset, then takeStep dispatches on mStep: a ten-round
 * broadcast search by SN, then 0x6A requests sent through TcpManager to the device found. Replies
 * move the flow on through next, which reports the finished step, while polling and the overall
 * timeout run as Runnables on a main-looper Handler. mCallBack doubles as the running flag: reset
 * nulls it, and TCP replies and retries are dropped once it is null. The channel and receiver
 * callbacks only log or return 0.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.datas.DataBodyNetIdentifyRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetIdentifyResponse;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.socket.DeviceChannel;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.common.net.socket.OnChannelTcpListener;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;

/**
 * 设备识别
 * 在路由器中按SN找到家电，请求开始鉴权（0x6A），再每 DEFAULT_BROADCAST_INTERVAL 获取鉴权结果，
 * 直到家电应答已鉴权（Bundle 的 "device"），或开始鉴权后 identificationTimeout 分钟（4071）。
 * 家电对开始鉴权即应答已鉴权时（SDK鉴权）直接结束。每步可重试3次。
 */
public class IdentifyManager implements IIdentifyManager, OnChannelTcpListener, IReceiver
{
	/**
	 * Used as the postDelayed delay between result requests, so polling runs every 2000 ms.
	 */
	private static final int DEFAULT_BROADCAST_INTERVAL = 2000;
	private static final String TIMEOUT_ACTION_DEVICE_IDENTIFICATION = "time_action_device_identification";
	private static final String TIMEOUT_ACTION_CREATE_CHANNEL_IDENTIFY = "time_action_create_channel_identify";

	private static String TAG = IdentifyManager.class.getSimpleName();

	private int mTotalStep;

	private IdentifyStep mStep;
	/**
	 * Minutes; converted to milliseconds only when the start request is answered.
	 */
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

	/**
	 * A main-looper handler, so both Runnables below run on the UI thread; reset removes both.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	// 鉴权超时
	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Fires only if no success reply arrives in time; the reset inside callOnFailure also
			// cancels any pending poll.
			callOnFailure(new MSmartError(4071));
		}
	};

	// 再次获取鉴权结果
	private Runnable mGetResultRunnable = new Runnable() {
		@Override
		public void run() {
			// mStep is GET_IDENTIFICATION_RESULT by then, so takeStep falls to the default branch
			// and asks for the result again.
			takeStep();
		}
	};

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

		mBroadManagerCallback = new RequestCallback<Bundle>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Bundle result) {
				ArrayList<DataDevice> devices = (ArrayList<DataDevice>) result.getSerializable("result_list");
				if (devices != null && !devices.isEmpty()) {
					BroadcastManager.getInstance().unregisterListener(mBroadManagerCallback);
					mDevice = devices.get(0);
					// The start request gets its own retries, independent of how many searches it
					// took.
					mRetryCount = 0;
					next(IdentifyStep.START_IDENTIFICATION);
				} else if (result.getInt("remainTimes") <= 0) {
					BroadcastManager.getInstance().unregisterListener(mBroadManagerCallback);
					retry(new MSmartError(4039));
				}
			}

			@Override
			public void onError(MSmartError error) {
				BroadcastManager.getInstance().unregisterListener(mBroadManagerCallback);
				retry(error);
			}
		};
	}

	@Override
	public void startIdentify(final String SN, final int identificationTimeout, final RequestCallback<Bundle> callBack)
	{

		Util.notNull(callBack, "startIdentify callBack");
		if (TextUtils.isEmpty(SN)) {
			Util.callOnFailure(callBack, 1002);
			return;
		}
		// Clears a previous run's listener and pending Runnables; that run's callback is dropped
		// without notice.
		reset(null);
		mSN = SN;
		mIdentificationTimeout = identificationTimeout;
		mCallBack = callBack;
		mRetryCount = 0;
		isFinished = false;
		isIdentifySuccess = false;
		mStep = IdentifyStep.FIND_DEVICE_IN_ROUTER;
		takeStep();
	}

	private void takeStep() {
		switch (mStep) {
			case FIND_DEVICE_IN_ROUTER:
				BroadcastFilter filter = new BroadcastFilter();
				// Matches on SN, so the device is found by serial rather than by AP name.
				filter.addRules(BroadcastFilter.RULE_SN, mSN);
				BroadcastManager.getInstance().registerListenerByPeriod(10, mBroadManagerCallback, filter);
				break;
			case START_IDENTIFICATION:
				send(DataBodyNetIdentifyRequest.ACTION_START);
				break;
			default:
				send(DataBodyNetIdentifyRequest.ACTION_GET_RESULT);
				break;
		}
	}

	/**
	 * 发送鉴权请求；已鉴权则结束，开始鉴权后进入获取结果（第2步完成，开始计时），否则稍后再获取
	 */
	private void send(byte action) {
		DataBodyNetIdentifyRequest body = new DataBodyNetIdentifyRequest();
		body.action = action;
		DataMessageAppliances message = new DataMessageAppliances(mDevice.getType(), mDevice.getHexDeviceId(),
				mDevice.getProtocolVersion(), mDevice.getSubType(), (short) 0x6A);
		message.mDataBody = body;
		TcpManager.getInstance().send(mDevice.getIP(), mDevice.getPort(), 5000, message, new RequestCallback<Bundle>() {
			@Override
			public void onComplete(Bundle result) {
				// A reply arriving after success, failure or timeout is ignored.
				if (mCallBack == null) {
					return;
				}
				DataMessageAppliances response = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
				if (!(response.mDataBody instanceof DataBodyNetIdentifyResponse)) {
					retry(new MSmartError(4086));
					return;
				}
				// Any valid reply clears the retry count, so polling continues until success or
				// the timeout rather than stopping after three not-yet replies.
				mRetryCount = 0;
				// Result 0 ends the run from either request step, so a device that answers the
				// start request this way skips polling entirely.
				if (((DataBodyNetIdentifyResponse) response.mDataBody).result == 0) {
					isIdentifySuccess = true;
					isFinished = true;
					next(null);
				} else if (mStep == IdentifyStep.START_IDENTIFICATION) {
					// Started once, when the start request is acknowledged; for example,
					// identificationTimeout 3 gives 3 * 60 * 1000 = 180000 ms.
					mHandler.postDelayed(mTimeoutRunnable, mIdentificationTimeout * 60 * 1000L);
					next(IdentifyStep.GET_IDENTIFICATION_RESULT);
				} else {
					// mStep is unchanged, so the Runnable sends the result request again.
					mHandler.postDelayed(mGetResultRunnable, DEFAULT_BROADCAST_INTERVAL);
				}
			}

			@Override
			public void onError(MSmartError error) {
				retry(error);
			}
		});
	}

	/**
	 * 报告刚完成的一步，再走 step（最后一步之后为 null）
	 */
	private void next(IdentifyStep step) {
		// currentStep is the finished step's ordinal plus one, read before mStep changes; the
		// final report uses the step whose reply was 0 and carries the device.
		Bundle bundle = new Bundle();
		bundle.putInt("totalStep", mTotalStep);
		bundle.putInt("currentStep", mStep.ordinal() + 1);
		bundle.putString("currentStepDescription", mStep.toString());
		bundle.putBoolean("isFinished", isFinished);
		RequestCallback<Bundle> callBack = mCallBack;
		if (isFinished) {
			LogUtils.i(TAG, "identify success : " + mSN);
			bundle.putSerializable("device", mDevice);
			// Runs before the callback so that the timeout and poll Runnables are gone when the
			// caller hears of success.
			reset(null);
		}
		callBack.onComplete(bundle);
		if (step != null) {
			mStep = step;
			takeStep();
		}
	}

	private void retry(MSmartError error) {
		if (mCallBack == null) {
			return;
		}
		// A shared counter gives one attempt and three retries per step; the fourth failure
		// reports the last error.
		if (mRetryCount >= 3) {
			callOnFailure(error);
			return;
		}
		mRetryCount++;
		takeStep();
	}

	private void callOnFailure(MSmartError error) {
		LogUtils.e(TAG, "identify failed at " + mStep + " : " + error.toString());
		RequestCallback<Bundle> callBack = mCallBack;
		reset(null);
		Util.callOnFailure(callBack, error);
	}

	@Override
	public void reset(RequestCallback<Void> callBack)
	{

		// Nulling mCallBack is what makes in-flight TCP replies and retries drop out; requests
		// already sent are not cancelled here.
		mCallBack = null;
		BroadcastManager.getInstance().unregisterListener(mBroadManagerCallback);
		mHandler.removeCallbacks(mTimeoutRunnable);
		mHandler.removeCallbacks(mGetResultRunnable);
		Util.callOnSuccess(callBack, null);
	}

	@Override
	public int onReceive(byte[] input)
	{

		// Ignores the bytes and always returns 0.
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
