/*
 * Shows the appliances found on the current Wi-Fi and binds the one the user picks. onCreate takes
 * one of two paths: it binds a device passed in the AUTO_ADD extra at once, or it builds the grid,
 * starts an MSC multicast with saved router credentials and shows a loading dialog. In both paths
 * the account's device list is fetched first, and its callback starts a delayed Wi-Fi scan. Each
 * scan result drops devices the account already owns, merges the rest into the static mCacheList
 * shown by the grid, and counts discovery rounds until a device appears or the round limit leads
 * to a failure or Wi-Fi setup screen. Confirming a device queries its bind info, broadcasts the
 * new card to the main screen and finishes.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.BindDeviceBindInfo;
import com.branoro.ai.b2b.datas.BindErrorCode;
import com.branoro.ai.b2b.datas.BindHomeDevice;
import com.branoro.ai.b2b.datas.DataHome;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.AutoLinkTextView;
import com.branoro.ai.b2b.views.CommonTopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extends the bind-device base activity, whose showErrorMsg, goToBindFailed, startActivityTime and
 * USER_FOR_LOGIN this class uses.
 */
public class ActivityBindDeviceSelectAppliances extends ActivityBindDeviceBase {
	static final int HANDLER_STARTSCAN_REAL = 1;
	static final String TAG_ = "UITIME";
	private static final String TAG = "ActivityBindDeviceSelectAppliances";
	/**
	 * Discovery rounds allowed before giving up: this one applies without a type filter, the MSC
	 * one with a filter.
	 */
	private static final int BROADCAST_FIND_DEVICE_MAX_TIMES = 2;
	private static final int MSC_FIND_DEVICE_MAX_TIMES = 5;

	/**
	 * Intent extra key that carries a device to bind directly, skipping the selection grid.
	 */
	public static String AUTOFlAG = "AUTO_ADD";
	private ModelBindDeviceManager mModelBindDeviceManager;
	private DeviceAdapter mAdapter;
	private CommonTopBar mTopBar;
	private GridView mGridView;
	private Button mConfirmButton;
	private TextView mTipTextView;
	private AutoLinkTextView mAddOtherDevice;
	private List<BindHomeDevice> mHomeDeviceList;
	/**
	 * Static, so its contents outlive this activity and are reused by the next instance unless
	 * cleared or replaced.
	 */
	private static CopyOnWriteArrayList<BindBroadcastDevice> mCacheList; // 扫描获取到的设备列表

	private BindBroadcastDevice mSelectDevice;
	private BindDeviceBindInfo mBindDeviceBindInfo;
	private int mFindDeviceTimes;
	/**
	 * When non-null, the screen is in filtered mode: only devices whose type matches it ignoring
	 * case are listed, and account devices are not excluded.
	 */
	private String mTypeFilter = null;//过滤类型
	/**
	 * Device ID to the number of consecutive scans it has been missing from, used by
	 * confirmBroadcastList to decide removal.
	 */
	Map<String, Integer> mNeedConfirmDeviceId = new HashMap<String, Integer>();


	private HashMap<String, String> mSavedRouterInfo;
	private ArrayList<DataHome> mHomeList;

	/**
	 * Cleared once a device is listed or the round limit is hit, after which scan results only
	 * refresh the grid.
	 */
	private boolean isFindingDevice = true;
	/**
	 * Guard so goToBindBroadcastDevice launches the configure screen only once per initialization.
	 */
	boolean isReadyGotoActivityBindBroadcaseDeviceConfigure = false;
	/**
	 * Overrides dispatchMessage directly, so the delayed message runs startScanReal on the main
	 * thread; finish removes it so no scan starts after the screen closes.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == HANDLER_STARTSCAN_REAL) {
				startScanReal();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		long startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);

		// A device in this extra means auto-add mode: no layout is set and binding starts at once.
		mSelectDevice = (BindBroadcastDevice) getIntent()
				.getSerializableExtra(AUTOFlAG);

		if (mSelectDevice != null) {
			showProgress(getString(R.string.binding_device));
			previousDataInitialization();
			queryDeviceInfo(mSelectDevice.deviceID, mSelectDevice.SN,
					mSelectDevice.deviceName, mSelectDevice.deviceType,
					mSelectDevice.deviceSubType);
		} else {

			// Normal mode: views must exist before viewInitialization looks them up.
			setContentView(R.layout.activity_bind_device_select_appliances);
			initialize();
		}

		// Logs the time spent in this method, with its name taken from the current stack trace.
		HelperLog.i(
				TAG_,
				Thread.currentThread().getStackTrace()[2].getMethodName() + ":"
						+ (System.currentTimeMillis() - startTime));
	}

	private void initialize() {
		dataInitialization();
		viewInitialization();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HelperLog.logi(TAG, "onActivityResult", "requestCode = " + requestCode + " resultCode = " + resultCode);

		switch (requestCode) {
			case USER_FOR_LOGIN:
                HelperLog.i(TAG,"USER_FOR_LOGIN");
				finish();
                break;
		}

	}

	@Override
	public void catchPushMessage(ActivityMBase.DataPushObj dataPush) {
		super.catchPushMessage(dataPush);
		if (dataPush.status == 6002) {
			stopLoading();
			stopScan();
		}
	}

	/**
	 * Shared setup for both modes; getAccountDevice's callback is what eventually starts scanning.
	 */
	private void previousDataInitialization() {
		mModelBindDeviceManager = ModelBindDeviceManager.getInstance();
		// Created only once, so an earlier instance's scan results stay visible unless cleared
		// below.
		if (mCacheList == null) {
			mCacheList = new CopyOnWriteArrayList<BindBroadcastDevice>();
		}

		mHomeDeviceList = new ArrayList<BindHomeDevice>();

		getAccountDevice();

		// Re-arms the single-launch guard used by goToBindBroadcastDevice.
		isReadyGotoActivityBindBroadcaseDeviceConfigure = false;
	}

	private void dataInitialization() {
		HelperLog.i(TAG, "dataInitialization");
		previousDataInitialization();
		final Intent intent = getIntent();

		// Filtered mode clears stale devices from earlier instances before any new list is merged.
		mTypeFilter = intent.getStringExtra("typeFilter");
		if (mTypeFilter != null) {
			mCacheList.clear();
		}

		HelperLog.i(TAG, "int selectappliance typeFilter=" + mTypeFilter
				+ " mCacheList.size()=" + mCacheList.size());

		// A passed cacheList replaces the current contents rather than adding to them.
		if (intent.getSerializableExtra("cacheList") != null) {
			List<BindBroadcastDevice> list = (List<BindBroadcastDevice>) intent
					.getSerializableExtra("cacheList");
			mCacheList.clear();
			for (BindBroadcastDevice d : list) {
				// With a filter, a device is kept only if its type is non-null and equals the
				// filter ignoring case; without a filter every device is kept.
				if (mTypeFilter != null
						&& (mTypeFilter == null || d.deviceType == null || !d.deviceType
								.toLowerCase().equals(mTypeFilter.toLowerCase()))) {
					continue;
				}
				mCacheList.add(d);
			}
		}
		HelperLog.i(TAG, "int selectappliance typeFilter=" + mTypeFilter
				+ " mCacheList.size()2=" + mCacheList.size());
		// Null arguments make sendMscMulticast fall back to the current SSID and its saved
		// password.
		sendMscMulticast(null, null);
	}

	private void viewInitialization() {
		HelperLog.i(TAG, "viewInitialization");
		initTopBar(getResources().getString(R.string.select_devices));

		// Filtered mode swaps the tip text and hides the add-other-device link.
		if (mTypeFilter != null) {
			((TextView) findViewById(R.id.tip_textView))
					.setText(R.string.select_devices_tip);
			findViewById(R.id.add_other_device_textView).setVisibility(
					View.GONE);
		}

		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is selected until a grid item is tapped, unless auto-add mode set the
				// device.
				if (mSelectDevice == null) {
					MToast.show(
							ActivityBindDeviceSelectAppliances.this,
							getString(R.string.bind_device_select_device));
				} else {
					queryDeviceInfo(mSelectDevice.deviceID, mSelectDevice.SN,
							mSelectDevice.deviceName, mSelectDevice.deviceType,
							mSelectDevice.deviceSubType);
				}
			}
		});
		mGridView = (GridView) findViewById(R.id.gridView);
		mAddOtherDevice = (AutoLinkTextView) findViewById(R.id.add_other_device_textView);
		mAddOtherDevice.setAutoLinkText(getString(R.string.bind_device_add_other_device));
		mAddOtherDevice.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSelectWlan();
			}
		});
		mAdapter = new DeviceAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setNumColumns(2);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapter.updateSelect(position);
				// Grid positions index mCacheList directly, because the adapter reads the same
				// list.
				mSelectDevice = mCacheList.get(position);
			}
		});

		mTipTextView = (TextView) findViewById(R.id.tip_textView);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Gives the grid the screen height minus the tip, margins, button and two list-item
		// heights.
		ViewGroup.LayoutParams lp = mGridView.getLayoutParams();
		lp.height = dm.heightPixels
				- mTipTextView.getLayoutParams().height
				- getResources().getDimensionPixelSize(
						R.dimen.bind_device_select_wlan_tip_margin_top)
				- getResources().getDimensionPixelSize(
						R.dimen.bind_device_select_wlan_tip_margin_bottom)
				- getResources().getDimensionPixelSize(R.dimen.green_button_margin)
				- getResources().getDimensionPixelSize(
						R.dimen.green_button_margin_t)
				- mConfirmButton.getLayoutParams().height
				- getResources().getDimensionPixelSize(
						R.dimen.common_list_item_height) * 2;

		// The dialog appears only if no cached devices exist yet; startScanReal dismisses it once
		// the list is non-empty.
		startLoading(getResources().getString(
				R.string.bind_device_discovery_device));
	}

	/**
	 * Stops the dialog, the Wi-Fi scan and the MSC packets before closing, so none keep running
	 * after the screen is gone.
	 */
	@Override
	protected void handleBackPressed() {
		stopLoading();
		stopScan();
		mModelBindDeviceManager.stopMscPacket();
		finish();
	}

	private void initTopBar(String title) {
		if (mTopBar == null) {
			mTopBar = (CommonTopBar) findViewById(R.id.top_bar);
		}
		if (mTopBar != null) {
			mTopBar.setTitle(title);
			mTopBar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {

				@Override
				public void leftClick() {
					handleBackPressed();
				}
			});
		}
	}

	private void stopLoading() {
		UiUtils.dismissLoadingDialog(this);
	}

	private void startLoading(String msg) {
		if (mCacheList == null || mCacheList.size() == 0) {
			UiUtils.showLoadingDialog(this, msg);
		}
	}

	private void getAccountDevice() {
		HelperLog.logi(TAG, "获取该用户所有设备");
		mModelBindDeviceManager
				.getAllDeviceList(new ModelCallback<List<BindHomeDevice>>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish(ModelData<List<BindHomeDevice>> data) {
						// The scan starts only after the account devices arrive, so containsDevice
						// can exclude them.
						mHomeDeviceList = data.data;
						startScan();
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						HelperLog.logi(TAG, "获取该用户所有设备失败: " + errorCode
								+ " = " + errorMsg);
						showErrorMsg(errorCode, errorMsg, false);
					}
				});
	}

	private void sendMscMulticast(String routerSSID, String routerPassword) {
		HelperLog.i(TAG, "start sendMscMulticast.");
		// Either argument empty triggers the lookup of saved credentials for the SSID in use now.
		if (TextUtils.isEmpty(routerSSID) || TextUtils.isEmpty(routerPassword)) {
			getSavedRouterInfo();
			// 获取当前wifi及已保存的密码
			routerSSID = mModelBindDeviceManager.getCurrentSSID();
			// An SSID with no saved entry gives null here and ends the method without sending.
			routerPassword = mSavedRouterInfo.get(routerSSID);
			// wifi 或密码为空则不发送mscm
			if (TextUtils.isEmpty(routerSSID) || TextUtils.isEmpty(routerPassword)) {
				HelperLog.i(TAG, "no need to sendMscMulticast.");
				return;
			}
		}

		HelperLog.i(TAG, "currSsid = " + routerSSID);
		// Sends the SSID and password with an empty third argument.
		mModelBindDeviceManager.startMscPacket(routerSSID, routerPassword, "");
	}

	private void getSavedRouterInfo() {

		if (mSavedRouterInfo == null) {
			mSavedRouterInfo = new HashMap<String, String>();
		}

		boolean result = PropertyManager.getRouterInfo(this, mSavedRouterInfo);

		HelperLog.logi(TAG, "get saved router info : result=" + result);

		for (String key : mSavedRouterInfo.keySet()) {
			HelperLog.logi(TAG,
					" getSavedRouterInfo :  key= " + key);
		}

	}

	/**
	 * 设备扫描
	 */
	private void startScan() {

		// Stopping first avoids two scans overlapping; the real start is posted 3000 ms later
		// through the handler.
		stopScan();
		handler.sendEmptyMessageDelayed(HANDLER_STARTSCAN_REAL, 3000);
	}

	private void startScanReal() {

		HelperLog.logi(TAG, "开始扫描wifi下面已配置设备");
		mModelBindDeviceManager
				.startScanDeviceInWifi(new ModelCallback<CopyOnWriteArrayList<BindBroadcastDevice>>() {
					@Override
					public void onStart() {
						HelperLog.i(TAG, "scan device start");
					}

					@Override
					public void onFinish(
							ModelData<CopyOnWriteArrayList<BindBroadcastDevice>> data) {
						HelperLog.i(TAG, "scan device success");
						CopyOnWriteArrayList<BindBroadcastDevice> deviceList = data.data;
						// The copy-on-write list iterates over a snapshot, so removing an entry
						// inside this loop does not disturb it.
						for (BindBroadcastDevice broadcastDevice : deviceList) {
							HelperLog.i(TAG, "find device : "
									+ broadcastDevice.deviceName);
							// Devices already bound to the account are not offered again.
							if (containsDevice(broadcastDevice.SN)) {
								deviceList.remove(broadcastDevice);
							}
						}

						// Merge threshold 4: a listed device disappears only after it is absent
						// from five scans in a row after the first miss.
						confirmBroadcastList(deviceList,4);
						HelperLog.i(TAG,
								"isFindingDevice=" + isFindingDevice
										+ ", mFindDeviceTimes="+ mFindDeviceTimes+" mCacheList.size()="+mCacheList.size());
						if (isFindingDevice) {
							// Example without a filter and no devices: rounds move 0 to 1 and 1 to
							// 2, and the third result finds 2 not below 2 and times out to Wi-Fi
							// setup.
							int findDeviceMaxTime = mTypeFilter != null ? MSC_FIND_DEVICE_MAX_TIMES
									: BROADCAST_FIND_DEVICE_MAX_TIMES;
							if (mFindDeviceTimes < findDeviceMaxTime) {
								mFindDeviceTimes++;
								// A non-empty list ends discovery and the dialog, but the scan
								// keeps running to refresh the grid.
								if (mCacheList.size() > 0) {
									isFindingDevice = false;
									stopLoading();
								}
							} else {
								// With a filter the timeout reports an MSC configure failure;
								// without one it sends the user to Wi-Fi setup.
								HelperLog.loge(TAG, "发现设备超时");
								isFindingDevice = false;
								stopScan();
								stopLoading();
								if (mTypeFilter != null) {
									goToBindFailed(
											ActivityBindDeviceSelectAppliances.this,
											BindErrorCode.MSC_CONFIGURE_FAILED);
								} else {

									goToSelectWlan();
								}
							}
						}
						// Null in auto-add mode, where no grid was built.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(int errorcode, String errorMsg) {
						HelperLog.loge(TAG, "扫描设备失败：" + errorMsg);
						// Any scan error abandons discovery and goes to Wi-Fi setup.
						stopLoading();
						stopScan();
						goToSelectWlan();
					}
				});

	}

	private void stopScan() {
		HelperLog.logi(TAG, "stop scan");
		mModelBindDeviceManager.stopScanDeviceInWifi();
	}

	/**
	 * 设备是否已经添加到帐户下
	 * 
	 * @param deviceSN
	 * @return boolean
	 */
	private boolean containsDevice(String deviceSN) {

		// Filtered mode keeps every device, even ones already in the account.
		if (mTypeFilter != null) {
			return false;
		}

		if (mHomeDeviceList.size() == 0)
			return false;
		for (BindHomeDevice l : mHomeDeviceList) {
			if (deviceSN.equals(l.SN)) {
				HelperLog.i(TAG, "find device in family : " + l.toString());
				return true;
			}
		}
		return false;
	}

	private void queryDeviceInfo(String deviceID, String deviceSN,
			String deviceName, String deviceType, short subType) {

		HelperLog.i(TAG, "deviceID 为：" + deviceID);

		byte[] b = deviceID.getBytes();
		// IDs equal to "0", starting with six zeros, or whose first two bytes match these two
		// constants skip the bind-info query and go straight to configuration.
		if ("0".equals(deviceID) || deviceID.startsWith("000000")
				|| (b[0] == 0x32 && b[1] == 0x38)) {
			HelperLog.e(TAG, "虚拟id,直接绑定");
			goToBindBroadcastDevice();
			return;
		}

		// The model's callback runs onStart before the query, so the loading dialog shows only
		// while the cache is empty.
		mModelBindDeviceManager.getDeviceBindInfo(deviceSN, deviceName,
				deviceType, subType, new ModelCallback<BindDeviceBindInfo>() {
					@Override
					public void onStart() {
						HelperLog.i(TAG, "开始查询家电绑定信息...");
						startLoading(getResources().getString(R.string.bind_device_get_information));
					}

					@Override
					public void onFinish(ModelData<BindDeviceBindInfo> data) {
						stopLoading();
						HelperLog.i(TAG, "家电信息及绑定关系查询 mBindDeviceBindInfo  > "
								+ String.valueOf(mBindDeviceBindInfo));
						// A successful query treats the device as added and announces it to the
						// main screen.
						sendAddBroadcastToMain();
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						HelperLog.e(TAG, "查询家电绑定信息失败：" + errorCode + " = "
								+ errorMsg);
						stopLoading();
						showErrorMsg(errorCode, errorMsg, false);
						goToBindFailed(errorCode, errorMsg);
					}
				});

	}

	private void sendAddBroadcastToMain() {
		HelperLog.i(TAG, "发送广播到主界面, mBroadcastDevice: "
				+ mSelectDevice.toString());
		// Raises the stored device and home counts by one for the new card.
		AppDataSize.getInstanse().addDeviceSize(1);
		AppDataSize.getInstanse().addHomeSize(1);

		Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");

		intent.putExtra("type", 16);
		intent.putExtra("deviceType", mSelectDevice.deviceType);

		intent.putExtra("deviceID", mSelectDevice.deviceID);
		intent.putExtra("deviceName", mSelectDevice.deviceName);
		intent.putExtra("home_id", MainApplication.getSelectedHomeId());

		sendBroadcast(intent);

		// Resets startActivityTime right before finish, so finish's one-second check logs no
		// failure event for this success path.
		startActivityTime = System.currentTimeMillis();
		finish();
	}

	private void handleDataDeviceBindInfo() {
		// Routes by bind info: familyId other than -1 leads to joining that family, otherwise to
		// configuring the device.
		if (mBindDeviceBindInfo == null) {
			HelperLog.e(TAG, "家电绑定信息为空");
			MToast.show(getApplicationContext(), "家电绑定信息为空");
		} else if (mBindDeviceBindInfo.familyId != -1) {
			HelperLog.i(TAG, "已绑定到家庭：familyId = "
					+ mBindDeviceBindInfo.familyId);
			goToJoinFamily();
		} else {
			goToBindBroadcastDevice();
		}
	}

	/**
	 * Merges a scan result into mCacheList, adding new IDs and removing IDs that stay missing for
	 * more than times consecutive merges.
	 */
	private void confirmBroadcastList(CopyOnWriteArrayList<BindBroadcastDevice> deviceList,int times) {
		// With nothing cached and no filter, the scan's list object itself becomes the cache, so
		// later merges modify that same list.
		if (mCacheList.size() == 0 && mTypeFilter == null) {
			mCacheList = deviceList;
		} else {
			// ID snapshots of the cache and of the new scan, compared by deviceID only.
			CopyOnWriteArrayList<String> cacheDeviceIdList = new CopyOnWriteArrayList<String>();
			CopyOnWriteArrayList<String> tempDeviceIdList = new CopyOnWriteArrayList<String>();
			int i,j;
			for (i = 0; i < mCacheList.size(); i++) {
				cacheDeviceIdList.add(mCacheList.get(i).deviceID);
			}

			for (i = 0; i < deviceList.size(); i++) {
				tempDeviceIdList.add(deviceList.get(i).deviceID);
			}

			// 将新数据与旧数据进行对比 将新设备直接添加到列表
			for (i = 0; i < tempDeviceIdList.size(); i++) {

				// A new ID is recorded even when the filter rejects its device, so it is never
				// flagged as missing from this scan.
				if (!cacheDeviceIdList.contains(tempDeviceIdList.get(i))) {
					cacheDeviceIdList.add(tempDeviceIdList.get(i));
					for (j = 0; j < deviceList.size(); j++) {
						BindBroadcastDevice d = deviceList.get(j);
						HelperLog.i(TAG,"  mCacheList.size()="+mCacheList.size()+" want add type:"+d.deviceType);
						// First device in the scan with this ID that passes the filter is added;
						// the break keeps duplicates of one ID out.
						if ((mTypeFilter == null ||
								(mTypeFilter !=null && d.deviceType != null && d.deviceType.toLowerCase().equals(
								mTypeFilter.toLowerCase()))) && deviceList.get(j).deviceID.equals(tempDeviceIdList.get(i))) {
							HelperLog.i(TAG,"  mCacheList.size()="+mCacheList.size()+" add type:"+d.deviceType);
							mCacheList.add(deviceList.get(j));
							break;
						}
					}
				}

				// 将在旧列表中 --> 新列表中的数据 从待删除列表中删除
				if (mNeedConfirmDeviceId.containsKey(tempDeviceIdList.get(i))) {
					mNeedConfirmDeviceId.remove(tempDeviceIdList.get(i));
				}

			}

			// 将旧列表中在新列表中id不存在的数据添加到待删除列表中
			for (i = 0; i < cacheDeviceIdList.size(); i++) {
				// First miss stores 0; each later miss adds one, and reappearing in a scan removes
				// the entry and resets the count.
				if (!tempDeviceIdList.contains(cacheDeviceIdList.get(i))) {
					if (mNeedConfirmDeviceId.keySet().contains(
							cacheDeviceIdList.get(i))) {
						Integer confirmCount = mNeedConfirmDeviceId
								.get(cacheDeviceIdList.get(i));
						confirmCount++;

						// Example with times 4: stored counts run 0, 1, 2, 3, 4, and the sixth
						// consecutive miss reaches 5 and removes the device.
						if (confirmCount > times) {
							mNeedConfirmDeviceId.remove(cacheDeviceIdList
									.get(i));
							for (j = 0; j < mCacheList.size(); j++) {
								if (mCacheList.get(j).deviceID.equals(cacheDeviceIdList.get(i))) {
									mCacheList.remove(j);
									break;
								}

							}
						} else {
							mNeedConfirmDeviceId.put(cacheDeviceIdList.get(i),
									confirmCount);
						}
					} else {
						mNeedConfirmDeviceId.put(cacheDeviceIdList.get(i), 0);
					}
				}
			}
		}

	}

	private void goToJoinFamily() {
		HelperLog.logi(TAG, "go to join family");
		stopScan();
		Intent intent = new Intent(this, ActivityBindDeviceJoinFamily.class);
		intent.putExtra("broadcastDevice", mSelectDevice);
		intent.putExtra("bindDeviceBindInfo", mBindDeviceBindInfo);
		startActivity(intent);
		startActivityTime = System.currentTimeMillis();
		finish();
	}

	private void goToBindBroadcastDevice() {
		HelperLog
				.logi(TAG,
						"go to bind BroadcastDevice isReadyGotoActivityBindBroadcaseDeviceConfigure?"
								+ isReadyGotoActivityBindBroadcaseDeviceConfigure);

		// Repeated calls before finish completes are ignored by this flag.
		if (!isReadyGotoActivityBindBroadcaseDeviceConfigure) {
			isReadyGotoActivityBindBroadcaseDeviceConfigure = true;

			stopScan();
			Intent intent = new Intent(this,
					ActivityBindBroadcaseDeviceConfigure.class);
			intent.putExtra("broadcastDevice", mSelectDevice);
			startActivity(intent);
			startActivityTime = System.currentTimeMillis();
			finish();
		}

	}

	private void goToSelectWlan() {
		HelperLog.logi(TAG, "go to select wlan");
		stopLoading();
		stopScan();
		Intent intent = new Intent(this, ActivitySettingWlan.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Overload without errorCode; unlike the one below it does not stop the scan before finishing.
	 */
	private void goToBindFailed(BindErrorCode bindErrorCode) {
		HelperLog.logi(TAG, "跳转到失败界面");
		goToBindFailed(getApplicationContext(), bindErrorCode);
		finish();
	}

	private void goToBindFailed(int errorCode, String errorMsg) {
		HelperLog.logi(TAG, "跳转到失败界面");
		stopScan();
		goToBindFailed(getApplicationContext(), errorCode, errorMsg);
		finish();
	}

	private class DeviceAdapter extends BaseAdapter {

		class ViewHolder {

			ImageView productIcon;
			ImageView checkBox;
			TextView title;
		}

		private LayoutInflater mInflater;

		private int mSelectPosition;

		public DeviceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// -1 leaves every item unchecked until updateSelect is called.
			mSelectPosition = -1;
		}

		public void updateSelect(int position) {
			mSelectPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reads the static cache on every call, so notifyDataSetChanged after a merge shows
			// the current list.
			return mCacheList.size();
		}

		@Override
		public BindBroadcastDevice getItem(int position) {
			return mCacheList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.bind_device_list_item, parent, false);
				vh = new ViewHolder();
				vh.productIcon = (ImageView) convertView
						.findViewById(R.id.product_icon);
				vh.checkBox = (ImageView) convertView
						.findViewById(R.id.checkBox);
				vh.title = (TextView) convertView
						.findViewById(R.id.device_name);
				convertView.setTag(vh);
				convertView.setMinimumHeight(convertView.getWidth());
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.productIcon
					.setImageResource(mModelBindDeviceManager
							.getProductIconResId(getItem(position).deviceType));
			// Only the item at mSelectPosition shows the checked image; recycled views are reset
			// each time.
			vh.checkBox
					.setImageResource(position == mSelectPosition ? R.drawable.checkbox_checked
							: R.drawable.checkbox_unchecked);
			vh.title.setText(getItem(position).deviceName);
			return convertView;
		}

	}

	@Override
	public void finish() {

		// In filtered mode, the failure event is logged at most once per second, measured from
		// startActivityTime, which the paths that move on reset first. A configType outside
		// CONFIG_MODE_STRING adds no mode name.
		if (mTypeFilter != null
				&& (System.currentTimeMillis() - startActivityTime) > 1000) {
			startActivityTime = System.currentTimeMillis();
			int configType = getIntent().getIntExtra("configType", -1);
			UMEvent.onEvent(this,"networkConfig","配网失败"+((configType >= 0 && configType < ActivityBindDeviceConfigure.CONFIG_MODE_STRING.length)?ActivityBindDeviceConfigure.CONFIG_MODE_STRING[configType]:""));
		}
		// Drops a pending delayed scan start so startScanReal cannot run after the activity has
		// closed.
		handler.removeMessages(HANDLER_STARTSCAN_REAL);
		super.finish();
	}
}
