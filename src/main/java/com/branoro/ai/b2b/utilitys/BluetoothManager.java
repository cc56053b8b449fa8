/*
 * Wraps the Android Bluetooth adapter in a singleton that is created on first use, and serves
 * three flows: a timed BLE scan, a Xiaomi OAuth login and an air-conditioner firmware update. For
 * the scan, the adapter's LE scan adds devices whose names contain "MI" to a shared list. After
 * SCAN_PERIOD, a main-looper handler stops the scan, sorts the list by signal strength and passes
 * a JSON list to ScanCallback.onScanFinish. For the update, a worker thread parses a JSON request,
 * reads the firmware file and runs MideaDfu, whose callbacks write volatile progress and result
 * fields that checkUpdateProgress reports on request. All flows share mDeviceId and mScanCallback,
 * so each new request replaces the previous caller's id and callback.
 */
package com.branoro.ai.b2b.utilitys;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import normezo.dev.ble.profile.MideaDfu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothManager {
	public static final String TAG = "BluetoothManager";

	private ScanCallback mScanCallback;
	private LoginCallback mLoginCallback;

	/**
	 * Receives the device id given to startMidataActivity and a JSON string built from the OAuth
	 * access token.
	 */
	public interface LoginCallback {
		void onLoginFinish(String deviceId, String loginParam);
	}

	/**
	 * onScanFinish also reports whether a firmware update started, as {"result":"YES"} or
	 * {"result":"NO"}, through handler message 2.
	 */
	public interface ScanCallback {
		void onScanOpenBluetoothHint();

		void onScanFailed();

		void onScanStart();

		void onScanFinish(String deviceId, String result);
	}

	/**
	 * Scan length in milliseconds; scanLeDevice(true) posts message 1 after this delay, and that
	 * message ends the scan and delivers the results.
	 */
	private static final long SCAN_PERIOD = 10000;

	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set by scanLeDevice(true) and cleared by scanLeDevice(false); while it is set, both start
	 * methods return without calling any callback.
	 */
	private boolean mScanning;
	/**
	 * Id from the latest request; every callback echoes it, and each scan result carries it as
	 * "applianceId".
	 */
	private String mDeviceId;

	private static BluetoothManager instance;

	private BluetoothManager() {
		this.mContext = MainApplication.getApplicationInstance();
		android.bluetooth.BluetoothManager bluetoothManager = (android.bluetooth.BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards; the constructor
	 * gets the Bluetooth system service through MainApplication.getApplicationInstance().
	 */
	public static BluetoothManager getInstance() {
		if (instance == null) {
			instance = new BluetoothManager();
		}
		return instance;
	}

	/**
	 * Turns the adapter on only when one exists and is off; enable() starts the change and returns
	 * before the adapter is actually on.
	 */
	private void EnableBluetooth() {
		// 还没打开蓝牙，则主动打开
		if (null != mBluetoothAdapter) {
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
			}
		}
	}

	private boolean isBluetoothSupported() {
		return mBluetoothAdapter != null;
	}

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whether the message comes from
	 * the scan timer or the firmware worker thread; what 1 means the scan time is up, and what 2
	 * carries the firmware start status in msg.obj.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		int count = 0;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 扫描时间到
				// The scan is stopped first so the list no longer grows while it is sorted and
				// sent.
				scanLeDevice(false);

				Collections.sort(deviceBean, new sortByRSSI());

				List<String> lp = new ArrayList<String>();
				for (int i = 0; i < deviceBean.size(); i++) {
					BluetoothDeviceBean bean = deviceBean.get(i);
					lp.add(getXiaomiBluetoothResult(bean));
					Log.d("deviceBean",
							"device = " + deviceBean.get(i).getDevice().getName()
									+ "--"
									+ deviceBean.get(i).getDevice().getAddress());
				}
				// The result is List.toString of the JSON strings, so two devices give "[{...},
				// {...}]" with ", " between the entries.
				mScanCallback.onScanFinish(mDeviceId,
						lp.toString());
				// Emptying the list after delivery makes the next scan start with no devices.
				deviceBean.clear();// 清空上一次的扫描列表
			} else if (msg.what == 2) {
				JSONObject param = new JSONObject();
				try {
					// msg.obj is "YES" or "NO", as posted by dfu().
					param.put("result", msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mScanCallback.onScanFinish(mDeviceId, param.toString());
			}
		};
	};

	private List<BluetoothDeviceBean> deviceBean = new ArrayList<BluetoothDeviceBean>();

	/**
	 * Orders by descending RSSI: for -40 against -70 it returns -1, so the -40 device comes first.
	 */
	class sortByRSSI implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			BluetoothDeviceBean device0 = (BluetoothDeviceBean) arg0;
			BluetoothDeviceBean device1 = (BluetoothDeviceBean) arg1;
			return device0.getRSSI() > device1.getRSSI() ? -1 : (device0.getRSSI() == device1
					.getRSSI() ? 0 : 1);
		}
	}

	class BluetoothDeviceBean {
		private BluetoothDevice device;
		private int RSSI;

		public BluetoothDevice getDevice() {
			return device;
		}

		public void setDevice(BluetoothDevice device) {
			this.device = device;
		}

		public int getRSSI() {
			return RSSI;
		}

		public void setRSSI(int rSSI) {
			RSSI = rSSI;
		}
	}

	/**
	 * 发现蓝牙设备回调函数
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		// Removes duplicates by MAC address: a known address only gets its RSSI refreshed, and a
		// new device is added only if its name is non-null and contains "MI" (case-sensitive).
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
							 byte[] scanRecord) {
			// printHexString also prints each byte to System.out as it formats the record.
			Log.d("BLE",
					"device = " + device.getName() + "   rssi = " + rssi
							+ "    scanRecord = " + printHexString(scanRecord));
			BluetoothDeviceBean mDevice = new BluetoothDeviceBean();
			mDevice.setDevice(device);
			mDevice.setRSSI(rssi);
			boolean needAdd = true;
			for (int i = 0; i < deviceBean.size(); i++) {
				if (deviceBean.get(i).getDevice().getAddress()
						.equals(device.getAddress())) {
					deviceBean.get(i).setRSSI(rssi);
					needAdd = false;
				}
			}
			if (needAdd && null != mDevice.getDevice().getName()
					&& mDevice.getDevice().getName().contains("MI")) {
				deviceBean.add(mDevice);
			}
		}
	};

	/**
	 * With no adapter, only onScanFailed is called; with the adapter off, only
	 * onScanOpenBluetoothHint is called and Bluetooth is not turned on; during a running scan, no
	 * callback is called.
	 */
	public void startScanXiaomiBluetoothList(String deviceId,
											 ScanCallback scanCallback) {
		this.mDeviceId = deviceId;
		mScanCallback = scanCallback;
		if (!isBluetoothSupported()) {
			mScanCallback.onScanFailed();
		} else if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				mScanCallback.onScanOpenBluetoothHint();
			} else {
				if (!mScanning) {
					scanCallback.onScanStart();
					scanLeDevice(true);
				}
			}
		}
	}

	/**
	 * Only the start branch posts the timeout. A direct call with false leaves that message
	 * pending, so message 1 still fires later and delivers whatever was collected.
	 */
	public void scanLeDevice(final boolean enable) {
		if (enable) {
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			mHandler.sendEmptyMessageDelayed(1, SCAN_PERIOD);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * The device name goes into both firstName and secondName, and the MAC into both mac and
	 * firstMac.
	 */
	private String getXiaomiBluetoothResult(BluetoothDeviceBean bean) {
		JSONObject deviceParam = new JSONObject();
		try {
			deviceParam.put("firstName", bean.getDevice().getName());
			deviceParam.put("applianceId", mDeviceId);
			deviceParam.put("secondName", bean.getDevice().getName());
			deviceParam.put("mac", bean.getDevice().getAddress());
			deviceParam.put("firstMac", bean.getDevice().getAddress());
			deviceParam.put("uuid", bean.getDevice().getUuids());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return deviceParam.toString();
	}

	/**
	 * "& 0xFF" maps negative bytes to 0..255 and single digits are padded, so {0x0A, (byte) 0xFF}
	 * gives "0AFF".
	 */
	public static String printHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
			System.out.print(hex.toUpperCase() + " ");
		}

		return sb.toString();
	}

	XiaomiOAuthResults results;

	private String getRedirectUri() {
		return "http://xiaomi.com";
	}

	public final static String redirectUri = "http://xiaomi.com";
	public final static Long appId = 0L;

	private Long getAppId() {
		return appId;
	}

	/**
	 * Starts the Xiaomi OAuth token flow from the given activity and waits for it off the UI
	 * thread; only a successful result reaches the LoginCallback, while error results and
	 * exceptions end without a callback.
	 */
	public void startMidataActivity(Activity activity, String deviceId,
									LoginCallback loginCallback) {
		final XiaomiOAuthFuture<XiaomiOAuthResults> resultMIhao;
		this.mDeviceId = deviceId;
		mLoginCallback = loginCallback;
		resultMIhao = new XiaomiOAuthorize()
				.setAppId(getAppId())
				.setRedirectUrl(getRedirectUri())
				.startGetAccessToken(activity);
		waitAndShowFutureResult(resultMIhao);
	}

	private <V> void waitAndShowFutureResult(
			final XiaomiOAuthFuture<V> future) {
		// getResult() blocks, so it runs in doInBackground; on an exception it stores the
		// exception in e and returns null, and onPostExecute then runs on the UI thread.
		new AsyncTask<Void, Void, V>() {
			Exception e;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected V doInBackground(Void... params) {
				try {
					return future.getResult();
				} catch (IOException ex) {
					this.e = ex;
					return null;
				} catch (OperationCanceledException ex) {
					this.e = ex;
					return null;
				} catch (XMAuthericationException ex) {
					this.e = ex;
					return null;
				}
			}

			@Override
			protected void onPostExecute(V result) {
				if (result != null) {
					if (result instanceof XiaomiOAuthResults) {
						results = (XiaomiOAuthResults) result;
						if (results.hasError()) {
							int errorCode = results.getErrorCode();
							String errorMessage = results.getErrorMessage();
						} else {
							String accessToken = results.getAccessToken();
							String macKey = results.getMacKey();
							String macAlgorithm = results.getMacAlgorithm();

							// The login JSON holds the access token plus three fixed app fields;
							// macKey and macAlgorithm are read but not included.
							JSONObject loginParam = new JSONObject();
							try {
								loginParam.put("accessToken", accessToken);
								loginParam.put("AppID", "YOUR_APP_ID");
								loginParam.put("AppKey", "YOUR_APP_KEY");
								loginParam.put("AppSecret", "YOUR_APP_SECRET");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							mLoginCallback.onLoginFinish(mDeviceId,
									loginParam.toString());

						}
					}
				} else if (this.e != null) {

				}
			}
		}.execute();
	}

	/**
	 * Raw JSON request from startACFirmwareUpdate, parsed later on the dfu worker thread.
	 */
	private String fwUpdateInfo = "";

	/**
	 * Set by getFile2byte from available() before the file is read; it is the divisor for the
	 * progress percentage.
	 */
	private int fileLength = 0;
	/**
	 * Volatile because DFU callbacks write it on other threads while checkUpdateProgress reads it
	 * on the caller's thread.
	 */
	private volatile int progress = 0;

	public int getProgress() {
		return progress;
	}

	/**
	 * Stays "YES" until onFailure sets "NO"; init() puts it back to "YES".
	 */
	private volatile String result = "YES";

	public String getResult() {
		return result;
	}

	/**
	 * Runs the same adapter checks as the scan but starts dfu() instead; during a running scan, no
	 * update starts and no callback is called.
	 */
	public void startACFirmwareUpdate(String deviceId, String data,
									  ScanCallback scanCallback) {
		init();
		this.mDeviceId = deviceId;
		this.fwUpdateInfo = data;
		mScanCallback = scanCallback;
		if (!isBluetoothSupported()) {
			mScanCallback.onScanFailed();
		} else if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				mScanCallback.onScanOpenBluetoothHint();
			} else {
				if (!mScanning) {
					dfu();// 调用空调固件更新
				}
			}
		}
	}

	/**
	 * Clears the previous run's progress and result so a new update does not report an old 100 or
	 * "NO".
	 */
	private void init() {
		fwUpdateInfo = "";

		fileLength = 0;
		progress = 0;

		result = "YES";
	}

	/**
	 * 空调固件更新
	 */
	public void dfu() {

		// Parsing, the file read and MideaDfu.execute all run on this thread, off the caller's
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject transmitData;
				String mac = "";
				String path = "";
				try {
					// Expects {"pageParameters":{"deviceBluetoothMAC":...,"upgradeFile":...}}; if
					// any key is missing, a JSONException is thrown and "NO" is posted.
					transmitData = new JSONObject(fwUpdateInfo)
							.getJSONObject("pageParameters");
					mac = transmitData.getString("deviceBluetoothMAC");
					path = transmitData.getString("upgradeFile");
					// Drops the first character of upgradeFile and puts FileUtils.CUSPATH +
					// "T0xAC" in front, so "/fw.bin" becomes CUSPATH + "T0xAC/fw.bin".
					path = FileUtils.CUSPATH + "T0xAC"
							+ path.substring(1, path.length());

				} catch (JSONException e) {
					LogUtils.e(TAG,
							"handle RequestDataTransmit failed :" + e.getMessage());
					mHandler.sendMessage(mHandler.obtainMessage(2, "NO"));
					return;
				}
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				// getRemoteDevice throws IllegalArgumentException for a malformed MAC address.
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);

				// Returns null if the file cannot be read; it also sets fileLength.
				byte[] firmware = getFile2byte(path);

				MideaDfu.IDfuCallback cb = new MideaDfu.IDfuCallback() {
					@Override
					public void onSuccess() {
						progress = 100;
						result = "YES";
					}

					@Override
					public void onFailure(int error) {
						result = "NO";
					}

					@Override
					public void onProgressUpdate(int progress) {
						LogUtils.i(TAG, "transferred bytes:" + progress);

						// The parameter (bytes sent) hides the field, hence BluetoothManager.this;
						// the float division gives 512 of 2048 bytes as 25.
						BluetoothManager.this.progress = (int) (((float) progress / fileLength) * 100);

						LogUtils.i(TAG, "transfer progress:" + BluetoothManager.this.progress);
					}
				};
				// "YES" is posted before the transfer starts, so it only signals the start;
				// checkUpdateProgress reports the final outcome through result and progress.
				if ((firmware != null) && (device != null)) {
					mHandler.sendMessage(mHandler.obtainMessage(2, "YES"));
					MideaDfu.execute(mContext, device, firmware, cb);
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(2, "NO"));
				}
			}
		}).start();
	}

	/**
	 * 通过路径获得文件流
	 *
	 * @param filePath
	 * @return
	 */
	public byte[] getFile2byte(String filePath) {
		// Reads the whole file in 1 KB chunks and returns null on any IO error, even if fileLength
		// was already set.
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The size comes from available() before any read, and onProgressUpdate divides by it.
			fileLength = fis.available();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	public interface UpdateProgressCallback {
		void onProgress(String deviceId, String result);
	}

	/**
	 * 查看空调固件更新进度
	 *
	 * @param updateProgressCallback
	 */
	public void checkUpdateProgress(final String deviceId,
									UpdateProgressCallback updateProgressCallback) {
		// Synchronous snapshot of both volatile fields, for example
		// {"result":"YES","progress":25}, passed straight to the callback on the calling thread.
		JSONObject param = new JSONObject();
		try {
			param.put("result", getResult());
			param.put("progress", getProgress());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtils.e(TAG, "checkUpdateProgress :" + param.toString());
		updateProgressCallback.onProgress(deviceId, param.toString());
	}

}
