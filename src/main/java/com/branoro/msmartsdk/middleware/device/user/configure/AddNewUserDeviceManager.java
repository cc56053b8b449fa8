/*
 * Adds a new appliance to the logged-in user's account as a step-by-step state machine. The phone
 * enables Wi-Fi and joins the router to learn its security type, then joins the device's own
 * access point. It finds the device by broadcast, writes an ID if the device still has the default
 * one, reads its info, and sends the router credentials. It then switches the device to station
 * mode, rejoins the router and finds the device on the LAN by SN. Last, it waits on EventBus for
 * channel creation, guarded by a 12-second alarm, and stores the device in the user database. Each
 * callback sets mStep and calls takeStep; retry reruns the current mStep, callOnSuccess reports
 * progress, and reset tears the run down and rejoins the router.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.event.CreateDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelSuccessEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.utils.WifiSecurityType;
import com.branoro.msmartsdk.middleware.device.AddNewDeviceStep;
import com.branoro.msmartsdk.middleware.device.IAddNewDevice;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.Calendar;

public class AddNewUserDeviceManager implements IAddNewDevice {

	private static final String TAG = "AddNewUserDeviceManager";

	/**
	 * The fields below hold one run's state; startConfigure fills them, every step callback reads
	 * and changes them, and cleanInfo clears most of them after reset.
	 */
	private String mDeviceSSID;
	private String mRouterSSID;
	private String mRouterPassword;
	/**
	 * Starts as the caller's value but is replaced by the security capabilities the router
	 * connection reports, and that value feeds the Wi-Fi configure message and the reconnect in
	 * reset.
	 */
	private String mCapabilities;
	/**
	 * Shared by all steps: retry raises it and callOnSuccess sets it back to 0, so each step gets
	 * its own three retries.
	 */
	private int mRetryCount;
	/**
	 * Set to 0 only in startConfigure and never lowered by callOnSuccess, so it bounds the
	 * write-ID loop that passes back through GET_BASE_INFORMATION.
	 */
	private int mWriteDeviceIdRetryCount;
	private AddNewDeviceStep mStep;
	/**
	 * True only while a channel-creation request is out, so CreateDeviceChannelEvent posts at
	 * other times are ignored.
	 */
	private boolean isPostOnlineEvent;
	private boolean isFinished;
	private RequestCallback<Bundle> mCallBack;
	private DataDevice mDevice;
	/**
	 * Set by reset so that callbacks arriving after a teardown do not start retries.
	 */
	private boolean isCancelled;
	/**
	 * Used both as the alarm intent action and as the receiver's filter action, so the alarm set
	 * in createChannel is delivered to receiver.
	 */
	private final String TIMEOUT_ACTION_CREATE_CHANNEL_NEW = "time_action_create_channel_user_new";

	/**
	 * Both discovery callbacks are built once in initialize so the same instances can later be
	 * passed to unregisterListener.
	 */
	private RequestCallback<Bundle> mGetBaseInfoCallBack;
	private RequestCallback<Bundle> mFindDeviceInRouterCallBack;

	/**
	 * 设备总共有多少个步骤
	 */
	private int mTotalStep = AddNewDeviceStep.values().length;

	
	/**
	 * Handles the channel-creation alarm: when it fires before a CreateDeviceChannelEvent arrives,
	 * the step is treated as timed out.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (TIMEOUT_ACTION_CREATE_CHANNEL_NEW.equals(action)) {
				LogUtils.d(TAG, "receive create channel timeout : " + action);
				// The timeout reruns CHANNEL_IS_CREATE through retry, so it counts against the
				// three retries and then fails with error 4078.
				mStep = AddNewDeviceStep.CHANNEL_IS_CREATE;
				retry(new MSmartError(4078));
			}
		}
	};
	
	public AddNewUserDeviceManager() {
		initialize();
	}
	
	private void initialize() {
		
		mGetBaseInfoCallBack = new RequestCallback<Bundle>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Bundle result) {

				// Takes the first scanned device that matched the SSID filter as the device being
				// configured.
				ArrayList<DataDevice> scanResults = (ArrayList<DataDevice>) result
						.getSerializable("result_list");
				if (scanResults.size() > 0) {
					mDevice = scanResults.get(0);
					// The listener is removed before moving on so a later scan result cannot start
					// the write step a second time.
					BroadcastManager.getInstance().unregisterListener(mGetBaseInfoCallBack);
					LogUtils.d(TAG, "getBaseInformation success");
					callOnSuccess();
					mStep = AddNewDeviceStep.WRITE_DEVICE_ID;
					takeStep();
				} else {
					// An empty scan result reruns discovery with error 4033 instead of failing at
					// once.
					mStep = AddNewDeviceStep.GET_BASE_INFORMATION;
					retry(new MSmartError(4033));
				}
			}

			@Override
			public void onError(MSmartError e) {
				BroadcastManager.getInstance().unregisterListener(mGetBaseInfoCallBack);
				LogUtils.e(TAG, "get base information failed : " + e.toString());
				mStep = AddNewDeviceStep.GET_BASE_INFORMATION;
				retry(e);
			}
		};
		
		mFindDeviceInRouterCallBack = new RequestCallback<Bundle>() {
			
			@Override
			public void onComplete(Bundle result) {
				
				@SuppressWarnings("unchecked")
				ArrayList<DataDevice> scanResults = (ArrayList<DataDevice>) result
						.getSerializable("result_list");
				
				int remainTimes = result.getInt("remainTimes");
				
				// The period listener reports once per round with a falling remainTimes. A round
				// with no matching SN leaves the listener registered for the next round. When the
				// round with remainTimes 0 has no match either, it counts as a timeout.
				for (DataDevice result2 : scanResults) {
					if (result2.getSN().equals(mDevice.getSN())) {
						BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
						// Copies the ID, IP and port the device has on the router network into
						// mDevice, since the later channel creation works from the router-side
						// address, not the one seen on the device's access point.
						mDevice.getDeviceEntity().setDevice_id(result2.getDecDeviceId());
						mDevice.setIP(result2.getIP());
						mDevice.setPort(result2.getPort());
						LogUtils.d(TAG, "find device in router success");
						callOnSuccess();
						mStep = AddNewDeviceStep.CHANNEL_IS_CREATE;
						takeStep();
						return;
					}
				}
				if (remainTimes <= 0) {
					LogUtils.d(TAG, "find device in router 广播扫描超时");
					BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
					mStep = AddNewDeviceStep.FIND_DEVICE_IN_ROUTER;
					retry(new MSmartError(4039));
				}
			}
			
			@Override
			public void onError(MSmartError e) {
				BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
				LogUtils.e(TAG, "find device in router failed : " + e.toString());
				mStep = AddNewDeviceStep.FIND_DEVICE_IN_ROUTER;
				retry(e);
			}
		};
		
	}

	@Override
	public void startConfigure(String deviceSSID,
			String routerSSID, String routerPassword, String capabilities, String deviceId,
			RequestCallback<Bundle> callBack) {

		// The callback is checked before the other arguments because every failure, including the
		// null-argument case just below, is reported through it.
		Util.notNull(callBack, "startConfigure callBack");

		// Capabilities may be null; only the two SSIDs and the password are required.
		if (routerPassword == null || deviceSSID == null || routerSSID == null) {
			LogUtils.e(TAG, "start configure failed : "
					+ Code.getCodeMessage(4038));
			Util.callOnFailure(callBack, 4038);
			return;
		}
		
		// The guard avoids a second EventBus registration when a new run starts before an earlier
		// one has reset.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		// 注册定时器广播监听
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TIMEOUT_ACTION_CREATE_CHANNEL_NEW);
		// The timeout receiver is registered per run; cancelAlarmTime and reset unregister it, and
		// the RemoveDeviceChannelSuccessEvent handler registers it again.
		MSmartSDK.getInstance().getAppContext().registerReceiver(receiver, intentFilter);

		mDeviceSSID = deviceSSID;
		mRouterSSID = routerSSID;
		mRouterPassword = routerPassword;
		mCapabilities = capabilities;
		mCallBack = callBack;
		mWriteDeviceIdRetryCount = 0;
		mStep = AddNewDeviceStep.ENABLE_WIFI;
		isFinished = false;
		isPostOnlineEvent = false;

		// Starts the chain; from here on each step's callback chooses the next step.
		takeStep();
	}

	/**
	 * Runs the action for the current mStep. Step callbacks set mStep before calling it, while
	 * retry calls it with mStep unchanged, so the same step runs again.
	 */
	private void takeStep() {

		switch (mStep) {
		case ENABLE_WIFI:
			enableWifi();
			break;
		case FIND_ROUTER_AP:
			findRouterAP();
			break;
		case CONNECT_MIDEA_AP:
			connectMideaAP();
			break;
		case GET_BASE_INFORMATION:
			getBaseInformation();
			break;
		case WRITE_DEVICE_ID:
			// The SST status for the device's SN is set to 0 before the ID write on the device's
			// access point, and to 1 before rejoining the router.
			setSstTcpStatus(0);
			writeDeviceID();
			break;
		case GET_AO_INFORMATION:
			getA0Information();
			break;
		case WRITE_WIFI_CONFIGURE:
			writeWifiConfigure();
			break;
		case SWIFT_AP_TO_STA:
			swiftAPToSTA();
			break;
		case CONNECT_ROUTER_AP:
			setSstTcpStatus(1);
			connectRouterAP();
			break;
		case FIND_DEVICE_IN_ROUTER:
			findDeviceInRouter();
			break;
		case CHANNEL_IS_CREATE:
			createChannel();
			break;
		case INSERT_SQLITE:
			insertDeviceToSQL();
			break;
		case REMOVE_DEVICE_CHANNEL: // 删除设备缓存
			removeDeviceChannel();
			break;
		default:
			break;
		}
	}

	/**
	 * A failure to enable Wi-Fi goes straight to callOnFailure without retries, as do the three
	 * access-point connection steps.
	 */
	private void enableWifi() {
		LogUtils.i(TAG, "start connect enable wifi");

		WifiConnectivityManager.getInstance().setWifiEnabled(true,
				new RequestCallback<Void>() {

					@Override
					public void onComplete(Void result) {
						LogUtils.d(TAG, "enable wifi success");
						callOnSuccess();
						mStep = AddNewDeviceStep.FIND_ROUTER_AP;
						takeStep();
					}

					@Override
					public void onError(MSmartError e) {
						LogUtils.e(TAG, "enable wifi failed :" + e.toString());
						callOnFailure(e);
					}
				});
	}

	private void findRouterAP() {
		LogUtils.i(TAG, "start find router ap");
		WifiConnectivityManager.getInstance().connect(mRouterSSID,
				mRouterPassword, mCapabilities, false,
				new RequestCallback<Bundle>() {

					@Override
					public void onComplete(Bundle result) {
						LogUtils.d(
								TAG,
								"connect router ap success : "
										+ result.getString("ssid"));
						// Keeps the router's reported security type for getWifiConfigureData and
						// for the reconnect in reset.
						mCapabilities = result.getString("capabilities");  //wifi 加密方式
						callOnSuccess();
						mStep = AddNewDeviceStep.CONNECT_MIDEA_AP;
						takeStep();
					}

					@Override
					public void onError(MSmartError e) {
						LogUtils.e(TAG, "connect midea ap failed :"
								+ e.toString());
						callOnFailure(e);
					}
				});
	}

	private void connectMideaAP() {
		LogUtils.i(TAG, "start connect midea ap:" + mDeviceSSID);

		// Joins the device's own access point with a fixed password and empty capabilities.
		WifiConnectivityManager.getInstance().connect(mDeviceSSID, "12345678",
				"", true, new RequestCallback<Bundle>() {

					@Override
					public void onComplete(Bundle result) {
						LogUtils.d(TAG,
								"connect midea ap success : "
										+ result.getString("ssid"));
						callOnSuccess();
						mStep = AddNewDeviceStep.GET_BASE_INFORMATION;
						takeStep();
					}

					@Override
					public void onError(MSmartError e) {
						LogUtils.e(TAG, "connect midea ap failed :"
								+ e.toString());
						callOnFailure(e);
					}
				});
	}
	
	/**
	 * Asks for a one-shot scan limited to devices whose SSID matches the device access point; the
	 * result arrives in mGetBaseInfoCallBack.
	 */
	private void getBaseInformation () {
		LogUtils.i(TAG, "start get base information");
		
		BroadcastFilter filter = new BroadcastFilter();
		filter.addRules("SSID", mDeviceSSID);
		BroadcastManager.getInstance().findDeviceImmediately(mGetBaseInfoCallBack, filter);
	}

	private void writeDeviceID() {
		LogUtils.i(TAG, "start write deviceID:" + mDevice.toString());
		
		// An ID is written only when the device still reports the same ID that Util.getDeviceId
		// gives for a null SSID and SN; a device that already has its own ID skips to
		// GET_AO_INFORMATION.
		if ((mDevice.getHexDeviceId().equals(Util.getDeviceId(null, null)))) {

			TcpManager
					.getInstance()
					.send(mDevice.getIP(),
							mDevice.getPort(),
							5000,
							getWriteDeviceIDData(mDevice.getType(),
									mDevice.getSSID(), mDevice.getSN()),
							new RequestCallback<Bundle>() {

								@Override
								public void onComplete(Bundle result) {
									DataMessageAppliances dataResponse = (DataMessageAppliances) result
											.getSerializable(Code.BUNDLE_KEY_DATA);

									LogUtils.d(
											TAG,
											"write deviceID success : deviceID="
													+ dataResponse.mDeviceID
													+ "\nresponse = "
													+ dataResponse.toString());

									// Later messages use this device ID, which the device's reply
									// carries.
									mDevice.setDeviceId(dataResponse.mDeviceID);  //获取到新的设备id

									callOnSuccess();
									mStep = AddNewDeviceStep.GET_AO_INFORMATION;
									takeStep();
								}

								@Override
								public void onError(MSmartError e) {

									LogUtils.e(TAG, "write deviceId failed : "
											+ e.toString());

									// Bounds the loop: each failure goes back to
									// GET_BASE_INFORMATION, and a successful rediscovery sets
									// mRetryCount to 0. The first three failures raise this
									// counter from 0 to 3; the fourth forces mRetryCount to 3, so
									// the retry below calls callOnFailure.
									if (mWriteDeviceIdRetryCount >= 3) {
										mRetryCount = 3;
									} else {
										mWriteDeviceIdRetryCount++;
									}
									// Error 4032 is reported as 4034, and both cases rediscover
									// the device before the write is tried again.
									if (e.getErrorCode() == 4032) {
										mStep = AddNewDeviceStep.GET_BASE_INFORMATION;
										retry(new MSmartError(4034));
									} else {
										mStep = AddNewDeviceStep.GET_BASE_INFORMATION;
										retry(e);
									}
								}
							});
		} else {
			LogUtils.d(TAG, "no need to write deviceId : " + mDevice.getHexDeviceId());
			callOnSuccess();
			mStep = AddNewDeviceStep.GET_AO_INFORMATION;
			takeStep();
			return;
		}
	}

	private void getA0Information() {
		LogUtils.i(TAG, "start get a0 information");

		TcpManager
				.getInstance()
				.send(mDevice.getIP(),
						mDevice.getPort(),
						5000,
						getA0Data(),
						new RequestCallback<Bundle>() {

							@Override
							public void onComplete(Bundle result) {
								DataMessageAppliances dataResponse = (DataMessageAppliances) result
										.getSerializable(Code.BUNDLE_KEY_DATA);
								LogUtils.d(
										TAG,
										"get a0 information success : response = "
												+ dataResponse.toString());

								// A reply whose body is not an info response throws
								// ClassCastException and reruns this step.
								try {
									DataBodyDevGetInformationResponse response = (DataBodyDevGetInformationResponse) dataResponse.mDataBody;
									mDevice.setSubType(response.mDeviceSubType); // 获取 SUBTYPE
									mDevice.setProtocolVersion(dataResponse.mDeviceProtocol);
									callOnSuccess();
									mStep = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
									takeStep();
								} catch (ClassCastException e) {
									LogUtils.e(TAG,
											"getA0Information failed : "
													+ e.toString());
									mStep = AddNewDeviceStep.GET_AO_INFORMATION;
									retry(new MSmartError(4032));
								}
							}

							@Override
							public void onError(MSmartError e) {
								LogUtils.e(TAG, "get a0 information failed : "
										+ e.toString());

								// Error 4032 here does not stop the run: subtype and protocol
								// version fall back to 0 and the next step goes ahead.
								if (e.getErrorCode() == 4032) {   // A0无回复时使用默认值
									LogUtils.w(TAG,
											"a0 has no response,set value by default(0)");
									mDevice.setSubType((short) 0);
									mDevice.setProtocolVersion((byte) 0);
									callOnSuccess();
									mStep = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
									takeStep();
								} else {
									mStep = AddNewDeviceStep.GET_AO_INFORMATION;
									retry(e);
								}
							}
						});
	}

	private void writeWifiConfigure() {
		LogUtils.i(TAG, "start write wifi configure");
		TcpManager
				.getInstance()
				.send(mDevice.getIP(), mDevice.getPort(), 5000,
						getWifiConfigureData(),
						new RequestCallback<Bundle>() {

							@Override
							public void onComplete(Bundle result) {
								DataMessageAppliances dataResponse = (DataMessageAppliances) result
										.getSerializable(Code.BUNDLE_KEY_DATA);
								LogUtils.d(
										TAG,
										"write wifi configure success : response = "
												+ dataResponse.toString());
								DataBodyNetConfigWifiResponse response = (DataBodyNetConfigWifiResponse) dataResponse.mDataBody;
								// A nonzero result from the device fails the run at once with
								// 4036; only transport errors are retried.
								if (response.result == 0) {
									callOnSuccess();
									mStep = AddNewDeviceStep.SWIFT_AP_TO_STA;
									takeStep();
								} else {
									LogUtils.e(
											TAG,
											"write wifi configure failed : result = "
													+ (int) response.result);
									callOnFailure(new MSmartError(4036));
								}
							}

							@Override
							public void onError(MSmartError e) {
								LogUtils.e(TAG, "write wifi configure failed ："
										+ e.toString());

								// Error 4032 is retried as 4035, and other errors keep their own
								// code.
								if (e.getErrorCode() == 4032) {
									mStep = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
									retry(new MSmartError(4035));
								} else {
									mStep = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
									retry(e);
								}

							}
						});
	}

	private void swiftAPToSTA() {
		LogUtils.i(TAG, "start swift ap to sta");
		TcpManager
				.getInstance()
				.send(mDevice.getIP(),
						mDevice.getPort(),
						5000,
						getSwitchWifiModeData(),
						new RequestCallback<Bundle>() {

							@Override
							public void onComplete(Bundle result) {
								DataMessageAppliances dataResponse = (DataMessageAppliances) result
										.getSerializable(Code.BUNDLE_KEY_DATA);
								LogUtils.d(
										TAG,
										"swift ap to sta success : response = "
												+ dataResponse.toString());
								DataBodyNetSwitchWifiModeResponse response = (DataBodyNetSwitchWifiModeResponse) dataResponse.mDataBody;
								// Success requires the device to report mode 2, the same mode
								// getSwitchWifiModeData requests; any other mode fails the run
								// with 4037.
								if (response.mode == 2) {
									callOnSuccess();
									// 该指令回复后不会断网，主动让tcp断开连接
									TcpManager.getInstance().reset(null);
									mStep = AddNewDeviceStep.CONNECT_ROUTER_AP;
									takeStep();
								} else {
									LogUtils.e(
											TAG,
											"write wifi configure failed : mode = "
													+ (int) response.mode);
									callOnFailure(new MSmartError(4037));
								}
							}

							@Override
							public void onError(MSmartError e) {
								LogUtils.e(TAG, "write deviceId failed");
								if (e.getErrorCode() == 4032) {
									mStep = AddNewDeviceStep.SWIFT_AP_TO_STA;
									retry(new MSmartError(4037));
								}else {
									mStep = AddNewDeviceStep.SWIFT_AP_TO_STA;
									retry(e);
								}
								
							}
						});
	}
	
	private void connectRouterAP() {
		LogUtils.i(TAG, "start connect router ap");
		// Rejoins the router with the credentials and the security type saved by findRouterAP.
		WifiConnectivityManager.getInstance().connect(mRouterSSID,
				mRouterPassword, mCapabilities, true,
				new RequestCallback<Bundle>() {

					@Override
					public void onComplete(Bundle result) {
						LogUtils.d(
								TAG,
								"connect router ap success : "
										+ result.getString("ssid"));
						callOnSuccess();
						mStep = AddNewDeviceStep.FIND_DEVICE_IN_ROUTER;
						takeStep();
					}

					@Override
					public void onError(MSmartError e) {
						LogUtils.e(TAG, "connect router ap failed :"
								+ e.toString());
						callOnFailure(e);
					}
				});
	}

	private void findDeviceInRouter() {
		LogUtils.i(TAG, "start find device in router");
		
		BroadcastFilter filter = new BroadcastFilter();
		filter.addRules("SSID", mDeviceSSID);
		// Unlike getBaseInformation, this listener reports in repeated rounds and stays registered
		// until mFindDeviceInRouterCallBack removes it.
		BroadcastManager.getInstance().registerListenerByPeriod(10, mFindDeviceInRouterCallBack, filter);
	}

	private void createChannel() {
		LogUtils.i(TAG, "create transport channel");
		// The flag is set before the post so that a CreateDeviceChannelEvent sent in reply is not
		// ignored by the handler.
		isPostOnlineEvent = true;
		// 通知设备上线
		EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(mDevice));
		
		/*----- 开启定时器，12秒后主动判定channel创建超时 ------*/
		setAlarmTime(TIMEOUT_ACTION_CREATE_CHANNEL_NEW, 0, 12000);
	}

	private void insertDeviceToSQL() {
		LogUtils.i(TAG, "insert device to sql");
		insertDeviceIntoSQL(getLoginUserId(), mDevice);
		// isFinished is set before callOnSuccess so the final progress bundle carries the device
		// and callOnSuccess then calls reset.
		isFinished = true;
		callOnSuccess();
	}

/**
 * Asks another EventBus subscriber to drop the device's channel; the run continues in the
 * RemoveDeviceChannelSuccessEvent handler.
 */
private void removeDeviceChannel() {
		
		// send event to consumer
		EventBus.getDefault().post(new RemoveDeviceChannelEvent(mDevice));
	}
	
	public void onEventMainThread(CreateDeviceChannelEvent result) {

		if (!isPostOnlineEvent) {
			return;
		}

		LogUtils.d(TAG, "receive CreateDeviceChannelEvent : " + result.toString());
		boolean isSuc = result.isSuccess();
		DataDevice dataDevice = result.getDataDevice();

		// SNs are compared ignoring case; events for other devices leave the alarm and flag
		// untouched.
		if (mDevice.getSN().equalsIgnoreCase(dataDevice.getSN())) {
			// Cancelling the alarm also unregisters receiver, so a late timeout broadcast cannot
			// rerun this step.
			cancelAlarmTime(TIMEOUT_ACTION_CREATE_CHANNEL_NEW, 0);
			if (isSuc) {//创建传输通道成功
				callOnSuccess();
				// The device from the event replaces mDevice, so the database insert stores the
				// device that the channel was created for.
				mDevice = dataDevice;
				mStep = AddNewDeviceStep.INSERT_SQLITE;
				takeStep();
			}else {
				// A failed channel creation removes the channel first and, through retry, counts
				// against the retry limit.
				mStep = AddNewDeviceStep.REMOVE_DEVICE_CHANNEL;
				retry(new MSmartError(4078));
			}
			
			 isPostOnlineEvent = false; // 不再接收重复的消息事件
		}
	}
	
	/**
	 * Only an event that arrives while this run is removing its channel starts channel creation
	 * again.
	 */
	public void onEventMainThread(RemoveDeviceChannelSuccessEvent result) {
		
		LogUtils.d(TAG, "receive RemoveDeviceChannelSuccessEvent : " + result.toString());
		if (mStep != AddNewDeviceStep.REMOVE_DEVICE_CHANNEL) {
			return;
		}
		// The receiver is registered again because cancelAlarmTime unregistered it, and
		// createChannel arms a new alarm that needs it.
		mStep = AddNewDeviceStep.CHANNEL_IS_CREATE;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TIMEOUT_ACTION_CREATE_CHANNEL_NEW);
		MSmartSDK.getInstance().getAppContext().registerReceiver(receiver, intentFilter);
		createChannel();
	}

	/**
	 * The body carries the ID derived from the device's SSID and SN, while the header still uses
	 * the default ID the device has now.
	 */
	private DataMessageAppliances getWriteDeviceIDData(byte type,
			String ssid, String SN) {
		DataBodyNetAssignDevIDRequest dataBody = new DataBodyNetAssignDevIDRequest();
		dataBody.mDeviceID = Util.getDeviceId(ssid, SN);
		dataBody.mDeviceSN = SN;

		DataMessageAppliances DataMessageAppliances = new DataMessageAppliances(
				type, Util.getDeviceId(null, null),
				(byte) 0,
				(short) 0,
				(short) 67);
		DataMessageAppliances.mDataBody = dataBody;
		return DataMessageAppliances;
	}

	/**
	 * Built from mDevice's current type, ID, protocol version and subtype; the reply's values
	 * replace the last two.
	 */
	private DataMessageAppliances getA0Data() {

		DataMessageAppliances DataMessageAppliances = new DataMessageAppliances(
				mDevice.getType(), mDevice.getHexDeviceId(),
				mDevice.getProtocolVersion(), mDevice.getSubType(),
				(short) 32); 
		DataMessageAppliances.mDataBody = new DataBodyDevGetInformationRequest();

		return DataMessageAppliances;
	}

	private DataMessageAppliances getWifiConfigureData() {
		DataMessageAppliances DataMessageAppliances = new DataMessageAppliances(
				mDevice.getType(), mDevice.getHexDeviceId(),
				mDevice.getProtocolVersion(), mDevice.getSubType(),
				(short) 104); 

		DataBodyNetConfigWifiRequest request = new DataBodyNetConfigWifiRequest();
		// The security type is sent as the ordinal of the WifiSecurityType found from
		// mCapabilities.
		request.encryptMode = (byte) (WifiSecurityType.getScanResultSecurity(
				mCapabilities).ordinal());
		// Lengths are byte counts in the platform default charset, cast to byte; a 4-character
		// ASCII SSID gives 4.
		request.ssidLenght = (byte) mRouterSSID.getBytes().length;
		request.ssidContent = mRouterSSID;
		request.passwordLenght = (byte) mRouterPassword.getBytes().length;
		request.passwordContent = mRouterPassword;
		DataMessageAppliances.mDataBody = request;

		return DataMessageAppliances;
	}

	private DataMessageAppliances getSwitchWifiModeData() {
		DataMessageAppliances DataMessageAppliances = new DataMessageAppliances(
				mDevice.getType(), mDevice.getHexDeviceId(),
				mDevice.getProtocolVersion(), mDevice.getSubType(),
				(short) 129);

		DataBodyNetSwitchWifiModeRequest request = new DataBodyNetSwitchWifiModeRequest();
		// Mode 2 here is the value swiftAPToSTA later expects in the reply.
		request.mode = 2;
		DataMessageAppliances.mDataBody = request;

		return DataMessageAppliances;
	}

	/**
	 * Reports progress for the step just finished and resets the shared retry count. currentStep
	 * is the step's ordinal plus 1, so the step with ordinal 0 is reported as 1 of mTotalStep.
	 */
	private void callOnSuccess() {
		mRetryCount = 0;

		if (mCallBack != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("totalStep", mTotalStep);
			bundle.putInt("currentStep", mStep.ordinal() + 1);
			bundle.putString("currentStepDescription", mStep.toString());
			bundle.putBoolean("isFinished", isFinished);

			if (isFinished) {
				bundle.putSerializable("device", mDevice);
			}

			mCallBack.onComplete(bundle);
		}

		// After the final step the run tears itself down; reset also rejoins the router.
		if (isFinished) {
			reset(null);
		}
	}

	/**
	 * Every path that stops the run ends here: reset runs first, and the caller gets the original
	 * error whether or not the router reconnect succeeds.
	 */
	private void callOnFailure(final MSmartError error) {

		LogUtils.e(TAG,
				"call on failure : " + error.toString()
						+ "   start reconnect router ap : " + mRouterSSID);

		reset(new RequestCallback<Void>() {

			@Override
			public void onComplete(Void result) {
				Util.callOnFailure(mCallBack, error);
			}

			@Override
			public void onError(MSmartError e) {
				Util.callOnFailure(mCallBack, error);
			}
		});
	}

	private void retry(MSmartError e) {

		// Callbacks that arrive after reset stop here instead of starting a step again.
		if (isCancelled) {
			LogUtils.w(TAG, "task is cancelled,no need to retry");
			return;
		}

		// A step runs at most four times: mRetryCount goes 0 to 3 over three retries, and the next
		// failure sees 3 and fails the run.
		if (mRetryCount >= 3) {
			callOnFailure(e);
			return;
		}

		mRetryCount++;

		LogUtils.i(TAG, "retry :" + mStep + "  times:" + mRetryCount);
		takeStep();
	}

	/**
	 * Runs only at the end of reset, after any router reconnect, so the reconnect can still read
	 * the router SSID and password.
	 */
	private void cleanInfo() {
		mRouterSSID = null;
		mDeviceSSID = null;
		mRouterPassword = null;
		mRetryCount = 0;
		mDevice = null;
		isFinished = false;
		isCancelled = false;
		isPostOnlineEvent = false;
		LogUtils.d(TAG, "clean info");
	}

	@Override
	public void reset(final RequestCallback<Void> callBack) {

		LogUtils.d(TAG, "start reset");
		// Unregisters EventBus and the timeout receiver first, so no channel event or alarm can
		// drive the state machine during teardown.
		EventBus.getDefault().unregister(this);
		try {
			if (receiver != null) {
				MSmartSDK.getInstance().getAppContext().unregisterReceiver(receiver);
			}
		} catch (java.lang.IllegalArgumentException e) {
			LogUtils.d(TAG, "unregisterReceiver success!");
		} // 该定时任务在该重置中被注销
		// Set before the TCP, broadcast and Wi-Fi managers are reset, so error callbacks those
		// resets may trigger do not retry.
		isCancelled = true;
		TcpManager.getInstance().reset(null);
		BroadcastManager.getInstance().unregisterListener(mGetBaseInfoCallBack);
		BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
		WifiConnectivityManager.getInstance().reset(null);
		
		// The router SSID is null only before startConfigure or after cleanInfo; otherwise the
		// phone rejoins the router, which it may have left for the device access point.
		if (mRouterSSID != null) {
			LogUtils.d(
					TAG,
					"start reconnect : " + mRouterSSID);

			WifiConnectivityManager.getInstance().connect(mRouterSSID,
					mRouterPassword, mCapabilities, false,
					new RequestCallback<Bundle>() {

						@Override
						public void onComplete(Bundle result) {
							LogUtils.i(
									TAG,
									"reconnect success : "
											+ result.getString("ssid"));
							cleanInfo();
							Util.callOnSuccess(callBack, null);
						}

						@Override
						public void onError(MSmartError e) {
							LogUtils.i(TAG, "reconnect failed : " + e.toString());
							cleanInfo();
							Util.callOnFailure(callBack, e);
						}
					});
		} else {
			LogUtils.d(TAG, "reset success");
			cleanInfo();
			Util.callOnSuccess(callBack, null);
		}
	}
	
	/**
	 * 返回登录用户ID
	 */
	private Long getLoginUserId() {
		// Returns -1 when no user ID is stored under Const.SP_KEY_USER_ID.
		return (Long) SharedPreferencesUtils.getParam(
				MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_USER_ID,
				-1L);
	}

	/**
	 * 将设备插入SQL
	 */
	private boolean insertDeviceIntoSQL(Long userId, DataDevice device) {

		LogUtils.i(TAG, "insert device : " + device.toString()
				+ "  userId" + userId);

		// Stores the device's entity under the user ID; the boolean result is passed back to the
		// caller.
		return DBManager
				.getInstance()
				.getUserDeviceDB()
				.insertDevice(userId, device.getDeviceEntity(),
						null);
	}
	

	// 定时器
	private void setAlarmTime(String action, int requestCode, int time) {
	    LogUtils.d(TAG, "start alarm time : " + action);
	    // Sets a wall-clock alarm for now plus time milliseconds; with 12000 it fires 12 seconds
	    // after createChannel.
	    AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(action);
	    // FLAG_CANCEL_CURRENT replaces any pending intent for the same action and request code, so
	    // a rerun of createChannel leaves one pending timeout, not two.
	    PendingIntent sender = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), requestCode, intent,
	            PendingIntent.FLAG_CANCEL_CURRENT);
	    am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
	            .getTimeInMillis() + time, sender);
	}
	
	// 取消定时器
		private void cancelAlarmTime(String action, int requestCode) {
		    LogUtils.d(TAG, "cancel alarm time : " + action);
		    AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
		    // Builds an intent with the same action and request code as setAlarmTime, so
		    // AlarmManager.cancel matches the pending timeout.
		    Intent intent = new Intent(action);
		    PendingIntent sender = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), requestCode, intent,
		            PendingIntent.FLAG_CANCEL_CURRENT);
		  
		    am.cancel(sender);
		    // The receiver is removed here because once the alarm is cancelled, only
		    // RemoveDeviceChannelSuccessEvent needs it again, and that handler registers it
		    // itself.
		    try {
				if (receiver != null) {
					MSmartSDK.getInstance().getAppContext().unregisterReceiver(receiver);
				}
			} catch (java.lang.IllegalArgumentException e) {
				LogUtils.d(TAG, "unregisterReceiver success!");
			} // 及时注册，及时注销
		}
		
		
		/**
		 * 设置设备用户SST网络状态
		 */
		private void setSstTcpStatus(int status) {
			// An SstException is printed and ignored, so the step that called this still goes
			// ahead.
			try {
				SstInitFactory.INSTANCE.setDeviceStatusBySn(mDevice.getSN(), status);
			} catch (SstException e) {
				e.printStackTrace();
			}
		}
}
