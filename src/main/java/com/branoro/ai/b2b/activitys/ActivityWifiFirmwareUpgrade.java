/*
 * Shows the Wi-Fi devices found on the local network so the user can pick one and read its Wi-Fi
 * firmware version. onCreate creates mDevList, then the views and adapter, then initData seeds
 * mBroadcastDeviceList from the "staDevice" intent extra. onResume starts a LAN scan whose results
 * are merged by SN into mBroadcastDeviceList, and every reported name is queued in
 * mBroadcastDeviceNameList. Each scan result posts REFRESH_DATA, and the handler copies broadcast
 * devices into mDevList by SSID, dropping those missing from four refreshes in a row. Tapping a
 * row queries the version and, on success, opens ActivityWifiFirmwareVersionDetail; onPause stops
 * the scan.
 */
package com.branoro.ai.b2b.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.utilitys.WifiFirmwareVersionUtil;
import com.branoro.ai.b2b.views.LoadingView;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 扫描设备界面：<br/>
 * 1.已经配网好的设备，通过UDP广播帧扫描到；<br/>
 * 2.已经配网未好的设备，通过Ap热点方式扫描到；<br/>
 */
public class ActivityWifiFirmwareUpgrade extends ActivityMBase {

	private static final int SCAN_TIMES = 2;

	private static final int BROADCAST_INTERVAL = 2000;

	private static final int WIFI_SIGNAL_LEVEL_MIN = -80;


	/**显示可用设备列表  */
	private ListView mDeviceListView = null;


	/** 设备列表的适配器 */
	private DeviceListAdapter mDeviceListAdapter;

	/** 设备名称为key，值为连续未扫描到的次数 */
	private Map<String, Integer> mNeedComfirmBroadcastDevice;

	private HashMap<Byte, Integer> devicesTypeKinds = null;

	/**
	 * Rows shown by the list adapter, one per SSID (Device4FirmwareUpgrade.equals compares only
	 * mSsid); a copy-on-write list so rows can be removed while it is being iterated.
	 */
	private CopyOnWriteArrayList<Device4FirmwareUpgrade> mDevList;

	/** 用于局域网内的广播扫描的设备 */
	private CopyOnWriteArrayList<BindBroadcastDevice> mBroadcastDeviceList;

	/** 作比对，以便于删除*/
	private List<String> mBroadcastDeviceNameList;

	/** 存放ap热点方式扫描到的设备 */
	private List<ScanResult> mUnConfiguredDevList;

	private LoadingView mLoadingView;

	private ProgressDialog mProgressDialog;

	private final static int SHOW_PROGRESS = 0;
	private final static int DIMISS_PROGRESS = 1;
	private final static int REFRESH_DATA = 2;


	private View mEmptyView;


	/**
	 * Bound to the looper of the thread that constructs the activity, the UI thread, so scan
	 * callbacks hand their results here before the list and adapter are touched.
	 */
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

		        case DIMISS_PROGRESS:
		        	HelperLog.d("ActivityMBase", "dimiss progress main handler call.");
		            break;
				case REFRESH_DATA:
					HelperLog.e("ActivityMBase", "REFRESH_DATA BroadcastDeviceList = " + mBroadcastDeviceList);
					// Merges the broadcast devices into mDevList and prunes stale ones before the
					// adapter is told to redraw.
					putScanStaDevice();
					putScanApDevice();
					// The empty view is attached only when a refresh leaves no rows.
					if (mDevList.isEmpty()) {
						mDeviceListView.setEmptyView(mEmptyView);
					}
					mDeviceListAdapter.notifyDataSetChanged();

		        	break;
				default:
					break;
			}
		}
	};

	public static final String DEVICE_SSID = "device_ssid";
	public static final String DEVICE_TYPE = "device_type";
	public static final String DEVICE_HOST_IP = "device_host_ip";
	public static final String DEVICE_HOST_PORT = "device_host_port";
	public static final String DEVICE_ID = "device_id";
	public static final String DEVICE_IS_UNCONFIGURED = "device_is_unconfigured";

	/**
	 * Builds a row for each device in mBroadcastDeviceList and adds it unless a row with the same
	 * SSID exists. For an existing row, only the device ID is refreshed, and only when both IDs
	 * are non-null and differ.
	 */
	private void putScanStaDevice() {

		if (mBroadcastDeviceList != null) {

			Device4FirmwareUpgrade dd;
			for (BindBroadcastDevice dev : mBroadcastDeviceList) {
				// The type string loses its first two characters and is read as hex, e.g. "0xAC"
				// gives "AC", parsed as 172 and narrowed to the byte -84.
				dd = new Device4FirmwareUpgrade(dev.deviceSSID, dev.deviceName, (byte)Integer.parseInt(dev.deviceType.substring(2), 16), dev.ip, dev.port, dev.deviceID);

				boolean alreadExist = false;
				for (Device4FirmwareUpgrade df : mDevList) {
					if (df.equals(dd)) {
						alreadExist = true;
						if (df.mDeviceID != null && dd.mDeviceID != null && !df.mDeviceID.equals(dd.mDeviceID)) {
							// 更新最新的id
							df.mDeviceID = dd.mDeviceID;
							HelperLog.i("ActivityMBase", df.mDeviceName + "更新devieId " + df.mDeviceID);
						}
					}
				}

				if (!alreadExist) {
					mDevList.add(dd);
					HelperLog.i("ActivityMBase", "add new scan sta device " + dd.mDeviceName);
				}

			}

			// Pruning runs only when a scan round has reported names; clearing the list afterwards
			// makes the next round count afresh.
			if (!mBroadcastDeviceNameList.isEmpty()) {
				// 去除那些不需要的设备
				comfirmStaScanList(mBroadcastDeviceNameList, 4);
				mBroadcastDeviceNameList.clear();
			}

		}
	}

	private void putScanApDevice() {

	}

	/**
	 * Matches on the display name, not on the SSID that equals uses.
	 */
	private boolean isExistDeviceList(String ssid) {

		for (Device4FirmwareUpgrade device : mDevList) {
			if (device.mDeviceName.equals(ssid)) {
				return true;
			}
		}
		return false;
	}

	private class DeviceListAdapter extends BaseAdapter {


		/**
		 * -1 means no row has been tapped yet.
		 */
		int mSelectPosition = -1;

		public void updateSelect(int position) {
			mSelectPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDevList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns convertView unchanged, possibly null, when the row item is null.
			Object item = getItem(position);
			if (item != null) {

				if (convertView == null) {
			        // Inflated only when there is no recycled view; a recycled row just gets the
			        // new name.
			        convertView = View.inflate(ActivityWifiFirmwareUpgrade.this, R.layout.firmware_upgrade_list_item, null);
				}

				TextView deviceName= (TextView) convertView.findViewById(R.id.device_name);

				Device4FirmwareUpgrade device = (Device4FirmwareUpgrade) item;

				deviceName.setText(device.mDeviceName);

			}
			return convertView;
		}
	}


	/**
	 * One list row, built either from an AP scan result (three-argument constructor, which flags
	 * it unconfigured) or from a broadcast device (six-argument constructor, with IP, port and
	 * ID).
	 */
	private class Device4FirmwareUpgrade {

		public String mSsid;
		/** 设备名称 */
		public String mDeviceName;
		/** 设备类型 */
		public byte mDeviceType;
		/** 扫描设备IP */
		public String mDeviceHostIP;
		/** 扫描设备PORT */
		public int mDevicePort;
		/** 设备ID */
		public String mDeviceID;

		/** 是否是ap热点设备 */
		public boolean mIsUnconfiguredDevice = false;

		public Device4FirmwareUpgrade(String ssid, String name, byte type) {
			mSsid = ssid;
			mDeviceName = name;
			mDeviceType = type;
			mIsUnconfiguredDevice = true;
		}
		
		public Device4FirmwareUpgrade(String ssid, String name, byte type, String hostIP, int hostPort, String deviceID) {
			mSsid = ssid;
			mDeviceName = name;
			mDeviceHostIP = hostIP;
			mDevicePort = hostPort;
			mDeviceID = deviceID;
			mDeviceType = type;
			mIsUnconfiguredDevice = false;
		}

		 /**
		  * Two rows are equal when their SSIDs match, whatever their names, types or IDs; a null
		  * mSsid on the argument throws.
		  */
		 @Override
		    public boolean equals(Object obj) {

		        if (obj instanceof Device4FirmwareUpgrade) {

					Device4FirmwareUpgrade device = (Device4FirmwareUpgrade) obj;

		            if (device.mSsid.equals(mSsid)) {
		                return true;
		            }

		        }

		        return false;
		    }

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wifi_firmware_upgrade);

		// Must exist before initView, because the adapter created there reads mDevList for its
		// count.
		mDevList = new CopyOnWriteArrayList<Device4FirmwareUpgrade>();

		initKinds();
		initView();

		// Runs after initView because it calls notifyDataSetChanged on the adapter that initView
		// creates.
		initData();

	}

	/**
	 * Returns null when no AP list was loaded, which is the case from API 23 on, or when no result
	 * has the SSID.
	 */
	private ScanResult findApBySSID(String ssid) {

		if (mUnConfiguredDevList != null) {
			for (ScanResult result : mUnConfiguredDevList) {
				if (ssid.equals(result.SSID)) {
					return result;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first broadcast device with the given SSID, or null.
	 */
	private BindBroadcastDevice findBroadDeviceBySSID(String ssid) {

		if (mBroadcastDeviceList != null) {

			for (BindBroadcastDevice device : mBroadcastDeviceList) {

				if (ssid.equals(device.deviceSSID)) {
					return device;
				}
			}
		}
		return null;
	}

	private void initView() {
		mEmptyView = findViewById(android.R.id.empty);
		mLoadingView = (LoadingView) findViewById(R.id.scan_loading_view);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int W = dm.widthPixels;
		// The loading view is sized to three quarters of the screen width.
		mLoadingView.getLayoutParams().width = (int) (W * 0.75);

		mDeviceListView = (ListView) findViewById(R.id.devices_list);

		mDeviceListAdapter = new DeviceListAdapter();
		mDeviceListView.setAdapter(mDeviceListAdapter);

		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 加载中时不响应点击
				if(mLoadingView.isShowing()){
					return;
				}

				Object object = mDeviceListAdapter.getItem(position);
				mDeviceListAdapter.updateSelect(position);

				if(object != null && object instanceof Device4FirmwareUpgrade) {
					Device4FirmwareUpgrade device = (Device4FirmwareUpgrade) object;
					HelperLog.i("ActivityMBase", "initView = ", device);
					UiUtils.showLoadingDialog(ActivityWifiFirmwareUpgrade.this, getString(R.string.firmware_getting_device_version));
					// The row's flag picks the query path; the raw ScanResult or broadcast device
					// is looked up again by SSID and may be null.
					if (device.mIsUnconfiguredDevice) {
						checkApDeviceVersion(findApBySSID(device.mSsid), device.mDeviceName);
					} else {
						checkStaDeviceVersion(findBroadDeviceBySSID(device.mSsid), device.mDeviceName);
					}
				}

			}
		});
	}

	@Override
	protected void initData() {

		// The AP device list from the "apDevice" extra is read only below API 23; a missing list
		// becomes an empty one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			mUnConfiguredDevList = (List<ScanResult>) getIntent().getExtras().get("apDevice");
			if(mUnConfiguredDevList==null){
				mUnConfiguredDevList=new ArrayList<ScanResult>();
			}else if(mUnConfiguredDevList.size()>0){
				putScanApDevice();
			}
			HelperLog.i("ActivityMBase", "initData ap device list's size " + mUnConfiguredDevList.size());
		}


		mBroadcastDeviceNameList = new ArrayList<String>();
		mNeedComfirmBroadcastDevice = new HashMap<String, Integer>();

		// staDevice可能为空
		ArrayList<BindBroadcastDevice> staDevice = (ArrayList<BindBroadcastDevice>) getIntent().getExtras().get("staDevice");
		// Starts empty even if the extra is absent, so the scan callback can always add to it.
		mBroadcastDeviceList = new CopyOnWriteArrayList<BindBroadcastDevice>();
		if(staDevice!=null) {
			for (BindBroadcastDevice dev : staDevice) {
				mBroadcastDeviceList.add(dev);
				// Seeded names count as seen in the first round, so they start the miss count at
				// zero.
				mBroadcastDeviceNameList.add(dev.deviceName);
			}
			if (mBroadcastDeviceList.size() > 0) {
				putScanStaDevice();
			}
		}
		HelperLog.i("ActivityMBase", "initData sta device list's size " + mBroadcastDeviceList.size());
		mDeviceListAdapter.notifyDataSetChanged();
	}

	/** 暂停时停止数据广播 */
	@Override
	protected void onPause() {
		stopBroadcastDevices();
		stopFindUnconfiguredDevices();
		super.onPause();
	}

	/** 恢复时重新开始数据广播 */
	@Override
	protected void onResume() {
		// The LAN scan restarts on every resume, and AP discovery only below API 23, matching
		// initData.
		startBroadcastDevices();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			startFindUnconfiguredDevices();
		}
		super.onResume();
	}

	/**
	 * Fills devicesTypeKinds with a fixed table from device-type byte to a group number from 1 to
	 * 4.
	 */
	private void initKinds() {

		devicesTypeKinds = new HashMap<Byte, Integer>();

		devicesTypeKinds.put((byte) 0xAC, 2);
		devicesTypeKinds.put((byte) 0xFA, 2);
		devicesTypeKinds.put((byte) 0xFC, 2);
		devicesTypeKinds.put((byte) 0xA1, 2);
		devicesTypeKinds.put((byte) 0xFD, 2);
		devicesTypeKinds.put((byte) 0xFB, 2);
		devicesTypeKinds.put((byte) 0xFE, 2);
		devicesTypeKinds.put((byte) 0xCC, 2);

		devicesTypeKinds.put((byte) 0xB0, 1);
		devicesTypeKinds.put((byte) 0xB1, 1);
		devicesTypeKinds.put((byte) 0xB3, 1);
		devicesTypeKinds.put((byte) 0xB4, 1);
		devicesTypeKinds.put((byte) 0xB6, 1);
		devicesTypeKinds.put((byte) 0xB9, 1);
		devicesTypeKinds.put((byte) 0xCA, 1);
		devicesTypeKinds.put((byte) 0xE1, 1);
		devicesTypeKinds.put((byte) 0xEA, 1);
		devicesTypeKinds.put((byte) 0xEB, 1);
		devicesTypeKinds.put((byte) 0xEC, 1);
		devicesTypeKinds.put((byte) 0xEF, 1);
		devicesTypeKinds.put((byte) 0xB2, 1);
		devicesTypeKinds.put((byte) 0xB7, 1);
		devicesTypeKinds.put((byte) 0xED, 1);
		devicesTypeKinds.put((byte) 0xBA, 1);
		devicesTypeKinds.put((byte) 0xB5, 1);

		devicesTypeKinds.put((byte) 0xDB, 4);
		devicesTypeKinds.put((byte) 0xDA, 4);

		devicesTypeKinds.put((byte) 0xE2, 3);
		devicesTypeKinds.put((byte) 0xE3, 3);
		devicesTypeKinds.put((byte) 0xCD, 3);
		devicesTypeKinds.put((byte) 0xB8, 3);
		devicesTypeKinds.put((byte) 0x10, 3);
		devicesTypeKinds.put((byte) 0x11, 3);
		devicesTypeKinds.put((byte) 0x13, 3);
		devicesTypeKinds.put((byte) 0x14, 3);
		
	}

	/**停止局域网扫描*/
	private void stopBroadcastDevices() {
		ModelBindDeviceManager.getInstance().stopScanDeviceInWifi();
	}
	
	/**启动局域网扫描*/
	private void startBroadcastDevices() {
		 ModelBindDeviceManager.getInstance().startScanDeviceInWifi(new ModelCallback() {
			
			@Override
			public void onStart() {

			}
			
			@Override
			public void onFinish(ModelData data) {

				@SuppressWarnings("unchecked")
				CopyOnWriteArrayList<BindBroadcastDevice> deviceList = (CopyOnWriteArrayList<BindBroadcastDevice>) data.data;
				for ( BindBroadcastDevice broadcastDevice : deviceList) {

					HelperLog.i("ActivityMBase", "UDP广播扫描设备broadcast device: " + broadcastDevice);

					// Only devices with an unseen SN are added, and only they get their type byte
					// parsed; a known SN just refreshes the stored device ID.
					if (!isFoundBroadDevice(broadcastDevice)) {
						broadcastDevice.type = (byte)Integer.parseInt(broadcastDevice.deviceType.substring(2), 16);
						mBroadcastDeviceList.add(broadcastDevice);
					}
					// Every reported name is queued, known or new, so comfirmStaScanList counts it
					// as seen this round.
					mBroadcastDeviceNameList.add(broadcastDevice.deviceName);

				}

				// A refresh is posted for each completed scan result, even an empty one.
				mMainHandler.sendEmptyMessage(REFRESH_DATA);
			}
			
			@Override
			public void onError(int errorcode, String errorMsg) {
				HelperLog.e("ActivityMBase", "UDP广播扫描设备失败：" + errorcode + " " + errorMsg);
				// On error the scan is stopped and no refresh is posted, so the list keeps its
				// last contents.
				ModelBindDeviceManager.getInstance().stopScanDeviceInWifi();
			}
		});
	}
	

	/**
	 * Keeps a miss counter per device name: names in scanList reset to 0, and each listed
	 * broadcast device not in scanList has its counter raised. When the counter reaches times, the
	 * device leaves both mBroadcastDeviceList and mDevList; e.g. with times 4, counts go 1, 2, 3
	 * and then the device is removed.
	 */
	private void comfirmStaScanList(List<String> scanList, int times) {

		HelperLog.i("ActivityMBase", "confim the device tha need to remove");
		// 先把已经扫描到的，放入到列表中
		for (String deviceName : scanList) {
			mNeedComfirmBroadcastDevice.put(deviceName, 0);
		}

		BindBroadcastDevice showedDevice = null;
		int count = 0;
		// The copy-on-write iterator walks a snapshot, so removing from the list inside the loop
		// does not disturb the iteration.
		Iterator<BindBroadcastDevice> iterator = mBroadcastDeviceList.iterator();
		while (iterator.hasNext()) {
			showedDevice = iterator.next();
			if (!scanList.contains(showedDevice.deviceName)) {
				count = mNeedComfirmBroadcastDevice.get(showedDevice.deviceName);
				++count;
				if (count < times) {
					mNeedComfirmBroadcastDevice.put(showedDevice.deviceName, count);
				} else {
					mNeedComfirmBroadcastDevice.remove(showedDevice.deviceName);
					mBroadcastDeviceList.remove(showedDevice);

					// 从其中删除该条列表
					for (Device4FirmwareUpgrade dev : mDevList) {
						if (dev.mDeviceName.equals(showedDevice.deviceName)) {
							mDevList.remove(dev);
						}
					}

				}
			}
		}

	}

	/**
	 * SN alone decides identity; a match also copies the newer device ID into the stored device
	 * and returns true.
	 */
	private boolean isFoundBroadDevice(BindBroadcastDevice device) {

		if (mBroadcastDeviceList != null) {

			for (BindBroadcastDevice bd : mBroadcastDeviceList) {

				// 使用SN编码做底层设备的唯一性判断
				if (device.SN.equals(bd.SN)) {
					if (!bd.deviceID.equals(device.deviceID)) {
						bd.deviceID = device.deviceID;
					}
					return true;
				}
			}
		}
		return false;
	}

	private boolean isFoundUnconfiguredDevice(String ssid) {

		if (mUnConfiguredDevList != null) {

			for (ScanResult device : mUnConfiguredDevList) {
				if (ssid != null && ssid.equals(device.SSID)) {
					return true;
				}
			}
		}
		return false;
	}

	private void startFindUnconfiguredDevices() {

	}

	private void findUnconfiguredDevices() {

	}

	private void stopFindUnconfiguredDevices() {
		HelperLog.i("ActivityMBase", "stopFindUnconfiguredDevices to be call");
	}

	/**
	 * Dismisses the loading dialog as a side effect, so both success paths close it before the
	 * detail screen starts; data.data is expected to be a DataMessageAppliances.
	 */
	private Intent getVersionIntent(ModelData data) {
		UiUtils.dismissLoadingDialog(ActivityWifiFirmwareUpgrade.this);
		Intent intent = new Intent(ActivityWifiFirmwareUpgrade.this, ActivityWifiFirmwareVersionDetail.class);
		intent.putExtra("versionInfo", (DataMessageAppliances)data.data);
		return intent;
	}
	
	private void checkApDeviceVersion(final ScanResult apDevice, final String deviceName) {
		WifiFirmwareVersionUtil.getInstance().getWifiFirmwareVersion(apDevice, new ModelCallback() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish(ModelData data) {
				Intent intent = getVersionIntent(data);
				// Tells the detail screen which extra, "device_ap" or "broadcast_device", carries
				// the device.
				intent.putExtra(DEVICE_IS_UNCONFIGURED, true);
				intent.putExtra("device_ap", apDevice);
				intent.putExtra("device_name", deviceName);
				startActivity(intent);
				stopFindUnconfiguredDevices();
			}
			
			@Override
			public void onError(int errorcode, String errorMsg) {
				HelperLog.e("ActivityMBase", "AP Device 查询版本错误 errorCoede " + errorcode + "  errprMsg" + errorMsg);
				getWifiVerionFail();
			}
		});
	}
	
	private void checkStaDeviceVersion(final BindBroadcastDevice staDevice, final String deviceName) {
		WifiFirmwareVersionUtil.getInstance().getWifiFirmwareVersion(staDevice, new ModelCallback() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish(ModelData data) {
				Intent intent = getVersionIntent(data);
				intent.putExtra(DEVICE_IS_UNCONFIGURED, false);
				intent.putExtra("broadcast_device", staDevice);
				intent.putExtra("device_name", deviceName);
				startActivity(intent);
				stopFindUnconfiguredDevices();
			}
			
			@Override
			public void onError(int errorcode, String errorMsg) {
				HelperLog.e("ActivityMBase", "sta Device 查询版本错误 errorCoede " + errorcode + "  errprMsg" + errorMsg);
				getWifiVerionFail();
			}
		});
	}
	
	/**
	 * Both version-query error paths end here: the dialog is closed and a failure toast is shown,
	 * and the user stays on the list.
	 */
	private void getWifiVerionFail() {
		UiUtils.dismissLoadingDialog(ActivityWifiFirmwareUpgrade.this);
		MToast.show(ActivityWifiFirmwareUpgrade.this, R.string.firmware_get_version_failed);
	}
}
