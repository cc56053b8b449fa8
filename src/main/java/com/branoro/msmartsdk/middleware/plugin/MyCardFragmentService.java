/*
 * Hosts a local HTML card page in a CardWebView and bridges it to the native SDK. The page calls
 * callFunction with bridge paths, and each path is routed to one of four places: a transparent
 * device send, an HTTP forward, a config-file read, or the jump listener. Answers go back through
 * callData as javascript: URLs that call functions on mdSmartios.bridge. setValue, usually reached
 * through newInstance, must run first: it creates the view, looks up the device record, loads the
 * page and registers the transport listener. Device sends are tracked in mCommandIds with a
 * ten-second timeout. onDestroyView unregisters the listener, drops the timers and destroys the
 * view.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.FileUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the web view's callback so that page requests arrive in callFunction and page-load
 * completion arrives in callPageFinish.
 */
public class MyCardFragmentService implements CardWebView.CallBackInterface {
	private static final String TAG = "MyCardFragmentService";

	private Context mContext;
	private DeviceAPI mDeviceAPI;
	private MSmartTransportManager transportManager;
	/**
	 * Created in initTransportManager; the same instance is later unregistered in onDestroyView.
	 */
	private MSmartTransportDataListener mTransportDataListener;

	/**
	 * Decimal-string forms of the command ids sent to the device and still awaiting a reply or
	 * timeout.
	 */
	private List<String> mCommandIds;

	/**
	 * Points back at this same object when built by newInstance; the transport callbacks reach
	 * callData and the id checks through it.
	 */
	private MyCardFragmentService mFragment;
	private String mDeviceId;
	private boolean isFirstCheckStatus;
	private String mPath;
	private String mFileName;
	/**
	 * A value of -1 keeps the web view's default background.
	 */
	private int mWebBg;
	private CardFragmentEventCallback mCallback;
	private boolean misCard;
	/**
	 * Holds the id of the most recent requestDataTransmit call; each PostBean keeps its own copy,
	 * so a later request does not change an earlier answer.
	 */
	private String mJsCommandId;
	private ProgressDialog mProgressDlg;

	private String mType;
	// JUMP_OTHER_PLUGIN的回调接口
	private MSmartJumpOtherPluginListener mListener;
	private DataDevice mdataDevice;
	private CardWebView mWebView;

	/**
	 * Builds an instance and wires it up in one call, passing the new object as its own fragment
	 * reference.
	 */
	public static MyCardFragmentService newInstance(Context _context,
			String deviceId, String _path, String _fileName, int webBg,
			boolean _isCard, String type, MSmartJumpOtherPluginListener listener) {
		MyCardFragmentService f = new MyCardFragmentService();
		f.setValue(f, _context, deviceId, _path, _fileName, webBg, _isCard,
				type, listener);
		return f;
	}

	public void setValue(MyCardFragmentService fragment, Context _context,
			String deviceId, String _path, String _fileName, int webBg,
			boolean _isCard, String type, MSmartJumpOtherPluginListener listener) {
		mFragment = fragment;
		mDeviceId = deviceId;
		mPath = _path;
		mFileName = _fileName;
		mWebBg = webBg;
		misCard = _isCard;
		mType = type;
		mListener = listener;
		mContext = _context;

		// Each call builds a fresh web view, so the view must be attached again after setValue
		// runs.
		mWebView = new CardWebView(mContext);

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		// Through newInstance this callback is still null here, because setEventCallback can only
		// run once newInstance has returned.
		if (mCallback != null) {
			mCallback.onViewCreated(mWebView);
		}
		// The device record is looked up only once; a later setValue call with another id keeps
		// the first record for the SN, name and subtype.
		if (mdataDevice == null) {
			mDeviceAPI = new DeviceAPI();
			if (BuildConfig.isFamilyType) {
				mdataDevice = DBManager.getInstance().getDeviceDB()
						.queryDeviceByDeviceId(mDeviceId);
			} else {
				mdataDevice = DBManager.getInstance().getDeviceDB()
						.queryDeviceByDeviceIdBySingle(mDeviceId);

			}
			if (mdataDevice == null) {
				LogUtils.e("query device by id:"
						+ mDeviceId
						+ " return null!-----------------------------------------");
			}
		}

		// The bridge callback is set before the page loads, so requests made while the page starts
		// up already reach this object.
		mWebView.setCallBackInterface(MyCardFragmentService.this);

		if (mWebBg != -1) {
			mWebView.setBackgroundColor(mWebBg);
		}

		showWebView(mPath, mFileName);

		transportManager = MSmartSDK.getInstance().getTransportManager();

		initTransportManager(mContext, mListener);
	}

	public void setEventCallback(CardFragmentEventCallback callback) {
		mCallback = callback;
	}

	/**
	 * Fires ten seconds after setToTimer. If the id is still pending, the page gets a TimeOut
	 * callback and the id is dropped. A reply that arrived earlier has already removed the id, so
	 * the timer then does nothing.
	 */
	private Handler timeHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (mCommandIds != null) {
				int cmdId = msg.getData().getInt("id");
				if (mCommandIds.contains("" + cmdId)) {
					callData(TO_TIMEOUT, "", cmdId);
					removeCommandIds("" + cmdId);
				}

			}
		};
	};

	/**
	 * Reset to a random value in 500..599 on every page load; startCmdProcess replaces it with the
	 * page's own "cammandId".
	 */
	private int mCommandId;
	/**
	 * Only read and written through its getter and setter here.
	 */
	private String mCurDviceId = "";

	/**
	 * Clears the pending ids, so timers left from a previous page find nothing to answer.
	 * nextInt(100) gives 0..99, so the starting id lies in 500..599.
	 */
	private void showWebView(String path, String filename) {
		isFirstCheckStatus = true;
		if (mCommandIds != null)
			mCommandIds.clear();
		else
			mCommandIds = new ArrayList<String>();
		mCommandId = new Random().nextInt(100) + 500;
		LogUtils.i(TAG, "file://" + path + File.separator + filename);
		mWebView.loadUrl("file://" + path + File.separator + filename);
	}

	/**
	 * The SN is wrapped in single quotes so that it lands as a JS string literal. For example, SN
	 * ABC yields 'ABC' and setSnValue('ABC'). With no device record the result is empty, and the
	 * call becomes setSnValue().
	 */
	public String getDeviceSn() {
		String s = "";
		if (mdataDevice != null) {
			LogUtils.i("'" + mdataDevice.getSN() + "'");
			s = "'" + mdataDevice.getSN() + "'";
		} else {
			LogUtils.i("m data device is null ( ⊙o⊙ )哇");
		}
		return s;
	}

	public String getDeviceName() {
		return mdataDevice != null ? JSONObject.quote(mdataDevice.getName()).replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\u0025") : "";
	}

	/**
	 * Returned unquoted, so the script receives a number; it is empty when no record exists.
	 */
	public String getSubType() {
		return mdataDevice != null ? "" + mdataDevice.getSubType() : "";
	}

	/**
	 * Changes the id used for sends and for filtering transport callbacks, but does not reload
	 * mdataDevice.
	 */
	public void updateDeviceId(String DeviceId) {
		mDeviceId = DeviceId;
	}

	public String getmCurDviceId() {
		return mCurDviceId;
	}

	public void setmCurDviceId(String mCurDviceId) {
		this.mCurDviceId = mCurDviceId;
	}

	public void postJSToWebview(String js) {
		mWebView.loadUrl(js);
	}

	public void onRefresh() {
		callData(TO_REFRESH, "refresh", 0);
	}

	// plugin向js发送数据
	public void onSendDataPluginVie(String deviceId, String data) {
		if (data.contains("MiScan")) {
			String[] datas = data.split("MiScan");
			if (datas.length > 1) {
				callData(TO_XIAOMI_WRISTBAND_SCAN, datas[1], 0);
			}
		} else if (data.contains("MiLogin")) {
			String[] datas = data.split("MiLogin");
			if (datas.length > 1) {
				callData(TO_XIAOMI_WRISTBAND_LOGIN, datas[1], 0);
			}
		} else if(data.equals("goBackWeb")){
			callData(TO_ANDROID_GOBACK, data, 0);
			
		} else if(data.contains("phoneNumber")){
			String[] datas = data.split("phoneNumber");
			if (datas.length > 1) {
				callData(TO_PHONENUMBER, datas[1], 0);
			}
		}
	}

	public final static int TYPE_CARD = 1;

	/**
	 * Selectors for callData. The user-info, appliance-list and transmit-result cases use the bare
	 * values 551, 552 and 554.
	 */
	public static final int CALL_BACK_FUNCTION = 1;
	public static final int CALL_RECEIVE = 2;
	public static final int CALL_OBJVALUE = 3;
	public static final int TO_CONTROLPANEL = 4;
	public static final int TO_GOBACK = 5;
	public static final int TO_TIMEOUT = 6;
	public static final int TO_OTHERPLUGIN = 7;
	public static final int TO_SENDDATE = 8;
	public static final int TO_REFRESH = 9;
	public static final int TO_DEVICESN = 10;
	public static final int TO_DEVICETY = 11;
	public static final int TO_CONFIGINFO = 12;
	public static final int TO_CARDTITLE = 13;
	public static final int TO_APPLICATIONID = 14;
	public static final int TO_USER_APPLIANCE_LIST = 15;
	public static final int TO_RECIEVE_APNS = 16;
	public static final int TO_ANDROID_GOBACK = 0x61;
	public static final int TO_PHONENUMBER = 0x60;

	public static final int TO_XIAOMI_WRISTBAND_LOGIN = 0x62;
	public static final int TO_XIAOMI_WRISTBAND_SCAN = 0x63;

	public static final String DEVICE_ID = "device_id";
	public static final int TIMEOUT = 10000;

	/**
	 * Data is spliced into the script text as it is, so callers must escape quotes themselves
	 * first, as getDeviceName and the config branch do. Once onDestroyView has nulled the view,
	 * every selector does nothing. Unknown selectors fall through to default and are ignored.
	 */
	public void callData(int i, String data, int cmdid) {

		if (mWebView != null) {
			switch (i) {
			case CALL_BACK_FUNCTION: {
				LogUtils.i(TAG, "call_back_function" + "mCommandId:"
						+ "javascript:mdSmartios.bridge.callbackFunction("
						+ cmdid + ",'{\"messageBody\":[" + data + "]}')");
				int mmCommandId;
				// Command id 1 is reported to the page as 0; every other id passes through
				// unchanged.
				if (cmdid == 1)
					mmCommandId = 0;
				else
					mmCommandId = cmdid;
				mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("
						+ mmCommandId + ",'{\"messageBody\":[" + data + "]}')");
				break;
			}
			case CALL_RECEIVE: {
				LogUtils.i(TAG, "call_receive:" + data);
				// Empty data sends no script at all.
				if (!TextUtils.isEmpty(data))
					mWebView.loadUrl("javascript:mdSmartios.bridge.recieveMessage('{\"messageBody\":["
							+ data + "]}')");
				break;
			}
			case TO_RECIEVE_APNS: {
				LogUtils.i(TAG, "javascript:mdSmartios.bridge.recieveAPNS("
						+ data + ")");
				mWebView.loadUrl("javascript:mdSmartios.bridge.recieveAPNS("
						+ data + ")");
				break;
			}
			// Sets retObjcValue to the command id just sent, giving the page the id for the
			// request it has just made.
			case CALL_OBJVALUE: {
				LogUtils.i(TAG,
						"CALL_OBJVALUE(),mCommandId:javascript:mdSmartios.bridge.retObjcValue = "
								+ cmdid);
				mWebView.loadUrl("javascript:mdSmartios.bridge.retObjcValue = "
						+ cmdid);

				break;
			}
			// Loads the page that FileUtil.ReadPropertiesFile returns for the controlPanel: key
			// under mPath. Going through showWebView also clears the pending ids and picks a new
			// mCommandId.
			case TO_CONTROLPANEL: {
				LogUtils.i(TAG, "to_controlpanel:" + data);

				showWebView(mPath, FileUtil.ReadPropertiesFile(mPath,
						"controlPanel:"));
				break;
			}
			case TO_GOBACK: {
				LogUtils.i(TAG, "to_goback:" + data);

				break;
			}
			// Uses the same callbackFunction as a normal reply but adds errCode 1 and TimeOut.
			// Unlike CALL_BACK_FUNCTION, it does not remap id 1.
			case TO_TIMEOUT: {
				LogUtils.i(
						TAG,
						"to_timeout:"
								+ "javascript:mdSmartios.bridge.callbackFunction("
								+ cmdid + ",'{\"messageBody\":[" + data
								+ "],\"errCode\":1,\"errMessage\":\"TimeOut\"}')");
				mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("
						+ cmdid
						+ ",'{\"messageBody\":["
						+ data
						+ "],\"errCode\":1,\"errMessage\":\"TimeOut\"}')");
				break;
			}
			case TO_REFRESH: {
				LogUtils.i(TAG, "TO_REFRESH");
				mWebView.reload();
				break;
			}
			case TO_DEVICESN: {
				LogUtils.i(TAG, "javascript:mdSmartios.bridge.setSnValue(" + data
						+ ")");
				mWebView.loadUrl("javascript:mdSmartios.bridge.setSnValue("
						+ data + ")");
				break;
			}
			case TO_DEVICETY: {
				LogUtils.i(TAG,
						"javascript:mdSmartios.bridge.setcurrentApplianceSubtype("
								+ data + ")");
				mWebView.loadUrl("javascript:mdSmartios.bridge.setcurrentApplianceSubtype("
						+ data + ")");
				break;
			}
			// The config text sits inside single quotes, which is why callFunction escapes
			// apostrophes before passing it in.
			case TO_CONFIGINFO: {
				LogUtils.i(TAG, "TO_CONFIGINFO "
						+ "javascript:mdSmartios.bridge.setConfigInfo(" + cmdid
						+ ",'" + data + "')");
				mWebView.loadUrl("javascript:mdSmartios.bridge.setConfigInfo("
						+ cmdid + ",'" + data + "')");
				break;
			}
			case TO_CARDTITLE: {
				LogUtils.i(TAG, "TO_CARDTITLE "
						+ "javascript:mdSmartios.bridge.setCardTitle("
						+ "'{\"messageBody\":" + data + "}')");
				mWebView.loadUrl("javascript:mdSmartios.bridge.setCardTitle("
						+ "'{\"messageBody\":" + data + "}')");
				break;
			}
			case TO_APPLICATIONID: {
				LogUtils.i(TAG,
						"TO_APPLICATIONID javascript:mdSmartios.bridge.setApplicationIdValue('"
								+ data + "')");
				mWebView.loadUrl("javascript:mdSmartios.bridge.setApplicationIdValue('"
						+ data + "')");
				break;
			}
			case 551: {// 用户信息
				LogUtils.i(TAG,
						"javascript:mdSmartios.bridge.setUserInfo('{\"messageBody\":{"
								+ data + "}}')");
				mWebView.loadUrl("javascript:mdSmartios.bridge.setUserInfo('{\"messageBody\":{"
						+ data + "}}')");
				break;
			}
			case 552: {// 用户设备列表
				LogUtils.i(TAG,
						"javascript:mdSmartios.bridge.setUserApplianceList('{\"messageBody\":{"
								+ data + "}}')");
				mWebView.loadUrl("javascript:mdSmartios.bridge.setUserApplianceList('{\"messageBody\":{"
						+ data + "}}')");	
				break;
			}
			// The return data is spliced in as a JSON value, not a string. replace("\\n", "")
			// strips two-character backslash-n sequences, not real line breaks.
			case 554:// 数据透传结果
				LogUtils.i(TAG,
						"javascript:mdSmartios.bridge.setDataTransmit(" + cmdid
								+ ",'{\"messageBody\":{\"result\":{\"returnData\":"+data.replace("\\n", "")+"},\"errorCode\":\"0\"}}')");
				 mWebView.loadUrl("javascript:mdSmartios.bridge.setDataTransmit("
				 + cmdid + ",'{\"messageBody\":{\"result\":{\"returnData\":"+data.replace("\\n", "")+"},\"errorCode\":\"0\"}}')");
				break;
			case TO_XIAOMI_WRISTBAND_LOGIN:
				LogUtils.i(TAG,
						"TO_XIAOMI_WRISTBAND_LOGIN javascript:mdSmartios.bridge.setMiLoginBack("
								+ data + ")");
				LogUtils.i(TAG, "TO_XIAOMI_WRISTBAND_LOGIN WebView"
						+ mWebView.hashCode());
				mWebView.loadUrl("javascript:mdSmartios.bridge.setMiLoginBack("
						+ data + ")");
				break;
			case TO_XIAOMI_WRISTBAND_SCAN:
				LogUtils.i(TAG,
						"TO_XIAOMI_WRISTBAND_SCAN javascript:mdSmartios.bridge.setMiScanBack("
								+ data + ")");
				LogUtils.i(TAG, "TO_XIAOMI_WRISTBAND_SCAN WebView"
						+ mWebView.hashCode());
				mWebView.loadUrl("javascript:mdSmartios.bridge.setMiScanBack("
						+ data + ")");
				break;
				
			case TO_PHONENUMBER:
				LogUtils.i(TAG,"TO_PHONENUMBER:" + data);
				mWebView.loadUrl("javascript:mdSmartios.bridge.setPhoneNumber("
						+ data + ")");
				break;
            
			// The data argument is only logged; the script call carries no arguments.
			case TO_ANDROID_GOBACK:
				LogUtils.i(TAG, "TO_ANDROID_GOBACK:" + data);
				mWebView.loadUrl("javascript:mdSmartios.bridge.setAndroidGoBack()"
							);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Synchronized, so page requests are handled one at a time. The one-argument URLDecoder.decode
	 * uses the platform default charset. If decoding fails, the raw path is used. Branches test
	 * with contains in order and the first match wins, so a path holding two keywords goes only to
	 * the earlier branch.
	 */
	@Override
	public synchronized void callFunction(String callPath) {
		try {
			callPath = URLDecoder.decode(callPath);
		} catch (IllegalArgumentException e) {
			LogUtils.e(TAG, "decode callPath failed : " + e.getMessage());
		}

		LogUtils.i(TAG, "callPath:" + callPath);
		
		// Expects a path such as startCmdProcess?{"cammandId":501,...[170,1,2]}. Every ? is
		// removed before the JSON is parsed. The payload bytes come from the decimal text between
		// the first [ and the first ] of the whole path.
		if (callPath.contains("iosbridge://startCmdProcess")) {// 发送透传数据
			String[] datas = callPath.split("iosbridge://startCmdProcess");
			if (datas.length > 1) {
				String json = datas[1];
				try {
					JSONObject obj = new JSONObject(json.replace("?", ""));
					mCommandId = obj.getInt("cammandId");
					// The id is marked pending and its timer started before the send, so even an
					// immediate device reply finds it in mCommandIds.
					setToTimer(mCommandId);
					switchTransparent(
							mDeviceId,
							(short) mCommandId,
							Util.decStringToBytes(callPath.substring(
									callPath.indexOf("[") + 1,
									callPath.indexOf("]"))));

					callData(CALL_OBJVALUE, "", mCommandId);

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

		} else if (callPath.contains("iosbridge://showControlPanelPage")) {// 显示控制面板
			if (mListener != null) {
				mListener.JumpOtherPlugin(callPath);
			}
		} else if (callPath.contains("iosbridge://goBack")) {// 退出
			callData(TO_GOBACK, callPath, 0);

		} else if (callPath.contains("iosbridge://jumpOtherPlugin")) {// 跳转其它pluign
			
			// For this video request, the whole path is replaced by one holding only the SN. Since
			// getDeviceSn already adds single quotes, SN ABC gives {"sn":'ABC'}.
			if(callPath.contains("showYB200Video")){
				callPath = "iosbridge://showYB200Video?{\"sn\":"+getDeviceSn() +"}";
			}
			
			LogUtils.i(TAG, "jumpOtherPlugin = " + callPath);
			if (mListener != null) {
				mListener.JumpOtherPlugin(callPath);
			}
		} else if (callPath.contains("getCurrentDevSN")) {// 获取当前设备的SN
			callData(TO_DEVICESN, getDeviceSn(), 0);
		} else if (callPath.contains("getCurrentApplianceID")) {// 获取当前设备的id
			LogUtils.i(TAG, "----------getCurrentApplianceID = " + mDeviceId);
			callData(TO_APPLICATIONID, mDeviceId, 0);
		} else if (callPath.contains("UMengshare")) {// 分享
			if (mListener != null) {
				mListener.JumpOtherPlugin("UMengshare");
			}
		} else if (callPath.contains("getCurrentApplianceSubtype")) {// 获取子设备类型
			callData(TO_DEVICETY, getSubType(), 0);
		} else if (callPath.contains("getCardTitle")) {// 获取标题
			callData(TO_CARDTITLE, getDeviceName(), 0);
		} else if (callPath.contains("getUserInfo")) { // 获取用户信息
			LogUtils.i(TAG, "========GetUserInfo");
			callData(551, PluginUtil.getUserDB(), 0);
		} else if (callPath.contains("getUserApplianceList")) {// 获取用户设备列表
			LogUtils.i(TAG, "----------getUserApplianceList = "
					+ PluginUtil.queryAllDeviceNew());
			callData(552, PluginUtil.queryAllDeviceNew(), 0);
		} else if (callPath.contains("showAlert")) {
			if (mListener != null) {
				mListener.JumpOtherPlugin(callPath);
			}
		} else if (callPath.contains("getConfigInfo")) {// 获取配置文件信息
			String[] datas = callPath.split("getConfigInfo");
			if (datas.length > 1) {
				String json = datas[1];
				try {

					JSONObject obj = new JSONObject(json.replace("?", ""));

					String fileName = obj.getString("fileName");
					int commandId = obj.getInt("cammandId");
					String[] strs = fileName.split("/config/");
					if (strs.length > 1) {
						String filePath = mPath + "/config/" + strs[1] + ".txt";
						LogUtils.i(TAG, "str " + filePath);
						if (isInsideFolder(new File(mPath + "/config"),
								new File(filePath))) {
							callData(TO_CONFIGINFO, FileUtil.ReadPropertiesFile(
									filePath).replace("'", "\\'"), commandId);
						} else {
							LogUtils.e(TAG, "config file outside config folder: " + filePath);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else if (callPath.contains("requestDataTransmit")) {// 向服务器转发数据
			String[] datas = callPath.split("requestDataTransmit");
			if (datas.length > 1) {
				String json = datas[1];
				LogUtils.i(TAG, "JSON----》" + json);
				try {

					JSONObject obj = new JSONObject(json.startsWith("?") ? json.substring(1) : json);

					JSONObject cmdParamers = obj.getJSONObject("cmdParamers");
					mJsCommandId = obj.getString("cammandId");
					String uri = "";
					JSONObject queryStrings = null;
					if (cmdParamers.has("queryStrings")) {
						queryStrings = cmdParamers
								.getJSONObject("queryStrings");
						
						uri = Util.jsonObjectToAppendString(queryStrings);
					}

					String serverType = mType;
					if (cmdParamers.has("type")) {
						serverType = cmdParamers.getString("type");
					}

					JSONObject transmitData = cmdParamers
							.getJSONObject("transmitData");
					String jsonData;
					if (transmitData.has("data")) {
						jsonData = Util.appendStringToJsonObject(
								transmitData.optString("data")).toString();
					} else {
						jsonData = transmitData.toString();
					}

					new PostBean(Integer.valueOf(mJsCommandId), serverType)
							.execute(uri, queryStrings, jsonData);

				} catch (JSONException e) {
					LogUtils.e(TAG, "handle RequestDataTransmit failed :" + e.getMessage());
				}

			}

		} else if(callPath.contains("openWeb")) {
			LogUtils.e(TAG, "callPathcallPath :" + callPath);
			if (mListener != null) {
				mListener.JumpOtherPlugin(callPath);
			}
		} else if(callPath.contains("showProgress")){
			showProgress();
		} else if(callPath.contains("closeProgress")){
			closeProgress();
		} else if(callPath.contains("MiScan")){
			if (mListener != null) {
				LogUtils.i(TAG, "TO_XIAOMI_WRISTBAND WebView"
						+ mWebView.hashCode());
				mListener.JumpOtherPlugin("MiScan" + mDeviceId);

			}
		} else if(callPath.contains("MiLogin")){
			if (mListener != null) {
				LogUtils.i(TAG, "TO_XIAOMI_WRISTBAND WebView"
						+ mWebView.hashCode());
				mListener.JumpOtherPlugin("MiLogin" + mDeviceId);

			}
		} else if(callPath.contains("stopService")){
			// 释放webview资源并通知APP
			onDestroyView();
		}
	}

	/**
	 * Canonical paths resolve .. and links before comparison. The added trailing separator stops a
	 * sibling from matching by prefix. For example, base /p/config and file /p/config2/x.txt fail
	 * because /p/config2/ does not start with /p/config/. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return filePath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Tells the jump listener that the page has finished loading, tagged with the device id.
	 */
	@Override
	public void callPageFinish() {
		if (mListener != null) {
			mListener.JumpOtherPlugin("pagefinish" + mDeviceId);
		}
	}

	/**
	 * Any dialog already shown is dismissed first, so only one dialog is tracked at a time. The
	 * new dialog has no title or message and can be cancelled. Without a context, no dialog is
	 * shown.
	 */
	public void showProgress() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}

		if (mContext != null) {
			mProgressDlg = ProgressDialog.show(mContext, null, null);
			mProgressDlg.setCancelable(true);
		}
	}

	public void closeProgress() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}

	/**
	 * The id is stored as a string, so later contains and remove calls must pass the same decimal
	 * text. The ten-second delay is written as a literal here.
	 */
	private void setToTimer(int cmdid) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("id", cmdid);
		mCommandIds.add("" + cmdid);
		message.setData(bundle);
		timeHandler.sendMessageDelayed(message, 10 * 1000);
	}

	/**
	 * List.remove(Object) drops only the first match; if the same id was sent twice while pending,
	 * one entry remains.
	 */
	public void removeCommandIds(String cmdid) {
		if (mCommandIds != null && mCommandIds.size() != 0)
			mCommandIds.remove(cmdid);
	}

	public boolean checkCommandIds(int comdid) {
		if (mCommandIds != null && mCommandIds.size() != 0)
			return mCommandIds.contains("" + comdid);
		return false;

	}

	/**
	 * The transport listener is unregistered before the view is destroyed, so late device data
	 * cannot reach a dead view. Nulling the view makes any later callData do nothing. Removing the
	 * handler's messages cancels every pending timeout. The listener is told last.
	 */
	public void onDestroyView() {
		if (transportManager != null) {
			transportManager.unregisterDataResponseListener(mTransportDataListener);
		}
		closeProgress();
		timeHandler.removeCallbacksAndMessages(null);
		
		if (mWebView != null) {
			mWebView.onPause();
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		
		if (mCommandIds != null)
			mCommandIds.clear();
		if (mListener != null) {
			LogUtils.i(TAG, "onDestroyView");
			mListener.JumpOtherPlugin("stopService" + mDeviceId);
		}

	}

	/**
	 * If no transport manager was obtained, the message is dropped without any error.
	 */
	public void switchTransparent(String deviceId, short commandId,
			byte[] message) {

		LogUtils.i(TAG, "switchTransparent(),deviceId------------------------:"
				+ deviceId + " commandId " + commandId);
		
		if (transportManager != null) {
			transportManager.sendDataMessage(deviceId, commandId, message,
					false);
		}

	}

	/**
	 * The device id filter in these callbacks reads mDeviceId when each callback runs, so
	 * updateDeviceId takes effect right away.
	 */
	public void initTransportManager(final Context context,
			final MSmartJumpOtherPluginListener listener) {

		transportManager = MSmartSDK.getInstance().getTransportManager();

		if (transportManager != null) {
			// 透传数据的回调接口，通过此接口可以监听sendDataMessage()的发送结果，
			// 平台收到设备的透传返回数据时也通过onSuccess()接收

			mTransportDataListener = new MSmartTransportDataListener() {
				@Override
				public void onSuccess(Map<String, Object> result) {

					// The map values are cast directly, so the message id must arrive as a Short.
					// A frame is used only if its first byte is 0xAA. A pending id makes it a
					// callbackFunction reply. Otherwise it is sent to recieveMessage as
					// unsolicited data unless byte 9 is 2 or 3. Either way the id is then removed.
					// For example, pending 501 and a reply for 501 give callbackFunction(501,
					// ...), and the later timer does nothing.
					if (result != null) {

						String devId = (String) result
								.get(Code.BUNDLE_KEY_DEVICE_ID);
						byte[] data = (byte[]) result
								.get(Code.BUNDLE_KEY_DATA);
						short commandId = (short) result
								.get(Code.BUNDLE_KEY_MESSAGE_ID);

						LogUtils.i(
								TAG,
								"---------------------Transport onSuccess(). devId:"
										+ devId + ",data:"
										+ Util.bytesToDecString(data)
										+ ",commandId:" + commandId
										+ " ,listener: " + (listener != null ? listener.hashCode() : 0));

						if (devId.equals(mDeviceId)) {
							MyCardFragmentService cardFragemt = null;
							cardFragemt = mFragment;
							if (data != null
									&& data[0] == (byte) 0xAA
									&& cardFragemt != null) {
								if (cardFragemt.checkCommandIds((int) commandId)) {
									LogUtils.i(
											TAG,
											"----------CALL_BACK_FUNCTION------------ "
													+ Util.bytesToDecString(
															data, true));
									cardFragemt.callData(CALL_BACK_FUNCTION,
											Util.bytesToDecString(data, true),
											(int) commandId);
								} else if (data[9] != 3 && data[9] != 2) {
									LogUtils.i(TAG,
											"----------CALL_RECEIVE------------ "
													+ Util.bytesToDecString(
															data, true));
									cardFragemt.callData(CALL_RECEIVE,
											Util.bytesToDecString(data, true),
											(int) commandId);
								}
								/*
								 * 通过webView的回调，所有的消息都会回调到Android中
								 * ，（注：指令状态，设备向APP发送的全量属性）的消息也是如此， 所以我们把这些消息如果不是与我们透传发送相关，是自动上报的都可以认为是设备发送过来的数据。
								 * 我们需要将这些数据转交给javascript的回调函数处理，所以这个callData()相当于意外触发 回调函数，通过callData把数据通过webview转发给js处理
								 */

								cardFragemt.removeCommandIds(commandId + "");
							}
						}
					}
				}

				// Acts when the id is pending and a listener exists, or when the code is 4032,
				// 4106 or 1009. The listener then gets error?{"errorCode":N,"deviceId":ID}. The
				// pending id is not removed here, so its ten-second timeout can still reach the
				// page.
				@Override
				public void onFailure(Map<String, Object> result) {

					if (result != null) {

						String devId = (String) result
								.get(Code.BUNDLE_KEY_DEVICE_ID);
						if (devId.equals(mDeviceId)) {
							int errorCode = (int) result.get("errorCode");
							String errorMsg = (String) result.get("errorMsg");
							short commandId = (short) result
									.get(Code.BUNDLE_KEY_MESSAGE_ID);

							LogUtils.i(TAG,
									"------Transport onError(),errorCode:"
											+ errorCode + "devId " + devId
											+ ",commandId:" + commandId);

							MyCardFragmentService cardFragemt = mFragment;

							if (cardFragemt != null) {

								LogUtils.i(TAG,
										"Transport onError(),errorCode:"
												+ errorCode + ",msg:" + errorMsg);

								if ((listener != null && cardFragemt
										.checkCommandIds(commandId))
										|| errorCode == 4032
										|| errorCode == 4106
										|| errorCode == 1009) {
									LogUtils.i(TAG, "JumpOtherPlugin:"
											+ errorCode + ",msg:" + errorMsg);
									if (errorCode == 4032 || errorCode == 4106
											|| errorCode == 1009) {

										LogUtils.e(TAG,
												"send data timeout!");
										LogUtils.i(
												TAG,
												"----------CALL_RECEIVE------------: null ");
										cardFragemt.callData(CALL_RECEIVE, "",
												commandId);

									}
									LogUtils.i(TAG, "JumpOtherPlugin:"
											+ errorCode + ",msg:" + errorMsg);
									if (listener != null) {
										listener.JumpOtherPlugin("error?{\"errorCode\":"
												+ errorCode
												+ ",\"deviceId\":"
												+ devId + "}");
									}
								}
							}
						}

					}
				}

			};
			transportManager.registerDataResponseListener(mTransportDataListener);
		}

	}

	/**
	 * Carries one transmit request's command id and server type. The HTTP answer is therefore
	 * reported against that request's id even if later requests overwrite mJsCommandId.
	 */
	private class PostBean {
		private final int mCommandId;
		private final String mServerType;

		public PostBean(int commandId, String serverType) {
			mCommandId = commandId;
			mServerType = serverType;
		}

		/**
		 * Posts to Urls.command_app_to_base with the query text after ?. The body comes from
		 * DeviceRequest.appToBaseDataTransmit, with an empty string when there were no
		 * queryStrings. A successful result goes to the page through selector 554. An unsuccessful
		 * result or a transport failure is reported as a TimeOut callback for the same id.
		 */
		public void execute(String uri, JSONObject queryStrings, String jsonData) {
			AsyncClient.post(Urls.command_app_to_base + "?" + uri,
					new DeviceRequest().appToBaseDataTransmit(mServerType,
							null == queryStrings ? "" : queryStrings.toString(),
							jsonData),
					new BaseJsonHttpResponseHandler<AppToBaseDataTransmitResult>(
							new TypeToken<BaseResult<AppToBaseDataTransmitResult>>() {
							}.getType()) {

						@Override
						public void onSuccess(
								String rawJsonResponse,
								BaseResult<AppToBaseDataTransmitResult> baseResult) {
							if (baseResult.isSucceed()) {
								LogUtils.i(TAG, "index " + mCommandId
										+ " baseResult "
										+ baseResult.getResult().getReturnData());
								callData(554, baseResult
										.getResult().getReturnData(),
										mCommandId);
							} else {
								callData(TO_TIMEOUT, "", mCommandId);
							}
						}

						@Override
						public void onFailure(MSmartError error) {
							LogUtils.w("TAG",
									"Post request to app server failed!"
											+ " errorCode: "
											+ error.getErrorCode()
											+ " error message: "
											+ error.getErrorMsg());
							callData(TO_TIMEOUT, "", mCommandId);
						}
					});
		}

	}
}
