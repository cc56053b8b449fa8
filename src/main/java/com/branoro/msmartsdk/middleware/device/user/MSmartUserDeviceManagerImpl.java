/*
 * Exposes the device operations of the SDK for the signed-in user: scanning the LAN and Wi-Fi,
 * adding devices and putting them on a router, binding or activating them in the cloud, and
 * sharing them with other users. A typical public method checks its arguments, then works with the
 * local tables through DBManager and calls the cloud. Calls made with AsyncClient answer on their
 * handler. Calls made with SyncClient run inside an AsyncTask, which collects the outcome in task
 * fields and reports it from onPostExecute. Online and offline changes are posted as EventBus
 * events by the makeLan/makeWan helpers rather than applied here. Results reach callers as Maps
 * built by Util, and release() undoes the EventBus registration and stops the scan and the
 * direct-AP configuration.
 */
package com.branoro.msmartsdk.middleware.device.user;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.content.User;
import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.content.UserFriend;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.content.manager.IDeviceDB;
import com.branoro.msmartsdk.common.content.manager.IUserDeviceDB;
import com.branoro.msmartsdk.common.content.manager.IUserFriendDB;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.datas.DataUserDevice;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.Appliance2GBind;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceUserListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.BindDeviceResult;
import com.branoro.msmartsdk.common.net.http.models.ShareUserListGetResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.AddJDDeviceManager;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.AddMSCDeviceManager;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.ConfigureDeviceManager;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.GetDeviceSubTypeManager;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.IdentifyManager;
import com.branoro.msmartsdk.middleware.device.family.configure.msc.MSCManager;
import com.branoro.msmartsdk.middleware.device.user.configure.AddNewUserDeviceManager;
import com.branoro.msmartsdk.middleware.device.user.configure.AddUserConfiguredDeviceManager;
import com.branoro.msmartsdk.middleware.device.user.configure.RequestShareDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用户设备管理接口实现，包括设备扫描、添加、配网、绑定、分享等
 */
public class MSmartUserDeviceManagerImpl implements MSmartDeviceManager, IRelease {
	private final static String TAG = MSmartUserDeviceManagerImpl.class.getSimpleName();
	private static final int DEFAULT_BROADCAST_INTERVAL = 2000; //默认广播间隔
	/**
	 * Guards initialize() so the body runs once per instance; release() sets it back to false.
	 */
	private boolean isInitialized = false; //是否初始化
	/**
	 * The listener currently registered with BroadcastManager for a LAN scan. A non-null value is
	 * how startScanDeviceInWifi detects an earlier scan, and it is what stopScanDeviceInWifi
	 * unregisters.
	 */
	private RequestCallback<Bundle> mScanDeviceInWifiCallBack;//扫描回调函数
	/**
	 * Filled once in initialize() from the device table and not reloaded by the code shown here,
	 * so getDeviceNameBySSID only sees the types present at construction time.
	 */
	private List<DataType> mTypeList; //设备类型列表
	private Context mContext; //上下文
	private final int SINGLE_TYPE = 1;
	private DeviceRequest mDeviceRequest; //设备请求类
	private UserRequest mUserRequest; //用户请求类

	/**
	 * Each helper manager below is created once in initialize() and reused for every call. The
	 * public start/stop methods forward to the matching startConfigure/reset (or send/stop) pair
	 * on the same object.
	 */
	private AddUserConfiguredDeviceManager mAddConfiguredDeviceManager;//用户设备配置类
	private AddNewUserDeviceManager mAddNewDeviceManager; //用户新设备配管类
	private RequestShareDeviceManager requestShareDeviceManager;//设备分享管理
    private ConfigureDeviceManager mConfigureDeviceManager;
	private AddJDDeviceManager mAddJDDeviceManager; //京东方式配置
	private AddMSCDeviceManager mAddMSCDeviceManager; //快连方式添加
	/**
	 * Only sends the multicast used by startMscPacket and stopMscPacket. Unlike
	 * mAddMSCDeviceManager, it reports nothing about a device back to the caller.
	 */
	private MSCManager mMscManager; //只发送快连组播
	private GetDeviceSubTypeManager mGetDeviceSubTypeManager; //获取设备子类型
	private IdentifyManager mIdentifyManager; //设备鉴权

	/**
	 * Construction does all the setup, so it throws NullPointerException when MSmartSDK has no
	 * application context yet. MSmartSDK must be initialized before this class is instantiated.
	 */
	public MSmartUserDeviceManagerImpl() {
		initialize();
	}

	/**
	 * Setup runs in this order: application context, shared TcpManager, EventBus registration,
	 * type list, then the request and manager objects. The context check comes first because the
	 * TcpManager and the database queries depend on it.
	 */
	private void initialize() {
		if (!isInitialized) {
			// 获取全局上下文
			mContext = MSmartSDK.getInstance().getAppContext();

			if (mContext == null)
				throw new NullPointerException("MSmartSDK is not initialized!");

			// The TcpManager singleton is created only when none exists, so several instances of
			// this class share one TcpManager instead of each creating its own.
			if (TcpManager.getInstance() == null) {
				TcpManager.create(mContext);
			}

			// 注册事件监听器
			EventBus.getDefault().register(this);

			// 查找所有类型
			mTypeList = getDeviceDB().queryAllTypes();

			// The EventBus registration above gives this object events until release(). The
			// request and manager objects below are held for the lifetime of the instance.
			requestShareDeviceManager = new RequestShareDeviceManager();
			// 初始化请求类
			mDeviceRequest = new DeviceRequest();
			mUserRequest = new UserRequest();
			mAddConfiguredDeviceManager = new AddUserConfiguredDeviceManager();
			mAddNewDeviceManager = new AddNewUserDeviceManager();
            mConfigureDeviceManager = new ConfigureDeviceManager();
			mAddJDDeviceManager = new AddJDDeviceManager();
			mAddMSCDeviceManager = new AddMSCDeviceManager();
			mMscManager = new MSCManager();
			mGetDeviceSubTypeManager = new GetDeviceSubTypeManager();
			mIdentifyManager = new IdentifyManager();

			// SDK已经初始化
			isInitialized = true;
			LogUtils.i(TAG, "UserDeviceManagerImpl initialize success");
		}
	}

	/**
	 * Starts a LAN scan whose results are enriched with what the current user already stores. Each
	 * report from BroadcastManager reaches the caller as a list of Maps, one per device found, in
	 * the order BroadcastManager returned them.
	 */
	@Override
	public void startScanDeviceInWifi(final MSmartListListener callback) {
		// If a scan listener is still stored from an earlier call, it is unregistered first, so
		// the earlier listener stops before the new one is registered.
		LogUtils.i(TAG, "start scan");
		// 如果正在扫描中
		if (null != mScanDeviceInWifiCallBack)
			stopScanDeviceInWifi();

		mScanDeviceInWifiCallBack = new RequestCallback<Bundle>() {

			@Override
			public void onComplete(Bundle bundle) {
				LogUtils.i(TAG, "scan success : " + bundle.toString());
				// The bundle carries the scanned devices under "result_list". The stored devices
				// are read once per report, so each report is compared against the current
				// contents of the user's table.
				ArrayList<DataDevice> resultList = (ArrayList<DataDevice>) bundle.getSerializable("result_list");

				List<Map<String, Object>> deviceList = new ArrayList<>();
				
				// 补充扫描到的设备
				boolean isFound = false;
				// 补全扫描信息
				List<DataDevice> configuredDevice = queryCurrentUserDevices();
				// Every scanned device is compared by serial number against each stored device,
				// and the loop stops at the first match. On a match, the LAN and WAN flags and the
				// name are copied from the stored record. The bind user is copied only when the
				// stored record has one.
				for (final DataDevice device : resultList) {
					LogUtils.i(TAG, "get device : " + device.toString());
					isFound = false;
					for (DataDevice dataDevice : configuredDevice) {
						if (dataDevice.getSN().equals(device.getSN())) {
							isFound = true;
							device.setLanOnlineStatus(dataDevice.isLanOnline());
							device.setWanOnlineStatus(dataDevice.isWanOnline());
							device.setName(dataDevice.getName());
							if (dataDevice.getBindUserId() != null) {
								device.setBindUserId(dataDevice.getBindUserId());
							}
							break;
						}
					}

					// isFound tells Util whether the device is already known to this user. For
					// example, with stored SN A and scanned SNs A and B, A carries the stored name
					// and isFound true, while B keeps its scanned values with isFound false.
					deviceList.add(Util.convertUserScanDeviceResultToMap(device, isFound));
				}
				callback.onComplete(deviceList);
			}

			@Override
			public void onError(MSmartError error) {
				callback.onError(error.getErrorCode(), error.getErrorMsg());
			}
		};

		// Passes Integer.MAX_VALUE as the period and null as the last argument. The listener stays
		// registered until stopScanDeviceInWifi removes it.
		BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, mScanDeviceInWifiCallBack, null);
	}

	@Override
	public void stopScanDeviceInWifi() {
		// The field keeps its value after unregistering, so the next startScanDeviceInWifi
		// unregisters this same listener once more before storing a new one.
		BroadcastManager.getInstance().unregisterListener(mScanDeviceInWifiCallBack);
	}

	/**
	 * Adds the device behind a device hotspot SSID for the logged-in user. An SSID that fails
	 * Util's device-SSID check fails at once with code 4001. A stored device with the same SSID is
	 * returned without any network work. Otherwise the configured-device manager runs, and its
	 * result is announced on EventBus before the caller hears of it.
	 */
	@Override
	public void addDeviceBySSID(final String deviceSSID, final MSmartMapListener callback) {
		if (!Util.isMideaDevice(deviceSSID)) {
			LogUtils.e(TAG, "add device by ssid failed : ssid is invalid");
			callback.onError(4001, Code.getCodeMessage(4001));
			return;
		}
		// 检查登录状态
		Long userId = getLoginUserId();

		// getLoginUserId falls back to DataUser.INVALID_USER_ID when no user is stored. Both
		// values are Long objects, so equals compares their values; without a login, the call
		// fails with 3107.
		if (!userId.equals(DataUser.INVALID_USER_ID)) {
			// 查找该SSID是否存在
			DataDevice device = null;
			List<DataDevice> devices = queryCurrentUserDevices();
			for (DataDevice dataDevice : devices) {
				// The SSID match ignores case, so a stored SSID that differs from the argument
				// only in letter case still counts as already added.
				if (dataDevice.getSSID().equalsIgnoreCase(deviceSSID)) {
					device = dataDevice;
					break;
				}
			}
			// 已存在，则直接返回该设备
			if (device != null) {
				callback.onComplete(Util.convertDataUserDeviceToMap(device, true));
			} else {
				mAddConfiguredDeviceManager.startConfigure(deviceSSID, new RequestCallback<Bundle>() {

					@Override
					public void onComplete(Bundle bundle) {
						DataDevice dataDevice = (DataDevice) bundle.getSerializable("device");
						// The WAN flag of the configured device decides which event is posted. The
						// offline event is given true because the device has just been saved,
						// matching the other add and bind paths in this class.
						if (dataDevice.isWanOnline()) {
							makeWanDeviceOnline(dataDevice);
						} else {
							makeWanDeviceOffline(dataDevice, true);
						}
						callback.onComplete(Util.convertDataUserDeviceToMap(dataDevice, true));
					}

					@Override
					public void onError(MSmartError error) {
						LogUtils.e(TAG, "add device by ssid failed :" + error.toString());
						Util.callOnFailure(callback, error);
					}
				});
			}

		} else {
			// 检查异常，并通知到UI
			LogUtils.e(TAG, "add device by ssid failed :" + Code.getCodeMessage(3107));
			callback.onError(3107, Code.getCodeMessage(3107));
		}
	}

	@Override
	public void stopAddDeviceBySSID(MSmartListener callback) {
		// toVoidCallback tolerates a null listener, so callers can stop the add flow without
		// wanting a reply.
		mAddConfiguredDeviceManager.reset(toVoidCallback(callback));
	}

	@Override
	public String getCurrentSSID() {
		WifiConnectivityManager wifiConnectivityManager = WifiConnectivityManager.getInstance();

		// Reads the SSID of the network the phone is joined to now, as extracted by Util from
		// WifiConnectivityManager's connection info.
		return Util.getSSIDFromWifiInfo(wifiConnectivityManager.getConnectWifiInfo());
	}

	/**
	 * Joins the given network with an empty capabilities string and true as the fourth argument.
	 * The four-argument overload below instead computes that argument with isDeviceAP(ssid). An
	 * empty SSID fails with 4001 before any connection is tried.
	 */
	@Override
	public void connectAPBySSID(String ssid, String password, final MSmartMapListener callback) {
		// 参数检查
		if (TextUtils.isEmpty(ssid)) {
			LogUtils.e(TAG, "connect ap by ssid failed : ssid is invalid");
			Util.callOnFailure(callback, 4001);
			return;
		}

		getBindWifiManager().connect(ssid, password, "", true, new RequestCallback<Bundle>() {
			@Override
			public void onComplete(Bundle scanResult) {
				callback.onComplete(Util.convertScanResultBundleToMap(scanResult));
			}

			@Override
			public void onError(MSmartError error) {
				Util.callOnFailure(callback, error);
			}
		});
	}

	@Override
	public void connectAPBySSID(String ssid, String password, String capabilities, final MSmartMapListener callback) {
		if (TextUtils.isEmpty(ssid)) {
			LogUtils.e(TAG, "connect ap by ssid failed : ssid is invalid");
			Util.callOnFailure(callback, 4001);
			return;
		}

		// Here the fourth argument is true only when the SSID passes the device-SSID check, so
		// joining a home router and joining a device hotspot are passed to connect differently.
		getBindWifiManager().connect(ssid, password, capabilities, isDeviceAP(ssid), new RequestCallback<Bundle>() {
			@Override
			public void onComplete(Bundle scanResult) {
				callback.onComplete(Util.convertScanResultBundleToMap(scanResult));
			}

			@Override
			public void onError(MSmartError error) {
				Util.callOnFailure(callback, error);
			}
		});
	}

	@Override
	public void getWifiList(final MSmartListListener callback) {
		// Runs one Wi-Fi scan and converts every ScanResult in the "resultList" bundle entry into
		// a Map. It passes 1 where startScanWifiList passes Integer.MAX_VALUE; apart from that
		// argument, the two methods are the same.
		getBindWifiManager().startScan(new RequestCallback<Bundle>() {

			@Override
			public void onComplete(Bundle bundle) {
				LogUtils.i(TAG, "scanRouterAP : scan success");
				@SuppressWarnings("unchecked")
				List<ScanResult> result = bundle.getParcelableArrayList("resultList");
				List<Map<String, Object>> maps = new ArrayList<>();
				for (ScanResult scanResult : result) {
					maps.add(Util.convertScanResultToMap(scanResult));
				}
				callback.onComplete(maps);
			}

			@Override
			public void onError(MSmartError error) {
				Util.callOnFailure(callback, error);
			}
		}, 1, null);
	}

	@Override
	public void startScanWifiList(final MSmartListListener callback) {
		// Same conversion as getWifiList, but Integer.MAX_VALUE is passed to startScan. The scan
		// is ended by stopScanWifiList.
		getBindWifiManager().startScan(new RequestCallback<Bundle>() {

			@Override
			public void onComplete(Bundle bundle) {
				LogUtils.i(TAG, "scanRouterAP : scan success");
				@SuppressWarnings("unchecked")
				List<ScanResult> result = bundle.getParcelableArrayList("resultList");
				List<Map<String, Object>> maps = new ArrayList<>();
				for (ScanResult scanResult : result) {
					maps.add(Util.convertScanResultToMap(scanResult));
				}
				callback.onComplete(maps);
			}

			@Override
			public void onError(MSmartError error) {
				Util.callOnFailure(callback, error);
			}
		}, Integer.MAX_VALUE, null);
	}

	@Override
	public void stopScanWifiList() {
		// Stops the scan started through the shared WifiConnectivityManager, whether it came from
		// getWifiList or from startScanWifiList.
		getBindWifiManager().stopScan();
	}
    
    /**
     * 功能描述：设置当前运行环境的WIFI连接信息（路由器 ssid 与 password）
     */
    private void initWifiInfo(String ssid, String pwd) {
    	
        // The router SSID and password are stored in SstInitFactory for the configuration
        // managers. If it rejects them with IllegalArgumentException, the stack trace is printed
        // and the caller's flow still continues.
        try {
            SstInitFactory.INSTANCE.setSSIDAndPassword(ssid, pwd);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Configures a device hotspot onto the router in two phases. In the background, any record the
	 * user already has for that SSID is removed: locally, and also in the cloud when the device
	 * was activated. Then, on the main thread, the new-device manager is started with empty
	 * capabilities. Progress steps go to notifyListener as 6005, and callback hears only the
	 * finished device.
	 */
	@Override
	public void startConfigureDeviceToDirectAP(final String routerSSID, final String password, final String deviceSSID,
			final MSmartMapListener callback, final MSmartStatusNotifyListener notifyListener) {
		// 参数检查
		if (TextUtils.isEmpty(routerSSID) || !Util.isMideaDevice(deviceSSID)) {
			LogUtils.e(TAG, " configure device to direct ap failed : router ssid invalid");
			Util.callOnFailure(callback, 4038);
			return;
		}

		// In this overload the router credentials are stored before the login check. The
		// capabilities overload checks the login first, so there a failed check leaves
		// SstInitFactory untouched.
		initWifiInfo(routerSSID, password);

		// 假如设备之前被配置过,则先移除再配置
		if (getLoginUserId().equals(DataFamily.INVALID_FAMILY_ID)) {
			LogUtils.e(TAG, " configure device to direct ap failed : home id invalid");
			Util.callOnFailure(callback, 4053);
			return;
		}

		// device and mSmartError are task fields, not locals, because the anonymous HTTP handler
		// below writes to them and doInBackground reads them after the post returns.
		AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {
			MSmartError mSmartError = null;
			DataDevice device = null;

			@Override
			protected MSmartError doInBackground(Void... params) {

				// Stored devices are matched by SSID ignoring case, and the first match wins. The
				// result of doInBackground is null, 4063 when nothing matches, 1002 when an
				// activated device lacks a decoded id, or the error from the cloud delete.
				List<DataDevice> devices = queryCurrentUserDevices();
				for (DataDevice dataDevice : devices) {
					if (dataDevice.getSSID().equalsIgnoreCase(deviceSSID)) {
						device = dataDevice;
						break;
					}
				}
				// The local user-device link is removed and a LAN offline event is posted before
				// any cloud call. The event is given false because the record is already gone.
				if (device != null) {
					//移除
					removeDeviceFromSQL(getLoginUserId(), device.getSN());
					//下线
					makeLanDeviceOffline(device, false);

					// Only an activated device is deleted in the cloud. On success the WAN offline
					// event follows, so both LAN and WAN views drop the old record before
					// configuration starts.
					if (device.isActivated()) {
						if (TextUtils.isEmpty(device.getDecDeviceId())) {
							LogUtils.e(TAG, "deviceId is null");
							return new MSmartError(1002);
						}
						SyncClient.post(Urls.command_appliance_delete, mDeviceRequest.deleteAppliance(device.getDecDeviceId()),
								new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
								}.getType()) {

									@Override
									public void onSuccess(String rawJsonResponse, BaseResult response) {
										LogUtils.i(TAG, "delete active device success");
										makeWanDeviceOffline(device, false);
									}

									@Override
									public void onFailure(MSmartError error) {
										LogUtils.e(TAG, "request delete device failed \uff1acode = " + error.getErrorCode() + "  msg = " + error.getErrorMsg());
										mSmartError = error;
									}
								});
						// The value is read right after the post, so it reflects the handler only
						// if the handler has already run. It stays null unless onFailure set it.
						return mSmartError;
					}
				} else {
					return new MSmartError(4063);
				}
				return null;
			}

			@Override
			protected void onPostExecute(MSmartError error) {
				super.onPostExecute(error);
				// onPostExecute receives the background result and then starts configuration with
				// empty strings for capabilities and for the last string argument. Each step
				// bundle is turned into a 6005 progress Map with totalStep, currentStep and
				// description.
				mAddNewDeviceManager.startConfigure(deviceSSID, routerSSID, password, "", "", new RequestCallback<Bundle>() {
					@Override
					public void onComplete(Bundle bundle) {
						int totalStep = bundle.getInt("totalStep");
						int currentStep = bundle.getInt("currentStep");
						String description = bundle.getString("currentStepDescription");
						boolean isFinished = bundle.getBoolean("isFinished");
						Map<String, Object> infoList = new HashMap<String, Object>();
						infoList.put("totalStep", totalStep);
						infoList.put("currentStep", currentStep);
						infoList.put("description", description);
						if (notifyListener != null) {
							notifyListener.onNotify(6005, infoList);
						}
						DataDevice device = (DataDevice) bundle.getSerializable("device");
						LogUtils.i("isFinished " + isFinished);
						// Intermediate steps reach only notifyListener. The callback fires once
						// isFinished is true, with the device Map built using the true flag;
						// configureDeviceToWifi and toProgressCallback use false instead.
						if (isFinished) {
							LogUtils.i(TAG, "configure success : " + device.toString());
							callback.onComplete(Util.convertDataDeviceToMap(device, true));
						}
					}

					@Override
					public void onError(MSmartError error) {
						LogUtils.e(TAG, "configure device failed :" + error.toString());
						callback.onError(error.getErrorCode(), error.getErrorMsg());
					}
				});
			}
		};
		asyncTask.execute();
	}

	/**
	 * Same flow as the overload above, but capabilities must be non-empty and are passed through
	 * to the new-device manager. An empty capabilities string fails with 4038 together with the
	 * other argument errors.
	 */
	@Override
	public void startConfigureDeviceToDirectAP(final String routerSSID, final String password, String capabilities,
			final String deviceSSID, final MSmartMapListener callback, final MSmartStatusNotifyListener notifyListener) {
		// 参数检查
		if (TextUtils.isEmpty(routerSSID) || !Util.isMideaDevice(deviceSSID)|| TextUtils.isEmpty(capabilities)) {
			LogUtils.e(TAG, " configure device to direct ap failed : router ssid invalid");
			Util.callOnFailure(callback, 4038);
			return;
		}
		// Here the login check runs before initWifiInfo, so a failure with 4053 leaves the stored
		// router credentials unchanged.
		if (getLoginUserId().equals(DataFamily.INVALID_FAMILY_ID)) {
			LogUtils.e(TAG, " configure device to direct ap failed : home id invalid");
			Util.callOnFailure(callback, 4053);
			return;
		}
		initWifiInfo(routerSSID, password);
		
		AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {
			MSmartError mSmartError = null;
			DataDevice device = null;

			@Override
			protected MSmartError doInBackground(Void... params) {

				// The background phase matches the one in the overload above: find by SSID
				// ignoring case, unlink locally, post LAN offline, and delete in the cloud only
				// when the device was activated.
				List<DataDevice> devices = queryCurrentUserDevices();
				for (DataDevice dataDevice : devices) {
					if (dataDevice.getSSID().equalsIgnoreCase(deviceSSID)) {
						device = dataDevice;
						break;
					}
				}
				if (device != null) {
					//移除
					removeDeviceFromSQL(getLoginUserId(), device.getSN());
					//下线
					makeLanDeviceOffline(device, false);

					if (device.isActivated()) {
						if (TextUtils.isEmpty(device.getDecDeviceId())) {
							LogUtils.e(TAG, "deviceId is null");
							return new MSmartError(1002);
						}
						SyncClient.post(Urls.command_appliance_delete, mDeviceRequest.deleteAppliance(device.getDecDeviceId()),
								new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
								}.getType()) {

									@Override
									public void onSuccess(String rawJsonResponse, BaseResult response) {
										LogUtils.i(TAG, "delete active device success");
										makeWanDeviceOffline(device, false);
									}

									@Override
									public void onFailure(MSmartError error) {
										LogUtils.e(TAG, "request delete device failed \uff1acode = " + error.getErrorCode() + "  msg = " + error.getErrorMsg());
										mSmartError = error;
									}
								});
						return mSmartError;
					}
				} else {
					return new MSmartError(4063);
				}
				return null;
			}

			@Override
			protected void onPostExecute(MSmartError error) {
				super.onPostExecute(error);
				// The only difference from the other overload at this point is that the caller's
				// capabilities string is passed instead of an empty one.
				mAddNewDeviceManager.startConfigure(deviceSSID, routerSSID, password, capabilities, "", new RequestCallback<Bundle>() {
					@Override
					public void onComplete(Bundle bundle) {
						int totalStep = bundle.getInt("totalStep");
						int currentStep = bundle.getInt("currentStep");
						String description = bundle.getString("currentStepDescription");
						boolean isFinished = bundle.getBoolean("isFinished");
						Map<String, Object> infoList = new HashMap<String, Object>();
						infoList.put("totalStep", totalStep);
						infoList.put("currentStep", currentStep);
						infoList.put("description", description);
						if (notifyListener != null) {
							notifyListener.onNotify(6005, infoList);
						}
						DataDevice device = (DataDevice) bundle.getSerializable("device");
						LogUtils.i("isFinished " + isFinished);
						if (isFinished) {
							LogUtils.i(TAG, "configure success : " + device.toString());
							callback.onComplete(Util.convertDataDeviceToMap(device, true));
						}
					}

					@Override
					public void onError(MSmartError error) {
						LogUtils.e(TAG, "configure device failed :" + error.toString());
						callback.onError(error.getErrorCode(), error.getErrorMsg());
					}
				});
			}
		};
		asyncTask.execute();
	}

	/**
	 * Resets the new-device manager used by both direct-AP overloads. callBack is used without a
	 * null check, so callers must pass a listener; release() passes an empty one.
	 */
	@Override
	public void stopConfigureDeviceToDirectAP(final MSmartListener callBack) {
		LogUtils.d(TAG, "start reset configure");
		mAddNewDeviceManager.reset(new RequestCallback<Void>() {

			@Override
			public void onComplete(Void object) {
				LogUtils.d(TAG, "reset configure success");
				callBack.onComplete();
			}

			@Override
			public void onError(MSmartError error) {
				LogUtils.e(TAG, "reset configure failed :" + error.toString());
				callBack.onError(error.getErrorCode(), error.getErrorMsg());
			}
		});

	}

	@Override
	public boolean isQRCodeValid(String qrCode) {
		// Delegates to Util; getSSIDFromQRCode, getSNFromQRCode and getConfigureTypeByQRCode all
		// build on this test.
		return Util.isQRCodeValid(qrCode);
	}

	@Override
	public boolean isDeviceAP(String ssid) {
		// A "device AP" here is any SSID that passes Util's device-SSID check, the same test the
		// add and configure methods use to validate deviceSSID.
		return Util.isMideaDevice(ssid);
	}

	@Override
	public String getSSIDFromQRCode(String qrCode) {
		// Returns null for a string that is not a valid QR code, so callers must handle null
		// rather than an empty string.
		return !isQRCodeValid(qrCode) ? null : Util.getSSIDFromQRCode(qrCode);
	}

	@Override
	public String getSNFromQRCode(String qrCode) {
		//有可能是二维码也可能是SN码
		if (!isQRCodeValid(qrCode)) {
			//可能是SN码，直接返回
			return qrCode;
		}
		// Only a valid QR code is parsed; any other input, such as a bare serial number, is
		// returned unchanged by the check above.
		return Util.getSNFromQRCode(qrCode);
	}

	@Override
	public void activeDeviceByQRCode(String qrCode, final MSmartListener callback) {
		// Because getSNFromQRCode passes non-QR input through, this accepts either a QR code or a
		// plain serial number.
		activeDeviceBySN(getSNFromQRCode(qrCode), callback);
	}

	@Override
	public void add2GDeviceByQRCode(String qrCode, final MSmartMapListener callback) {
		// 2G 设备自己连着云端：按二维码中的 SN 绑定到当前家庭（appliance/2g/bind），再存入本地
		Long homeId = (Long) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID);
		// The family id comes from SharedPreferences, with DataFamily.INVALID_FAMILY_ID as the
		// fallback, and is sent as a string alongside the serial number taken from the QR code.
		AsyncClient.post(Urls.command_appliance_2g_bind, mDeviceRequest.bind2GDevice(getSNFromQRCode(qrCode), String.valueOf(homeId)),
				new BaseJsonHttpResponseHandler<Appliance2GBind>(new TypeToken<BaseResult<Appliance2GBind>>() {
				}.getType()) {
					@Override
					public void onSuccess(String rawJsonResponse, BaseResult<Appliance2GBind> response) {
						// The cloud's device is marked as bound to the login user before it is
						// stored. The login id is passed both as owner and as bind user, so the
						// local row and the returned Map agree, and a WAN event matching the
						// device's flag is posted.
						DataDevice device = response.getResult().getDevice();
						device.setBindUserId(getLoginUserId());
						getUserDeviceDB().insertDevice(getLoginUserId(), device.getDeviceEntity(), getLoginUserId());
						if (device.isWanOnline()) {
							makeWanDeviceOnline(device);
						} else {
							makeWanDeviceOffline(device, true);
						}
						callback.onComplete(Util.convertDataUserDeviceToMap(device, true));
					}

					@Override
					public void onFailure(MSmartError error) {
						LogUtils.e(TAG, "add 2G device failed : " + error.toString());
						Util.callOnFailure(callback, error);
					}
				});
	}

	@Override
	public void getConfiguredDeviceList(final MSmartListListener callback) {
		AsyncTask<Void, Void, List<Map<String, Object>>> asyncTask = new AsyncTask<Void, Void, List<Map<String, Object>>>() {
			@Override
			protected List<Map<String, Object>> doInBackground(Void... params) {
				List<Map<String, Object>> map = new ArrayList<>();
				// Reads only the local table, so it never fails. A user with no stored devices
				// gets an empty list through onComplete on the main thread.
				List<DataDevice> deviceList = getUserDeviceDB().queryAllDevicesByUeserIdBySingle(getLoginUserId());
				for (DataDevice device : deviceList) {
					map.add(Util.convertDataUserDeviceToMap(device, true));
				}
				return map;
			}

			@Override
			protected void onPostExecute(List<Map<String, Object>> maps) {
				super.onPostExecute(maps);
				callback.onComplete(maps);
			}
		};
		asyncTask.execute();

	}

	@Override
	public void getAllDeviceList(final MSmartListListener callback) {
		// 云端该用户的全部设备（绑定的与分享的），局域网在线状态取本地记录
		AsyncClient.post(Urls.command_appliance_user_list_get, mDeviceRequest.getDeviceListByCurrentUser(),
				new BaseJsonHttpResponseHandler<ApplianceUserListGetResult>(new TypeToken<BaseResult<ApplianceUserListGetResult>>() {
				}.getType()) {
					@Override
					public void onSuccess(String rawJsonResponse, BaseResult<ApplianceUserListGetResult> response) {
						List<Map<String, Object>> maps = new ArrayList<>();
						for (ApplianceUserListGetResult.Container container : response.getResult().getList()) {
							DataDevice device = container.getDevice();
							// Each device is looked up in the local device table by SN. When none
							// is found, the LAN flag parsed from the cloud stays as it is; the
							// bind user is replaced only when the container carries one.
							DataDevice local = getDeviceDB().queryDeviceBySnBySingle(device.getSN());
							if (local != null) {
								device.setLanOnlineStatus(local.isLanOnline());
							}
							if (container.getUserId() != null) {
								device.setBindUserId(container.getUserId());
							}
							maps.add(Util.convertDataUserDeviceToMap(device, true));
						}
						callback.onComplete(maps);
					}

					@Override
					public void onFailure(MSmartError error) {
						LogUtils.e(TAG, "get all device list failed : " + error.toString());
						Util.callOnFailure(callback, error);
					}
				});
	}

	@Override
	public void getAllDeviceListFromLocal(final MSmartListListener callback) {
		// Identical to getConfiguredDeviceList; the caller gets the same local-table Maps.
		getConfiguredDeviceList(callback);
	}

	@Override
	public String getDeviceNameBySSID(String ssid) {
		// For a device SSID, the type byte read from the SSID selects a DataType, and the result
		// is that type's localized name followed by the SSID from index 9 on. For example, a
		// 16-character SSID keeps its last 7 characters. An invalid SSID, or a type not in
		// mTypeList, returns the SSID unchanged.
		if (Util.isMideaDevice(ssid)) {
			byte type = Util.getDeviceTypeFromSSID(ssid);
			for (DataType dataType : mTypeList) {
				if (dataType.getDeviceType() == type) {
					ssid = dataType.getDeviceName(mContext) + ssid.substring(9);
					break;
				}
			}
		} else {
			LogUtils.e(TAG, "getDeviceNameBySSID faild : ssid invalid");
		}
		return ssid;
	}

	@Override
	public void getConfiguredDeviceBySSID(final String ssid, final MSmartMapListener callback) {
		if (!Util.isMideaDevice(ssid)) {
			LogUtils.e(TAG, "getDeviceNameBySSID failed : ssid invalid");
			Util.callOnFailure(callback, 4001);
			return;
		}

		// The search runs in the background, and the result is delivered on the main thread: the
		// first case-insensitive SSID match as a Map, or 4067 when none matches.
		AsyncTask<Void, Void, Map<String, Object>> asyncTask = new AsyncTask<Void, Void, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(Void... params) {
				Map<String, Object> map = null;

				List<DataDevice> deviceList = queryCurrentUserDevices();
				for (DataDevice dataDevice : deviceList) {
					if (dataDevice.getSSID().equalsIgnoreCase(ssid)) {
						map = Util.convertDataUserDeviceToMap(dataDevice, true);
						break;
					}
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> map) {
				super.onPostExecute(map);
				if (null == map) {
					LogUtils.e(TAG, "getConfiguredDeviceBySSID failed: " + Code.getCodeMessage(4067));
					Util.callOnFailure(callback, 4067);
				} else {
					callback.onComplete(map);
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Removes a device from the current user's data without any cloud call. The decoded device id
	 * is matched ignoring case. An empty id fails with 4060 and an unknown id with 4063.
	 */
	@Override
	public void deleteDevice(final String deviceId, final MSmartListener callBack) {
		//参数检查
		if (TextUtils.isEmpty(deviceId)) {
			LogUtils.e(TAG, "deleteDevice params invalid");
			callBack.onError(4060, Code.getCodeMessage(4060));
			return;
		}

		AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {
			@Override
			protected MSmartError doInBackground(Void... params) {
				DataDevice device = null;
				List<DataDevice> deviceList = queryCurrentUserDevices();
				for (DataDevice dataDevice : deviceList) {
					if (deviceId.equalsIgnoreCase(dataDevice.getDecDeviceId())) {
						device = dataDevice;
						break;
					}
				}

				if (null != device) {
					//移除
					removeDeviceFromSQL(getLoginUserId(), device.getSN());
					//下线
					makeLanDeviceOffline(device, false);
					makeWanDeviceOffline(device, false);

					return null;
				} else {
					return new MSmartError(4063);
				}
			}

			@Override
			protected void onPostExecute(MSmartError error) {
				super.onPostExecute(error);
				if (null != error) {
					LogUtils.e(TAG, "delete device failed: " + error.toString());
					Util.callOnFailure(callBack, error);
				} else {
					LogUtils.d(TAG, "delete device success");
					callBack.onComplete();
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Unbinds a device by its decoded id. A bound device is unbound in the cloud first, and its
	 * local device and user-device rows are deleted only after that call succeeds. An unbound
	 * device is deleted locally at once, and both paths post LAN and WAN offline events.
	 */
	@Override
	public void unbindUserDevice(final String deviceId, final MSmartListener callBack) {
		//参数检查
		if (TextUtils.isEmpty(deviceId)) {
			LogUtils.e(TAG, "deleteDevice params invalid");
			callBack.onError(4060, Code.getCodeMessage(4060));
			return;
		}

		AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {
			DataDevice device = null;
			MSmartError mSmartError = null;

			@Override
			protected MSmartError doInBackground(Void... params) {    
				List<DataDevice> deviceList = queryCurrentUserDevices();
				for (DataDevice dataDevice : deviceList) {
					if (deviceId.equalsIgnoreCase(dataDevice.getDecDeviceId())) {
						device = dataDevice;
						break;
					}
				}

				// device is a task field so the cloud success handler can read its SN. When the
				// cloud call fails, local rows stay and the stored error reaches the caller.
				if (null != device) {
					// 设备已被绑定
					if (device.getBindUserId() != null) {
						// 请求解绑
						if (TextUtils.isEmpty(device.getDecDeviceId())) {
							return new MSmartError(1002);
						}

						SyncClient.post(Urls.command_appliance_user_unbind, mDeviceRequest.unbindUserDevice(device.getDecDeviceId()),
								new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
								}.getType()) {

									@Override
									public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
										getDeviceDB().deleteDeviceByDeviceSnBySingle(device.getSN());
										getUserDeviceDB().deleteUserDeviceBySN(device.getSN());

										makeLanDeviceOffline(device, false);
										makeWanDeviceOffline(device, false);
									}

									@Override
									public void onFailure(MSmartError error) {
										LogUtils.e(TAG, "request delete device failed \uff1acode = " + error.getErrorCode() + "  msg = " + error.getErrorMsg());
										mSmartError = error;
									}
								});

						return mSmartError;
					} else {
						// With no bind user, only local data is affected: both tables lose the SN,
						// and offline events follow with false since nothing remains stored.
						LogUtils.d(TAG, "delete device and the device not bind!");
						//移除并下线
						getUserDeviceDB().deleteUserDeviceBySN(device.getSN());
						getDeviceDB().deleteDeviceByDeviceSnBySingle(device.getSN());
						makeLanDeviceOffline(device, false);
						makeWanDeviceOffline(device, false);

					}
				} else { // 如果没找到
					return new MSmartError(4063);
				}
				return null;
			}

			@Override
			protected void onPostExecute(MSmartError error) {
				super.onPostExecute(error);
				if (null != error) {
					LogUtils.e(TAG, "unbind device failed: " + error.toString());
					Util.callOnFailure(callBack, error);
				} else {
					LogUtils.d(TAG, "unbind device success");
					callBack.onComplete();
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Runs synchronously on the caller's thread. "0xFF", in any letter case, returns every stored
	 * type name. Any other value is parsed as hex into one type byte, and an unknown type yields
	 * an empty list rather than an error; only an empty argument fails, with 1002.
	 */
	@Override
	public void getDeviceTypeName(final String deviceType, MSmartListListener callback) {
		if (TextUtils.isEmpty(deviceType)) {
			callback.onError(1002, Code.getCodeMessage(1002));
		} else {
			List<DeviceTypeName> deviceTypeNameList = new ArrayList<>();
			if ("0xFF".equalsIgnoreCase(deviceType)) {
				deviceTypeNameList = DBManager.getInstance().getDeviceTypeNameDB().queryAllDeviceTypeNames();
			} else {
				DeviceTypeName deviceTypeName = DBManager.getInstance().getDeviceTypeNameDB().queryDeviceTypeByDeviceType(Util.hexStringToByte(deviceType));
				if (deviceTypeName != null) {
					deviceTypeNameList.add(deviceTypeName);
				}
			}
			List<Map<String, Object>> map = new ArrayList<>();

			for (DeviceTypeName deviceTypeName : deviceTypeNameList) {
				map.add(Util.convertDeviceTypeNameToMap(deviceTypeName));
			}
			callback.onComplete(map);
		}
	}

	/**
	 * Same preparation as the direct-AP overload that takes capabilities: validate, check login,
	 * store credentials, then remove any old record in the background. Configuration then runs
	 * through mConfigureDeviceManager instead of the new-device manager, and the finished Map is
	 * built with the false flag.
	 */
	@Override
	public void configureDeviceToWifi(final String routerSSID, final String routerPwd, String capabilities, final String deviceSSID, final MSmartMapListener listener,
			final MSmartStatusNotifyListener notifyListener) {
		// 参数检查
		if (TextUtils.isEmpty(routerSSID) || !Util.isMideaDevice(deviceSSID) || TextUtils.isEmpty(capabilities)) {
			LogUtils.e(TAG, " configure device to wifi failed : params invalid");
			Util.callOnFailure(listener, 4038);
			return;
		}
		// 假如设备之前被配置过,则先移除再配置

		if (getLoginUserId().equals(DataFamily.INVALID_FAMILY_ID)) {
			LogUtils.e(TAG, " configure device to direct ap failed : home id invalid");
			Util.callOnFailure(listener, 4053);
			return;
		}

		initWifiInfo(routerSSID, routerPwd);

		AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {
			MSmartError mSmartError = null;
			DataDevice device = null;

			@Override
			protected MSmartError doInBackground(Void... params) {

				List<DataDevice> devices = queryCurrentUserDevices();
				for (DataDevice dataDevice : devices) {
					if (dataDevice.getSSID().equalsIgnoreCase(deviceSSID)) {
						device = dataDevice;
						break;
					}
				}
				if (device != null) {
					//移除
					removeDeviceFromSQL(getLoginUserId(), device.getSN());
					//下线
					makeLanDeviceOffline(device, false);

					if (device.isActivated()) {
						if (TextUtils.isEmpty(device.getDecDeviceId())) {
							LogUtils.e(TAG, "deviceId is null");
							return new MSmartError(1002);
						}
						SyncClient.post(Urls.command_appliance_delete, mDeviceRequest.deleteAppliance(device.getDecDeviceId()),
								new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
								}.getType()) {

									@Override
									public void onSuccess(String rawJsonResponse, BaseResult response) {
										LogUtils.i(TAG, "delete active device success");
										makeWanDeviceOffline(device, false);
									}

									@Override
									public void onFailure(MSmartError error) {
										LogUtils.e(TAG, "request delete device failed \uff1acode = " + error.getErrorCode() + "  msg = " + error.getErrorMsg());
										mSmartError = error;
									}
								});
						return mSmartError;
					}
				} else {
					return new MSmartError(4063);
				}
				return null;
			}

			@Override
			protected void onPostExecute(MSmartError error) {
				super.onPostExecute(error);
				// Progress handling repeats the direct-AP flow: 6005 notifications for every step,
				// and listener.onComplete only when the bundle says isFinished.
				mConfigureDeviceManager.startConfigure(deviceSSID, routerSSID, routerPwd, capabilities, "", new RequestCallback<Bundle>() {
					@Override
					public void onComplete(Bundle bundle) {
						int totalStep = bundle.getInt("totalStep");
						int currentStep = bundle.getInt("currentStep");
						String description = bundle.getString("currentStepDescription");
						boolean isFinished = bundle.getBoolean("isFinished");
						Map<String, Object> infoList = new HashMap<String, Object>();
						infoList.put("totalStep", totalStep);
						infoList.put("currentStep", currentStep);
						infoList.put("description", description);
						if (notifyListener != null) {
							notifyListener.onNotify(6005, infoList);
						}
						DataDevice device = (DataDevice) bundle.getSerializable("device");
						LogUtils.i("isFinished " + isFinished);
						if (isFinished) {
							LogUtils.i(TAG, "configure success : " + device.toString());
							listener.onComplete(Util.convertDataDeviceToMap(device, false));
						}

					}

					@Override
					public void onError(MSmartError error) {
						LogUtils.e(TAG, "configure device failed :" + error.toString());
						listener.onError(error.getErrorCode(), error.getErrorMsg());
					}
				});
			}
		};
		asyncTask.execute();
	}

	@Override
	public void configureMSCDeviceToWifi(String deviceSSID, String routerSSID, String password, String key, MSmartMapListener callback) {
		// Delegates to the six-argument startSendMSC with empty capabilities, so validation
		// failures here report 4068 instead of 4038.
		startSendMSC(deviceSSID, routerSSID, password, "", key, callback);
	}

	@Override
	public void getDeviceOnlineStatus(String deviceId, final MSmartMapListener callBack) {
		//参数校验
		if (TextUtils.isEmpty(deviceId)) {
			LogUtils.e(TAG, "deleteDevice params invalid");
			callBack.onError(4060, Code.getCodeMessage(4060));
			return;
		}

		// Answers synchronously from the local device table, so the flags reflect the last stored
		// state rather than a fresh query. A missing device fails with 4067.
		DataDevice dataDevice = getDeviceDB().queryDeviceByDeviceIdBySingle(deviceId);
		if (dataDevice == null) {
			LogUtils.e(TAG, "get device onlineStatus failed: cannot find device by deviceId = " + deviceId);
			callBack.onError(4067, Code.getCodeMessage(4067));
		} else {
			callBack.onComplete(Util.convertDataDeviceToMap(dataDevice, true));
		}
	}

	/**
	 * Renames a device in the cloud, then in the local device table. The device must be in the
	 * current user's list (4063 otherwise), and an empty name or id fails with 1002. The local
	 * name changes only inside the cloud success handler, so a failed call leaves it untouched.
	 */
	@Override
	public void modifyDeviceInfo(final String deviceId, final String deviceName, String deviceDescription, final MSmartListener callBack) {
		//参数校验
		if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(deviceId)) {
			LogUtils.e(TAG, "modifyDeviceInfo params invalid");
			callBack.onError(1002, Code.getCodeMessage(1002));
			return;
		}

		AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {
			MSmartError mSmartError = null;
			DataDevice device = null;

			@Override
			protected MSmartError doInBackground(Void... params) {
				List<DataDevice> devices = queryCurrentUserDevices();
				for (DataDevice dataDevice : devices) {
					if (deviceId.equalsIgnoreCase(dataDevice.getDecDeviceId())) {
						device = dataDevice;
						break;
					}
				}
				if (device != null) {
					SyncClient.post(Urls.command_user_modify_device_name, new DeviceRequest().modifyUserDeviceName(deviceId, deviceName),
							new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
							}.getType()) {

								@Override
								public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
									LogUtils.d(TAG, "request modify device success!");
									device.setName(deviceName);
									getDeviceDB().updateDeviceBySingle(device.getDeviceEntity());
								}

								@Override
								public void onFailure(MSmartError error) {
									LogUtils.e(TAG, "request modify device failed \uff1acode = " + error.getErrorCode() + "| msg = " + error.getErrorMsg());
									mSmartError = error;
								}
							});
					return mSmartError;
				} else {
					return new MSmartError(4063);
				}
			}

			@Override
			protected void onPostExecute(MSmartError error) {
				super.onPostExecute(error);
				if (null != error) {
					LogUtils.e(TAG, "modify device failed: " + error.toString());
					Util.callOnFailure(callBack, error);
				} else {
					LogUtils.d(TAG, "modify device success");
					callBack.onComplete();
				}
			}
		};
		asyncTask.execute();

	}

	@Override
	public String getDeviceTypeFromSSID(String ssid) {
		// Returns the device type as a string for device SSIDs, and an empty string, not null, for
		// anything else.
		return isDeviceAP(ssid) ? Util.convertDeviceTypeToString(Util.getDeviceTypeFromSSID(ssid)) : "";
	}

	@Override
	public void startConfigureJDDevice(String routerSSID, String password, String deviceSSID, MSmartMapListener callback, MSmartStatusNotifyListener notifyListener) {
		// Delegates with empty capabilities so both overloads share one validation and one
		// progress path.
		startConfigureJDDevice(routerSSID, password, "", deviceSSID, callback, notifyListener);
	}

	@Override
	public void startConfigureJDDevice(String routerSSID, String password, String capabilities, String deviceSSID, MSmartMapListener callback, MSmartStatusNotifyListener notifyListener) {
		// Unlike the direct-AP and Wi-Fi configuration methods, there is no login check here; only
		// the router SSID and the device SSID are validated, with 4038 on failure.
		if (TextUtils.isEmpty(routerSSID) || !Util.isMideaDevice(deviceSSID)) {
			LogUtils.e(TAG, "start configure jd device failed : params invalid");
			Util.callOnFailure(callback, 4038);
			return;
		}
		initWifiInfo(routerSSID, password);
		mAddJDDeviceManager.startConfigure(deviceSSID, routerSSID, password, capabilities, "",
				toProgressCallback(callback, notifyListener));
	}

	@Override
	public void stopConfigureJDDevice(MSmartListener callBack) {
		// Resets the same manager that startConfigureJDDevice started; a null listener is
		// tolerated through toVoidCallback.
		mAddJDDeviceManager.reset(toVoidCallback(callBack));
	}

	@Override
	public int getConfigureTypeByQRCode(String qrcode) {
		// Codes are chosen in this order: empty input gives 1002. A code flagged as MSC whose
		// mode-stripped form is a valid QR code gives 6102. A plain valid QR code gives 6101, a
		// code passing Util.isJDQRCode gives 6103, and anything else gives 6104. Because the MSC
		// test comes first, a code that qualifies both ways gets 6102.
		int result;
		if (TextUtils.isEmpty(qrcode)) {
			result = 1002;
		} else if (Util.isQRCodeMSC(qrcode) && isQRCodeValid(Util.getQRCodeWithoutMode(qrcode))) {
			result = 6102;
		} else if (isQRCodeValid(qrcode)){
			result = 6101;
		} else if (Util.isJDQRCode(qrcode)) {
			result = 6103;
		} else {
			result = 6104;
		}
		return result;
	}

	@Override
	public void startSendMSC(String deviceSSID, String routerSSID, String password, String key, MSmartMapListener callback) {
		// Delegates with empty capabilities to the full overload.
		startSendMSC(deviceSSID, routerSSID, password, "", key, callback);
	}

	@Override
	public void startSendMSC(String deviceSSID, String routerSSID, String password, String capabilities, String key, MSmartMapListener callback) {
		// Argument failures here report 4068. No notify listener is passed, so the caller hears
		// only the finished device, as a Map built with the false flag.
		if (TextUtils.isEmpty(routerSSID) || !Util.isMideaDevice(deviceSSID)) {
			LogUtils.e(TAG, "start send msc failed : params invalid");
			Util.callOnFailure(callback, 4068);
			return;
		}
		initWifiInfo(routerSSID, password);
		mAddMSCDeviceManager.startConfigure(deviceSSID, routerSSID, password, capabilities, key,
				toProgressCallback(callback, null));
	}

	@Override
	public void startMscPacket(String routerSSID, String password, String key) {
		// No argument check and no reply to the caller: the router credentials are stored, the
		// multicast starts, and errors are only logged.
		initWifiInfo(routerSSID, password);
		mMscManager.startSendMulticast(routerSSID, password, key, new RequestCallback<Void>() {
			@Override
			public void onComplete(Void result) {
			}

			@Override
			public void onError(MSmartError error) {
				LogUtils.e(TAG, "send msc packet failed : " + error.toString());
			}
		});
	}

	@Override
	public void stopMscPacket() {
		// Stops the multicast started by startMscPacket; it does not touch the MSC add flow, which
		// stopSendMSC resets.
		mMscManager.stopSendMulticast();
	}

	@Override
	public void stopSendMSC(MSmartListener callback) {
		// Resets the MSC add manager started by startSendMSC or configureMSCDeviceToWifi.
		mAddMSCDeviceManager.reset(toVoidCallback(callback));
	}

	@Override
	public void identifyByDevice(int timeout, String SN, MSmartMapListener callback, MSmartStatusNotifyListener notifyListener) {
		// The caller's timeout is passed through, and progress reaches notifyListener as 6005
		// steps until the finished result arrives.
		mIdentifyManager.startIdentify(SN, timeout, toProgressCallback(callback, notifyListener));
	}

	@Override
	public void identifyBySDK(String SN, MSmartMapListener callback) {
		// 不等用户确认：SDK的开始鉴权请求即鉴权，家电的应答即结束
		mIdentifyManager.startIdentify(SN, 0, toProgressCallback(callback, null));
	}

	@Override
	public void activeDeviceBySN(final String SN, final MSmartListener callback) {
		// 激活即绑定到当前用户（云端 appliance/user/bind）
		final DataDevice device = TextUtils.isEmpty(SN) ? null : getDeviceDB().queryDeviceBySnBySingle(SN);
		// The serial number must name a device already in the local device table; an empty SN or
		// an unknown one fails with 4067 before any network call.
		if (device == null) {
			LogUtils.e(TAG, "active device failed : " + Code.getCodeMessage(4067));
			callback.onError(4067, Code.getCodeMessage(4067));
			return;
		}
		// The stored type byte is turned into a hex string here and parsed back with
		// Util.hexStringToByte inside bindUserDeviceBySn.
		bindUserDeviceBySn(SN, device.getName(), Util.convertDeviceTypeToString(device.getType()), device.getSubType(), callback);
	}

	@Override
	public boolean is5GHzBand(int frequency) {
		// Takes a frequency in MHz, the unit of Android's ScanResult.frequency. For example, 2412
		// gives false and 5180 gives true; anything from 5000 up counts.
		return frequency >= 5000;
	}

	@Override
	public void getDeviceSubType(String deviceSSID, final MSmartMapListener callback) {
		mGetDeviceSubTypeManager.getDeviceSubType(deviceSSID, new RequestCallback<Bundle>() {
			@Override
			public void onComplete(Bundle result) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The sub-type is read as a short from the "deviceSubType" entry and returned
				// under the same key.
				map.put("deviceSubType", result.getShort("deviceSubType"));
				callback.onComplete(map);
			}

			@Override
			public void onError(MSmartError error) {
				Util.callOnFailure(callback, error);
			}
		});
	}

	@Override
	public void getDeviceBindInfo(String deviceId, final MSmartMapListener callback) {
		// An empty id fails with 1002. Otherwise the cloud's bind info is converted by Util and
		// returned; cloud errors are passed through with their code and message.
		if (TextUtils.isEmpty(deviceId)) {
			callback.onError(1002, Code.getCodeMessage(1002));
		} else {
			AsyncClient.post(Urls.command_appliance_info_bind_get, mDeviceRequest.appliancesInfoGet(deviceId),
					new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
					}.getType()) {

						@Override
						public void onSuccess(String rawJsonResponse, BaseResult<ApplianceInfoGetResult> response) {
							ApplianceInfoGetResult result = response.getResult();
							callback.onComplete(Util.convertDeviceBindInfoToMap(result, true));
						}

						@Override
						public void onFailure(MSmartError error) {
							LogUtils.e(TAG, "get device info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
							callback.onError(error.getErrorCode(), error.getErrorMsg());
						}
					});
		}
	}

	@Override
	public void requestShareDevice(String deviceId, String userId, final MSmartListener callback) {
		// Both ids must be non-empty, or the call fails with 1002; the request itself is handled
		// by RequestShareDeviceManager.
		if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(userId)) {
			requestShareDeviceManager.begShareDevice(deviceId, userId, new RequestCallback<Bundle>() {

				@Override
				public void onComplete(Bundle bundle) {
					LogUtils.d(TAG, "requestShareDevice success");
					callback.onComplete();
				}

				@Override
				public void onError(MSmartError error) {
					LogUtils.e(TAG, "requestShareDevice failed :" + error.toString());
					callback.onError(error.getErrorCode(), error.getErrorMsg());
				}
			});
		} else {
			callback.onError(1002, Code.getCodeMessage(1002));
		}
	}

	/**
	 * Answers another user's share request in the cloud. When the request is accepted, it also
	 * records locally that this user now shares the device, and that the requester is a friend.
	 */
	@Override
	public void responseShareDevice(final String deviceId, final String userId, final boolean isAccept, final MSmartListener callback) {
		if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(userId)) {
			AsyncClient.post(Urls.command_appliance_share_answer, mDeviceRequest.responeseShareDevice(deviceId, userId, isAccept),
					new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
					}.getType()) {

						@Override
						public void onSuccess(String rawJsonResponse, BaseResult response) {
							//如果接收用户分享
							if (isAccept) {
								// These writes run after the cloud already accepted the answer.
								// Any exception, such as a userId that is not a number or a device
								// id absent from the local table, is reported as 1011 and
								// onComplete is skipped. For example, userId "abc" makes
								// Long.parseLong throw.
								try {
									// The row links the requester's id to the device SN, with the
									// login user as bind user.
									UserDevice userDevice = new UserDevice();
									userDevice.setUser_id(Long.parseLong(userId));
									userDevice.setBind_user_id(getLoginUserId());

									DataDevice dataDevice = getDeviceDB().queryDeviceByDeviceIdBySingle(deviceId);
									userDevice.setDevice_sn(dataDevice.getSN());
									getUserDeviceDB().insertUserDevice(userDevice);

									UserFriend userFriend = new UserFriend(getLoginUserId(), Long.parseLong(userId), null);
									getUserFriendDB().insertUserFriend(userFriend);
								} catch (Exception e) {
									MSmartError error = new MSmartError(1011);
									callback.onError(error.getErrorCode(), error.getErrorMsg());
									return;
								}
							}
							callback.onComplete();
						}

						@Override
						public void onFailure(MSmartError error) {
							LogUtils.e(TAG, "responseShareDevice  failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
							callback.onError(error.getErrorCode(), error.getErrorMsg());
						}
					});
		} else {
			callback.onError(1002, Code.getCodeMessage(1002));
		}
	}

	/**
	 * Binds a device the current user already stores. Two cloud calls run in sequence on the
	 * background thread: the bind, which returns the cloud id, and an info fetch for that id. The
	 * local user-device row is then marked as bound to the login user, and the WAN flag and event
	 * follow the fetched online state.
	 */
	@Override
	public void bindUserDevice(String deviceId, final MSmartListener callback) {
		if (TextUtils.isEmpty(deviceId)) {
			LogUtils.e(TAG, "bindUserDevice params invalid");
			callback.onError(4060, Code.getCodeMessage(4060));
			return;
		}
		AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {

			DataDevice device = null;
			MSmartError mSmartError = null;
			String mDeviceId = null;

			@Override
			protected MSmartError doInBackground(Void... params) {
				List<DataDevice> deviceList = queryCurrentUserDevices();
				// The loop has no break and compares ids case-sensitively, so with duplicate ids
				// the last match in the list is the one bound.
				for (DataDevice dataDevice : deviceList) {
					if (deviceId.equals(dataDevice.getDecDeviceId()))
						device = dataDevice;
				}
				if (device == null)
					return new MSmartError(4063);
				else {
					// 请求设备绑定
					SyncClient.post(Urls.command_appliance_user_bind, mDeviceRequest.bindAppliance(device),
							new BaseJsonHttpResponseHandler<BindDeviceResult>(new TypeToken<BaseResult<BindDeviceResult>>() {
							}.getType()) {

								@Override
								public void onSuccess(String rawJsonResponse, BaseResult<BindDeviceResult> response) {
									String id = response.getResult().getId();
									mDeviceId = id;
								}

								@Override
								public void onFailure(MSmartError error) {
									LogUtils.e(TAG, "bind device failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
									mSmartError = error;
								}
							});

					// If the bind failed, the info fetch is skipped, since mDeviceId would still
					// be null.
					if (mSmartError != null) {
						return mSmartError;
					}
					// 重新获取一次设备信息
					SyncClient.post(Urls.command_appliance_info_bind_get, mDeviceRequest.appliancesInfoGet(mDeviceId),
							new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
							}.getType()) {

								@Override
								public void onSuccess(String rawJsonResponse, BaseResult<ApplianceInfoGetResult> response) {
									DataUserDevice dataUserDevice = getUserDeviceDB().queryUserDeviceByUserIdAndSN(getLoginUserId(), response.getResult().getSn());

									dataUserDevice.setBindUserId(getLoginUserId());
									getUserDeviceDB().updateUserDevice(dataUserDevice.getUserDeviceEntity());

									// The online state from the info fetch is written to the
									// device table before the matching event is posted, so
									// handlers reading the table see the new flag.
									if (response.getResult().isOnline()) {
										getDeviceDB().updateWanOnlineStatusBySingle(device.getSN(), true);
										makeWanDeviceOnline(device);
									} else {
										getDeviceDB().updateWanOnlineStatusBySingle(device.getSN(), false);
										makeWanDeviceOffline(device, true);
									}
								}

								@Override
								public void onFailure(MSmartError error) {
									LogUtils.e(TAG, "bind device failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
									mSmartError = error;
								}
							}, mSmartError);
				}

				return mSmartError;
			}

			@Override
			protected void onPostExecute(MSmartError error) {
				super.onPostExecute(error);
				if (null != error) {
					LogUtils.e(TAG, "bind device failed : " + error.toString());
					Util.callOnFailure(callback, error);
				} else {
					callback.onComplete();
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Binds by serial number without needing a local record. A minimal DataDevice is built from
	 * the arguments, with devType parsed as hex, and sent to the cloud. The full device returned
	 * by the info fetch is then stored together with the cloud id.
	 */
	@Override
	public void bindUserDeviceBySn(final String deviceSN, final String devName, final String devType, final short devSubType, final MSmartListener callback) {
		if (TextUtils.isEmpty(deviceSN)) {
			LogUtils.e(TAG, "bindUserDevice params invalid");
			callback.onError(4060, Code.getCodeMessage(4060));
			return;
		}
		AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {

			MSmartError mSmartError = null;
			String mDeviceId = null;

			@Override
			protected MSmartError doInBackground(Void... params) {
				DataDevice device = new DataDevice();
				device.setSN(deviceSN);
				device.setName(devName);
				device.setType(Util.hexStringToByte(devType));
				device.setSubType(devSubType);

				// 请求设备绑定
				SyncClient.post(Urls.command_appliance_user_bind, mDeviceRequest.bindAppliance(device),
						new BaseJsonHttpResponseHandler<BindDeviceResult>(new TypeToken<BaseResult<BindDeviceResult>>() {
						}.getType()) {

							@Override
							public void onSuccess(String rawJsonResponse, BaseResult<BindDeviceResult> response) {
								String id = response.getResult().getId();
								mDeviceId = id;
							}

							@Override
							public void onFailure(MSmartError error) {
								LogUtils.e(TAG, "bind device failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
								mSmartError = error;
							}
						});

				if (mSmartError != null) {
					return mSmartError;
				}
				// 重新获取一次设备信息
				SyncClient.post(Urls.command_appliance_info_bind_get, mDeviceRequest.appliancesInfoGet(mDeviceId),
						new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
						}.getType()) {

							@Override
							public void onSuccess(String rawJsonResponse, BaseResult<ApplianceInfoGetResult> response) {
								DataDevice dataDevice = response.getResult().getDevice();
								dataDevice.setDeviceId(mDeviceId);
								getDeviceDB().insertDeviceBySingle(dataDevice.getDeviceEntity());
								DataUserDevice dataUserDevice = getUserDeviceDB().queryUserDeviceByUserIdAndSN(getLoginUserId(), response.getResult().getSn());
								// If the user has no row for this SN, one is created with the
								// login user as both user and bind user; otherwise the existing
								// row only gets its bind user set.
								if (dataUserDevice == null) {
									UserDevice userDevice = new UserDevice();
									userDevice.setUser_id(getLoginUserId());
									userDevice.setBind_user_id(getLoginUserId());
									userDevice.setDevice_sn(dataDevice.getSN());
									getUserDeviceDB().insertUserDevice(userDevice);
								} else {
									dataUserDevice.setBindUserId(getLoginUserId());
									getUserDeviceDB().updateUserDevice(dataUserDevice.getUserDeviceEntity());
								}
								// Same ordering as in bindUserDevice: the WAN flag is stored
								// first, then the online or offline event is posted.
								if (response.getResult().isOnline()) {
									getDeviceDB().updateWanOnlineStatusBySingle(dataDevice.getSN(), true);
									makeWanDeviceOnline(dataDevice);
								} else {
									getDeviceDB().updateWanOnlineStatusBySingle(dataDevice.getSN(), false);
									makeWanDeviceOffline(dataDevice, true);
								}
							}

							@Override
							public void onFailure(MSmartError error) {
								LogUtils.e(TAG, "bind device failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
								mSmartError = error;
							}
						}, mSmartError);

				return mSmartError;
			}

			@Override
			protected void onPostExecute(MSmartError error) {
				super.onPostExecute(error);
				if (null != error) {
					LogUtils.e(TAG, "bind device failed : " + error.toString());
					Util.callOnFailure(callback, error);
				} else {
					callback.onComplete();
				}
			}
		};
		asyncTask.execute();
	}

	@Override
	public void shareDevice(final String userId, String deviceId, final MSmartListener listener) {
		// Runs its local check on the caller's thread. The device must be in the current user's
		// list, matched by exact id, or the call fails with 4067 and nothing is sent. Empty
		// arguments fail with 1002.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId)) {
			listener.onError(1002, Code.getCodeMessage(1002));
			return;
		}

		DataDevice mDataDevice = null;
		List<DataDevice> dataDeviceList = queryCurrentUserDevices();
		for (DataDevice dataDevice : dataDeviceList) {
			if (deviceId.equals(dataDevice.getDecDeviceId())) {
				mDataDevice = dataDevice;
				break;
			}
		}

		if (mDataDevice == null) {
			listener.onError(4067, Code.getCodeMessage(4067));
			LogUtils.e(TAG, "share device failed, cant find device in sql");
			return;
		}
		// 请求分享设备
		AsyncClient.post(Urls.command_appliance_user_share_send, mDeviceRequest.shareDevice(userId, deviceId),
				new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
				}.getType()) {

					@Override
					public void onSuccess(String rawJsonResponse, BaseResult response) {
						LogUtils.d(TAG, "share device success");
						listener.onComplete();
					}

					@Override
					public void onFailure(MSmartError error) {
						LogUtils.e(TAG, "share device failed, errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
						listener.onError(error.getErrorCode(), error.getErrorMsg());
					}
				});
	}

	/**
	 * Answers a share offered by a device owner, identified by account. In the background, the
	 * account is first resolved to a user id and user record, and the share answer is sent for
	 * that id. On acceptance without errors, the user is saved, and the device is fetched, stored
	 * and announced as both LAN and WAN online.
	 */
	@Override
	public void responseOwnerShareDevice(final String deviceId, final String account,final boolean isAccept, final MSmartListener callback) {

		// An empty device id fails with 4060, and an empty account with 1002, before any
		// background work starts.
		if (TextUtils.isEmpty(deviceId)) {
			callback.onError(4060, Code.getCodeMessage(4060));
			return;
		} else if (TextUtils.isEmpty(account)) {
			callback.onError(1002, Code.getCodeMessage(1002));
			return;
		}

		AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {
			MSmartError mSmartError = null;
			String userId = null;
			User mUser = null;

			@Override
			protected MSmartError doInBackground(Void... params) {
				// 根据账号搜索用户
				SyncClient.post(Urls.command_get_userinfo_by_account, mUserRequest.searchUserByAccount(account), new BaseJsonHttpResponseHandler<UserInfoGetResult>(
						new TypeToken<BaseResult<UserInfoGetResult>>() {
						}.getType()) {

					@Override
					public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
						// The id is kept as a string because the share answer and the later local
						// insert both take it from this field, the insert through Long.valueOf.
						String s = String.valueOf(response.getResult().getId());
						userId = s;
						User user = response.getResult().getUser();
						mUser = user;
					}

					@Override
					public void onFailure(MSmartError error) {
						LogUtils.e(TAG, "search user by account failed : code = " + error.getErrorCode() + " | msg= " + error.getErrorMsg());
						mSmartError = error;
					}
				});

				// 响应拥有者的分享
				SyncClient.post(Urls.command_appliance_share_answer, mDeviceRequest.responeseShareDevice(deviceId, userId, isAccept),
						new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
						}.getType()) {

							@Override
							public void onSuccess(String rawJsonResponse, BaseResult response) {
								LogUtils.d(TAG, "response owner share device success");
							}

							@Override
							public void onFailure(MSmartError error) {
								LogUtils.e(TAG, "responseShareDevice  failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
								mSmartError = error;
							}
						}, mSmartError);

				// 如果同意
				if (isAccept && mSmartError == null) {
					// 保存用户信息到本地数据库
					DBManager.getInstance().getUserDB().insertUser(mUser);

					SyncClient.post(Urls.command_appliance_info_bind_get, mDeviceRequest.appliancesInfoGet(deviceId),
							new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
							}.getType()) {
								@Override
								public void onSuccess(String rawJsonResponse, BaseResult<ApplianceInfoGetResult> response) {

									DataDevice dataDevice = response.getResult().getDevice();
									dataDevice.setDeviceId(deviceId);
									// The device is stored under the login user, with the owner's
									// id as bind user, so later lookups see it as shared rather
									// than owned.
									getUserDeviceDB().insertDevice(getLoginUserId(), dataDevice.getDeviceEntity(), Long.valueOf(userId));
									makeLanDeviceOnline(dataDevice);
									makeWanDeviceOnline(dataDevice);
								}

								@Override
								public void onFailure(MSmartError error) {

									LogUtils.e(TAG, "responseShareDevice  failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
									mSmartError = error;
								}
							}, mSmartError);
				}
				return mSmartError;
			}

			@Override
			protected void onPostExecute(MSmartError error) {
				if (error == null) {
					callback.onComplete();
				} else {
					callback.onError(error.getErrorCode(), error.getErrorMsg());
				}

			}
		};

		asyncTask.execute();
	}

	/**
	 * Withdraws a share between the current user and userId. After the cloud confirms, the device
	 * is read again by id and then by SN. If userId is the bind user, the login user's own link to
	 * the SN is removed; otherwise that user's link is deleted. In both cases the user record is
	 * deleted.
	 */
	@Override
	public void cancelShareDevice(final String userId, final String deviceId, final MSmartListener callback) {
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(deviceId)) {
			AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {

				DataDevice device = null;
				MSmartError mSmartError = null;

				@Override
				protected MSmartError doInBackground(Void... params) {
					List<DataDevice> deviceList = queryCurrentUserDevices();
					for (DataDevice dataDevice : deviceList) {
						if (deviceId.equalsIgnoreCase(dataDevice.getDecDeviceId())) {
							device = dataDevice;
							break;
						}
					}
					if (device != null) {
						SyncClient.post(Urls.command_appliance_user_share_cancel, mDeviceRequest.cancelShareDevice(userId, deviceId),
								new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
								}.getType()) {

									@Override
									public void onSuccess(String rawJsonResponse, BaseResult response) {

										DataDevice dataDevice = getDeviceDB().queryDeviceByDeviceIdBySingle(deviceId);
										if (dataDevice == null) {
											mSmartError =  new MSmartError(4063);
											return;
										}

										// 要取消分享的设备
										DataDevice mDataDevice = getDeviceDB().queryDeviceBySnBySingle(dataDevice.getSN());
										if (mDataDevice == null) {
											mSmartError = new MSmartError(4063);
										} else {
											// The comparison is done as strings. For example,
											// userId "42" with bind user 42 takes the first
											// branch, and the login user's own row for the SN is
											// removed.
											if (mDataDevice.getBindUserId() != null && userId.equals(String.valueOf(mDataDevice.getBindUserId()))) {
												removeDeviceFromSQL(getLoginUserId(), dataDevice.getSN());
												// 删除自己设备
											} else {
												getUserDeviceDB().deleteUserDeviceByUserIdAndSn(Long.valueOf(userId), dataDevice.getSN());
											}
											DBManager.getInstance().getUserDB().deleteUser(Long.valueOf(userId));
											LogUtils.d(TAG, "remove user device success");
										}
									}

									@Override
									public void onFailure(MSmartError error) {
										LogUtils.e(TAG, "cancel share device failed, errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
										mSmartError = error;
									}
								});
						return mSmartError;
					} else {
						return new MSmartError(4063);
					}

				}

				@Override
				protected void onPostExecute(MSmartError error) {
					super.onPostExecute(error);
					if (null != error) {
						LogUtils.e(TAG, "cancel share device failed: " + error.toString());
						Util.callOnFailure(callback, error);
					} else {
						LogUtils.d(TAG, "cancel share device success");
						callback.onComplete();
					}
				}
			};
			asyncTask.execute();
		} else {
			callback.onError(1002, Code.getCodeMessage(1002));
		}

	}

	@Override
	public void getShareUserListByDeviceIds(final List<String> deviceIdList, final MSmartListListener listener) {
		// A null or empty id list fails with 1002 without a request. Otherwise each share entry in
		// the reply becomes one Map, in the order the reply lists them.
		if (deviceIdList != null && deviceIdList.size() > 0) { // 获取这些设备的分享用户列表
			AsyncClient.post(Urls.command_appliance_share_user_list, mUserRequest.getShareUserList(deviceIdList),
					new BaseJsonHttpResponseHandler<ShareUserListGetResult>(new TypeToken<BaseResult<ShareUserListGetResult>>() {
					}.getType()) {

						@Override
						public void onSuccess(String rawJsonResponse, BaseResult<ShareUserListGetResult> response) {
							List<Map<String, Object>> map = new ArrayList<>();
							for (ShareUserListGetResult.Container container : response.getResult().getList()) {
								map.add(Util.convertShareUserToMap(container));
							}
							listener.onComplete(map);
						}

						@Override
						public void onFailure(MSmartError error) {
							LogUtils.e(TAG, "get share user list failed, errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
							listener.onError(error.getErrorCode(), error.getErrorMsg());
						}
					});
		} else {
			listener.onError(1002, Code.getCodeMessage(1002));
		}
	}

	private WifiConnectivityManager getBindWifiManager() {
		// Every Wi-Fi call in this class goes through this shared WifiConnectivityManager
		// instance, so connecting and scanning use the same object.
		return WifiConnectivityManager.getInstance();
	}

	/**
	 * 发送设备WAN下线事件
	 */
	private void makeWanDeviceOffline(DataDevice device, boolean isDeviceInSQL) {
		// isDeviceInSQL is passed through to the event. Callers here pass true after adding or
		// binding a device, and false after its local record has been removed.
		EventBus.getDefault().post(new MakeWanDeviceOfflineEvent(device, isDeviceInSQL));
	}

	/**
	 * 发送设备WAN上线事件
	 */
	private void makeWanDeviceOnline(DataDevice device) {
		EventBus.getDefault().post(new MakeWanDeviceOnlineEvent(device));
	}

	/**
	 * 发送设备Lan上线事件
	 */
	private void makeLanDeviceOnline(DataDevice device) {
		EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(device));
	}

	/**
	 * 发送设备Lan下线事件
	 */
	private void makeLanDeviceOffline(DataDevice device, boolean isDeviceInSQL) {
		// Same flag rule as makeWanDeviceOffline: false after the local link was removed, true
		// otherwise.
		EventBus.getDefault().post(new MakeLanDeviceOfflineEvent(device, isDeviceInSQL));
	}

	@Deprecated
	public void onEventMainThread(MakeLanDeviceOnlineEvent event) {

	}

	/**
	 * 获取当前用户登录Id
	 */
	private Long getLoginUserId() {
		// Read from SharedPreferences on every call rather than cached, so a login change takes
		// effect at once. The cast requires the stored value to be a Long, and
		// DataUser.INVALID_USER_ID is returned when the key is absent.
		return (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_USER_ID, DataUser.INVALID_USER_ID);
	}

	private List<DataDevice> queryCurrentUserDevices() {
		// Most lookups by SSID or decoded id in this class search this list, so they only see
		// devices linked to the logged-in user.
		return getUserDeviceDB().queryAllDevicesByUeserId(getLoginUserId());
	}

	private boolean removeDeviceFromSQL(long userId, String sn) {
		// Deletes only the user-device link for this user and SN; callers in this class ignore the
		// returned boolean.
		return getUserDeviceDB().deleteDeviceByUserIdAndSN(userId, sn);
	}

	private IUserFriendDB getUserFriendDB() {
		return DBManager.getInstance().getUserFriendDB();
	}

	private IUserDeviceDB getUserDeviceDB() {
		return DBManager.getInstance().getUserDeviceDB();
	}

	private IDeviceDB getDeviceDB() {
		return DBManager.getInstance().getDeviceDB();
	}

	/**
	 * 配置进度以 6005 通知（totalStep、currentStep、description），完成时以设备 Map 回调
	 */
	private RequestCallback<Bundle> toProgressCallback(final MSmartMapListener listener,
													   final MSmartStatusNotifyListener notifyListener) {
		// The notify listener is optional, but the result listener is used without a null check.
		// The finished device is converted with the false flag, as in configureDeviceToWifi.
		return new RequestCallback<Bundle>() {
			@Override
			public void onComplete(Bundle bundle) {
				Map<String, Object> progress = new HashMap<String, Object>();
				progress.put("totalStep", bundle.getInt("totalStep"));
				progress.put("currentStep", bundle.getInt("currentStep"));
				progress.put("description", bundle.getString("currentStepDescription"));
				if (notifyListener != null) {
					notifyListener.onNotify(6005, progress);
				}
				if (bundle.getBoolean("isFinished")) {
					listener.onComplete(Util.convertDataDeviceToMap((DataDevice) bundle.getSerializable("device"), false));
				}
			}

			@Override
			public void onError(MSmartError error) {
				Util.callOnFailure(listener, error);
			}
		};
	}

	private RequestCallback<Void> toVoidCallback(final MSmartListener listener) {
		// Both branches check for a null listener, so the stop methods that use this wrapper can
		// be called with null.
		return new RequestCallback<Void>() {
			@Override
			public void onComplete(Void result) {
				if (listener != null) {
					listener.onComplete();
				}
			}

			@Override
			public void onError(MSmartError error) {
				if (listener != null) {
					listener.onError(error.getErrorCode(), error.getErrorMsg());
				}
			}
		};
	}

	@Override
	public void release() {
		// Teardown stops event delivery first, then the LAN scan, then resets the direct-AP
		// manager with a no-op listener. The SSID-add, MSC, multicast and other configuration
		// managers are not reset here.
		EventBus.getDefault().unregister(this);
		stopScanDeviceInWifi();
		stopConfigureDeviceToDirectAP(new MSmartListener() {
			@Override
			public void onComplete() {
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
			}
		});
		isInitialized = false;
		LogUtils.i(TAG, "release success");
	}
}
