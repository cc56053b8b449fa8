/*
 * Hosts one full-screen fragment chosen by the "type" extra of the launching intent. The static
 * action methods build that intent, and obtainFragmentInstance resolves it during onCreate. For
 * the two device-card types, the unpacked plugin files on storage are first checked against stored
 * digests and re-extracted when they differ. The card view then comes from MSmartSDK, and the
 * plugin's string messages are routed to local actions: web links, alerts, Bluetooth scans, login,
 * firmware update and device settings. Results from the Bluetooth-enable dialog and the
 * device-detail screen come back through onActivityResult, which also forwards every result to the
 * hosted fragment.
 */
package com.branoro.ai.b2b.fragments.card;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.branoro.ai.airconditioner.yb200.MainVideoActivity;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityDeviceInfo;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.ConfigDevicesBean;
import com.branoro.ai.b2b.datas.HomeInfo;
import com.branoro.ai.b2b.datas.UserInfo;
import com.branoro.ai.b2b.fragments.FragmentChildMall;
import com.branoro.ai.b2b.fragments.FragmentInfos;
import com.branoro.ai.b2b.fragments.b2b.FragmentBindSuccess;
import com.branoro.ai.b2b.fragments.b2b.FragmentConnectDevice;
import com.branoro.ai.b2b.fragments.b2b.FragmentShareUserList;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utilitys.BluetoothManager;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.utilitys.UMengSharedUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.utilitys.ZipUtil;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.middleware.plugin.MyCardFragment;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MangerFrgamentActivity extends ActivityMBase {

	/**
	 * Log tag used only by checkPlugFileMd5 for its digest comparisons.
	 */
	protected String TAG_FILE = "SdcardFileServiceListener";
	/**
	 * Request codes for the system Bluetooth-enable dialog. onActivityResult tells them apart to
	 * resume either a BLE scan (code 1) or a firmware update (code 2).
	 */
	private static final int REQUEST_OPEN_BT_CODE = 1;
	private static final int REQUEST_OPEN_BT_CODE_FW = 2;
	public static String TAG = "deviceCard";
	private Resources mResources;
	private CommonTopBar mTopBar;
	/**
	 * Set only when the update result bean is marked as forced. While it is true, onKeyDown
	 * consumes the back key without doing anything, so the user cannot leave the update-info
	 * screen with it.
	 */
	private boolean mIsForceUpdate = false;
	/**
	 * Request code for ActivityDeviceInfo, which is opened by the plugin's "toSetting" message and
	 * answered in onActivityResult.
	 */
	private final int DEVICE_DETAIL = 10;

	AlphaAnimation fadeInAnimation = null; // 保持显示的动画(结束后切换到渐隐动画)
	AlphaAnimation fadeOutAnimation = null; // 渐隐动画(效果是从有到无)

	/**
	 * Holds the fragment built by obtainFragmentInstance so that onActivityResult can pass results
	 * on to it. It is null for an unrecognised type.
	 */
	Fragment fragment = null;

	/**
	 * Picks and builds the content fragment from the intent's "type" extra, and adjusts the top
	 * bar (title, visibility, back button) for that type. The result is stored in the fragment
	 * field and also returned. An unknown or missing type yields null. mTopBar and mResources must
	 * already be set, because most branches use them. Both plugin-card types run checkPlugFileMd5
	 * before asking the SDK for the view, so the plugin folder is re-extracted first whenever its
	 * digest has changed.
	 */
	public Fragment obtainFragmentInstance(Intent data) {
		String type = data.getStringExtra("type");
		HelperLog.d(TAG, "MangerFrgamentActivity  obtainFragmentInstance 的 type 数值是" + type);
		if ("type_controlfg_air_manager"
				.equals(type)) {//空调面板的type
			String title = data.getStringExtra("title");
			mTopBar.setTitle(title);
			mTopBar.setVisibility(View.GONE);
			String path = data.getStringExtra("path");

			// The air-conditioner panel always uses the fixed subtype "0x01". Its digest is
			// therefore read from the preference key "0x01", and a mismatch re-extracts
			// "0x01.zip", because zipPlug strips only a leading 'T'.
			String subType = "0x01";
			checkPlugFileMd5(path, subType);
			fragment = MSmartSDK
					.getInstance()
					.getPluginManager()
					.getPluginAirViewWithDeviceID(
							data.getStringExtra("path"),
							data.getStringExtra("deviceName"),
							new MSmartJumpOtherPluginListener() {
								
								// Plugin messages are matched by substring in the order below, so
								// a message containing several markers is handled only by the
								// first branch that matches.
								@Override
								public void JumpOtherPlugin(String data) {
									if(data.contains("UMengshare")){
									    UMengSharedUtil.openShareView(MangerFrgamentActivity.this);
									}else if(data.contains("openWeb")){					        
								        // The marker is used as the split pattern. The text after
								        // the first marker, with its '?' characters removed, must
								        // be a JSON object whose "cmdParamers" is the URL; for
								        // example, openWeb?{"cmdParamers":"u"} yields "u". A
								        // message that ends at the marker splits into one piece
								        // and is ignored.
								        String[] datas = data.split("openWeb");
								        if(datas.length > 1){
								            try {
                                                JSONObject jo = new JSONObject(datas[1].replace("?", ""));
                                                String url = jo.getString("cmdParamers");
                                                LogUtils.d("openWeb","url  "+url);
                                                // An empty URL does nothing; otherwise the URL is
                                                // handed to whichever app can view it through
                                                // ACTION_VIEW.
                                                if(StringUtil.isNotEmpty(url)){
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse(url));
                                                    startActivity(intent);
                                                }
                                            } catch (JSONException e) {
                                                // A malformed payload is only printed, and the
                                                // message is dropped.
                                                e.printStackTrace();
                                            }
								        }
									}else if(data.contains("jumpOtherPlugin")){
										String[] datas = data.split("jumpOtherPlugin");
										if(datas.length > 1){
											try {
												String date = datas[1].replace("?", "");
												JSONObject json = new JSONObject(date);
												// The appliance id sits in a nested object, so
												// {"cmdParamers":{"applianceId":"42"}} gives "42".
												// It goes out as an app-wide broadcast with the
												// sendcard action, type 18 and the id as "deviceID".
												// Payloads without "applianceId" are ignored.
												if(datas[1].contains("applianceId")){
													String appId = json.getJSONObject("cmdParamers").getString("applianceId");
													Intent intentSendCard = new Intent("com.branoro.ai.b2b.fragments.sendcard");
													intentSendCard.putExtra("type", 18);
													intentSendCard.putExtra("deviceID", appId);
													getApplicationContext().sendBroadcast(intentSendCard);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									} else if (data.contains("showAlert")) {
										HelperLog.d("air", "data--> " + data);
										// Here "cmdParamers" is itself a JSON string, so it is
										// parsed a second time. "title", "message" and "btnText"
										// must all be present; otherwise the JSONException is
										// printed and no alert is shown.
										String[] datas = data.split("showAlert");
										if (datas.length > 1) {
											try {
												JSONObject jo = new JSONObject(datas[1].replace("?", ""));
												String cmd = jo.getString("cmdParamers");
												JSONObject alertjson = new JSONObject(cmd);
												String title = alertjson.getString("title");
												String message = alertjson.getString("message");
												String btnText = alertjson.getString("btnText");
												UiUtils.showAlertTips(MangerFrgamentActivity.this, title, message, btnText);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							});

		} else if ("type_controlfg".equals(type)) {
			String title = data.getStringExtra("title");
			mTopBar.setTitle(title);
			mTopBar.setVisibility(View.GONE);
			String path = data.getStringExtra("path");
			String subType = data.getStringExtra("deviceType");
			// Drops the first two characters of the device type, so "0x01" becomes "01", which is
			// sent as the value of the analytics event. The "deviceType" extra must be non-null
			// and at least two characters long.
			String deviceSubtype = subType.substring(2, subType.length());
			
			UMEvent.onEvent(this, "card_click_count", deviceSubtype);
			
			HelperLog.i(TAG, "card_click_count   subType-->" + deviceSubtype);
			
			// Final so the listener's "toSetting" branch can pass it to getDeviceInfo.
			final String deviceID = data.getStringExtra("deviceID");
			checkPlugFileMd5(path, subType);
			// These arguments identify the card later. onKeyDown reads "deviceID" to refresh the
			// card and "deviceType" to choose between sending "goBackWeb" and finishing.
			Bundle args = new Bundle();
			args.putString("deviceID", deviceID);
			args.putString("deviceType", subType);
			fragment = MSmartSDK
					.getInstance()
					.getPluginManager()
					.getPluginViewWithDeviceIDByMeiju(
							deviceID,
							data.getStringExtra("path"),
							data.getStringExtra("deviceName"), 0, false,
							data.getStringExtra("deviceType"),
							new MSmartJumpOtherPluginListener() {

								@Override
								public void JumpOtherPlugin(String data) {
									if(data.contains("openWeb")){
								        
								        String[] datas = data.split("openWeb");
								        if(datas.length > 1){
								            try {
                                                JSONObject jo = new JSONObject(datas[1].replace("?", ""));
                                                String url = jo.getString("cmdParamers");
                                                LogUtils.d("openWeb","url  "+url);
                                                if(StringUtil.isNotEmpty(url)){
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse(url));
                                                    startActivity(intent);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
								        }
									}else if(data.contains("showAlert")){
							        	 // Same alert format as on the air panel: a JSON string
							        	 // inside "cmdParamers", with title, message and btnText
							        	 // all required.
							        	 String[] datas = data.split("showAlert");
									        if(datas.length > 1){
									            try {
	                                                JSONObject jo = new JSONObject(datas[1].replace("?", ""));
	                                                String cmd = jo.getString("cmdParamers");
	                                                JSONObject alertjson = new JSONObject(cmd);
	                                                String title = alertjson.getString("title");
	                                                String message = alertjson.getString("message");
	                                                String btnText = alertjson.getString("btnText");
	                                                UiUtils.showAlertTips(MangerFrgamentActivity.this, title, message, btnText);
	                                            } catch (JSONException e) {
	                                                e.printStackTrace();
	                                            }
									        }
									}else if(data.contains("showYB200Video")){
										
										// The JSON after the marker must carry "sn", which is
										// handed to MainVideoActivity in its own intent.
										String[] datas = data.split("showYB200Video");
										if(datas.length > 1){
											try {
												String date = datas[1].replace("?", "");
												JSONObject json = new JSONObject(date);
												String sn = json.getString("sn");
												Intent i = new Intent(MangerFrgamentActivity.this, MainVideoActivity.class);
												i.putExtra("sn", sn);
												startActivity(i);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}else if(data.contains("MiScan")){
										// Everything after "MiScan" is passed to BluetoothManager
										// unchanged, or null if nothing follows. The scan result
										// returns to the plugin under the same "MiScan" tag
										// through sendDataPluginVie.
										String mdata = null;
										String[] datas = data.split("MiScan");						
										if(datas.length>1){
											mdata = datas[1];
										}
										BluetoothManager.getInstance().startScanXiaomiBluetoothList(mdata, new BluetoothManager.ScanCallback() {			
											@Override
											public void onScanStart() {
												//show loading
												UiUtils.showLoadingDialog(MangerFrgamentActivity.this, "正在扫描蓝牙", 10000L);
											}
											
											@Override
											public void onScanFinish(String deviceId, String data) {
												UiUtils.dismissLoadingDialog(MangerFrgamentActivity.this);
												MSmartSDK.getInstance().getPluginManager()
                                                .sendDataPluginVie(deviceId, "MiScan", data);		
											}
											
											@Override
											public void onScanFailed() {
												UiUtils.dismissLoadingDialog(MangerFrgamentActivity.this);
												Toast.makeText(MangerFrgamentActivity.this, "获取蓝牙失败", Toast.LENGTH_SHORT).show();
											}
											
											@Override
											public void onScanOpenBluetoothHint() {
												// When Bluetooth is off, the system enable dialog is
												// opened. If the user accepts, onActivityResult
												// restarts the scan with scanLeDevice(true).
												Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
											    startActivityForResult(enableBtIntent, REQUEST_OPEN_BT_CODE);										
											}
										});
									}else if(data.contains("MiLogin")){
										// The text after "MiLogin" goes to startMidataActivity.
										// Any exception from starting it is printed, and the login
										// result returns to the plugin tagged "MiLogin".
										String mdata = null;
										String[] datas = data.split("MiLogin");						
										if(datas.length>1){
											mdata = datas[1];
										}
										try {
											BluetoothManager.getInstance().startMidataActivity(MangerFrgamentActivity.this,mdata,new BluetoothManager.LoginCallback() {		
												@Override
												public void onLoginFinish(String deviceId, String data) {
													MSmartSDK.getInstance().getPluginManager()
										            .sendDataPluginVie(deviceId, "MiLogin", data);
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}

									}else if(data.contains("FirmwareUpdate")){
										// Unlike the other markers, the text before
										// "FirmwareUpdate" is taken as the device id and the text
										// after it as the payload, so "dev1FirmwareUpdate{...}"
										// gives "dev1" and "{...}". Both stay null when nothing
										// follows the marker.
										String mdata = null;
										String mdeviceId = null;						
										String[] datas = data.split("FirmwareUpdate");						
										if(datas.length>1){
											mdeviceId = datas[0];
											mdata = datas[1];
										}
										BluetoothManager.getInstance().startACFirmwareUpdate(mdeviceId,mdata,new BluetoothManager.ScanCallback() {			
											@Override
											public void onScanStart() {													
											}
											
											@Override
											public void onScanFinish(String deviceId, String data) {
									            MSmartSDK.getInstance().getPluginManager()
									            .sendDataPluginVie(deviceId, "FirmwareUpdate", data);				    															
											}
											
											@Override
											public void onScanFailed() {
												// No loading dialog is used on this path, so failure
												// only shows the toast.
												Toast.makeText(MangerFrgamentActivity.this, "获取蓝牙失败", Toast.LENGTH_SHORT).show();
											}
											
											@Override
											public void onScanOpenBluetoothHint() {										    
											       Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	                                               // The firmware path uses its own request code, so
	                                               // accepting the enable dialog resumes with dfu()
	                                               // rather than a scan.
	                                               startActivityForResult(enableBtIntent, REQUEST_OPEN_BT_CODE_FW);
											}
										});
									}else if(data.contains("MiUpgradeProgress")){
										String mdata = null;
										String[] datas = data.split("MiUpgradeProgress");						
										if(datas.length>1){
											mdata = datas[1];
										}
										try {
											// Each progress report from BluetoothManager is
											// forwarded to the plugin tagged "MiUpgradeProgress".
											// Exceptions thrown while starting the check are
											// printed.
											BluetoothManager.getInstance().checkUpdateProgress(mdata,
													new BluetoothManager.UpdateProgressCallback() {
														
														@Override
														public void onProgress(String deviceId, String data) {
															MSmartSDK.getInstance().getPluginManager()
												            .sendDataPluginVie(deviceId, "MiUpgradeProgress", data); 
														}
													});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}else if(data.contains("error")){
									}else if(data.contains("toSetting")){
										// 跳转到设置界面
										LogUtils.d("openSetting", "data = " + data);
										// The empty "error" branch is tested just before this one,
										// so a settings message that also contains "error" gets no
										// action.
										LogUtils.d("openSetting", "deviceId = " + deviceID);
										// Opens the device-detail screen for this card's deviceID,
										// not for anything carried in the message.
										getDeviceInfo(deviceID);
									}
								}
							});
			// The SDK's view is cast to MyCardFragment and kept in myFragment, so a device-detail
			// result can refresh its title or close the activity.
			fragment.setArguments(args);
			myFragment = (MyCardFragment) fragment;
		} else if ("type_update".equals(type)) {
			mTopBar.setTitle(mResources.getString(R.string.menu_version_title));
			fragment = FragmentCardUpdate.newInstance();
		} else if ("type_update_info"
				.equals(type)) {
			mTopBar.setTitle(mResources.getString(R.string.menu_version_title));
			UpdateResultBean bean = (UpdateResultBean) data
					.getSerializableExtra("data_bean");
			// A forced update hides the back button and sets mIsForceUpdate, which makes onKeyDown
			// ignore the back key.
			if (bean.isForceUpdate) {
				mIsForceUpdate = true;
				mTopBar.showLeftBut(View.INVISIBLE);
			}

			fragment = FragmentCardUpdateInfo.newInstance(bean);

		} else if ("type_add".equals(type)) {
			fragment = FragmentAdd.newInstance();

		} else if ("type_local_card".equals(type)) {
			mTopBar.setVisibility(View.GONE);
			// The offline card loads controlPanel.html from the MainApplication.mVirtualName
			// folder under CUSPATH. That is the same name checkCommonFileMd5 passes when unpacking
			// card_base.zip.
			fragment = FragmentVirtualCard.newInstance(FileUtils.CUSPATH
					+ MainApplication.mVirtualName, "controlPanel.html");
		} else if ("type_mall".equals(type)) {
			mTopBar.setVisibility(View.GONE);
			      String path = data.getStringExtra("path");
			      String title = data.getStringExtra("title");
			      fragment = FragmentChildMall.newInstance(path, title);
		} else if ("type_bbs".equals(type)) {
			mTopBar.setVisibility(View.GONE);
			String path = data.getStringExtra("path");
			fragment = new FragmentInfos();
			// Arguments are set only when a path was given, and "urlmustlogin" is always true for
			// this type.
			if (path != null) {
				Bundle bundle = new Bundle();
				bundle.putString("url", path);
				bundle.putBoolean("urlmustlogin", true);
				fragment.setArguments(bundle);
			}
		    
		} else if ("type_b2b_connectdevice"
				.equals(type)) {
			mTopBar.setTitle(getString(R.string.elian_title));
			String deviceType = data.getStringExtra("deviceType");
			String ssId = data.getStringExtra("ssid");
			String password = data.getStringExtra("password");
			fragment = FragmentConnectDevice.newInstance(deviceType, ssId,
					password);

		} else if ("type_b2b_shareuserlist"
				.equals(type)) {
			String title = data.getStringExtra("title");
			mTopBar.setTitle(title);
			// The extra must hold a Serializable List of UserInfo, as
			// actionToShareUserListFragment puts it.
			List<UserInfo> list = (List<UserInfo>) data
					.getSerializableExtra("data_bean");
			String deviceID = data.getStringExtra("deviceID");
			fragment = FragmentShareUserList.newInstance(list, deviceID);
		} else if ("type_b2b_bind_success".equals(type)) {
			mTopBar.setTitle(getString(R.string.bind_success));
			fragment = FragmentBindSuccess.newInstance();

		} else {
			fragment = null;
		}
		return fragment;
	}

	/**
	 * 获取设备信息
	 * 
	 * @param deviceId
	 */
	private void getDeviceInfo(final String deviceId) {
		// Fetches the configured-device list asynchronously. For each entry whose "deviceID"
		// equals deviceId, it fills a ConfigDevicesBean and opens ActivityDeviceInfo for result
		// with DEVICE_DETAIL. Values are read with toString, so every key except "userNickName"
		// must be present in a matching entry. An empty list shows a toast, and SDK errors are
		// ignored.
		MSmartSDK.getInstance().getDeviceManager()
				.getConfiguredDeviceList(new MSmartListListener() {

					@Override
					public void onComplete(List<Map<String, Object>> arg0) {

						if (arg0.size() > 0) {
							for (Map<String, Object> map : arg0) {
								String mDeviceId = map.get("deviceID").toString();
								if (mDeviceId.equals(deviceId)) {
									ConfigDevicesBean bean = new ConfigDevicesBean();
									bean.device_id = map.get("deviceID")
											.toString();
									bean.device_bind_userid = map.get("bindUserId")
											.toString();
									if (map.get("userNickName")!= null) {
										bean.bing_user_nickname = map.get("userNickName")
												.toString();
									}
									bean.device_name = map.get("deviceName")
											.toString();
									bean.device_sn = map.get("SN")
											.toString();
									bean.device_subtype = map.get("deviceSubType")
											.toString();
									bean.device_type = map.get("deviceType")
											.toString();
									bean.device_ssid = map.get("deviceSSID")
											.toString();

									HomeInfo mHomeInfo;
									// When the bound user id equals MainApplication.getUserId_2(),
									// the device counts as added by the user: group "我添加的" and
									// HomeInfo flag true. Otherwise it counts as shared: group
									// "来自共享的" and flag false. Both pass "1" as the middle
									// argument.
									if (StringUtil.equals(bean.device_bind_userid,
											MainApplication.getUserId_2())) { // 用户自己的
																				// 用户添加的
										bean.group_name = "我添加的";
										mHomeInfo = new HomeInfo(
												"我添加的",
												"1", true);
										LogUtils.d(TAG, " 我添加的  "  + bean.device_id);
										
									} else { // 分享过来的

										bean.group_name = "来自共享的";
										mHomeInfo = new HomeInfo(
												"来自共享的",
												"1", false);
										LogUtils.d(TAG, " 来自共享的  "  + bean.device_id);
									}

									Intent intent = new Intent(
											MangerFrgamentActivity.this,
											ActivityDeviceInfo.class);
									intent.putExtra("home", mHomeInfo);
									intent.putExtra("device", bean);
									intent.putExtra("isFromPlugin", true);
									// The answer arrives in onActivityResult under DEVICE_DETAIL,
									// where "isModify" decides between closing this activity and
									// refreshing the card title.
									startActivityForResult(intent, DEVICE_DETAIL);

								}
							}

						} else {
							HelperLog
									.e(TAG, "no device is found in local");
							UiUtils.showShortToast(MangerFrgamentActivity.this,
									"no device is found in local");
						}

					}

					@Override
					public void onError(int errorCode, String errorMsg) {
					}
				});

	}
	/**
	 * Set only for the "type_controlfg" card. For every other type it stays null, so DEVICE_DETAIL
	 * results are skipped there.
	 */
	private MyCardFragment myFragment;

	/**
	 * Checks the shared base and common folders first; that result is only logged. It then takes
	 * FileUtils.getMd5Str of the plugin folder at path, hashes that string again with encode32,
	 * and compares it with the preference stored under deviceType. On any difference, zipPlug
	 * re-extracts the plugin archive named after deviceType. For example, "0x01" compares with the
	 * preference "0x01" and may unpack "0x01.zip" into CUSPATH.
	 */
	private void checkPlugFileMd5(String path, String deviceType) {

		boolean isChange = checkCommonFileMd5();
		HelperLog.i(TAG_FILE, "检查公用文件md5 :" + isChange);

		/* 检查包名文件夹md5编码(检测是否一致) start */

		String dirStr = FileUtils.getMd5Str(path);
		String md5Str = MD5Encoder.encode32(dirStr);
		String sourceMd5 = (String) SharedPreferencesUtils.getParam(this,
				deviceType, "");
		HelperLog.i(TAG_FILE, "md5 :" + dirStr);
		HelperLog.i(TAG_FILE, "md5 old:" + sourceMd5 + " new:" + md5Str);
		if (!md5Str.equals(sourceMd5)) {
			HelperLog.e(TAG_FILE, "md5不一致!!!!" + deviceType);
			zipPlug(deviceType);
		} else {
			HelperLog.i(TAG_FILE, "md5一致...." + deviceType);

		}
		/* 检查包名文件夹md5编码(检测是否一致) END */

	}


	/**
	 * 检查公用文件md5
	 */
	private boolean checkCommonFileMd5() {

		/* 检查公用文件md5 Start */
		String sourcebase = (String) SharedPreferencesUtils.getParam(this,
				"base", "");
		// Hashes the base and common folders under CUSPATH and compares them with the preferences
		// "base" and "common". If either differs, card_base.zip is copied from assets into the SD
		// card directory, unpacked into CUSPATH, and false is returned. The method returns true
		// only when both digests match.
		String sourcecommon = (String) SharedPreferencesUtils.getParam(this,
				"common", "");
		String basePath = FileUtils.CUSPATH + "base";
		String commonPath = FileUtils.CUSPATH + "common";
		String dirMd5Base = MD5Encoder.encode32(FileUtils.getMd5Str(basePath));
		String dirMd5Common = MD5Encoder.encode32(FileUtils
				.getMd5Str(commonPath));
		if (!sourcebase.equals(dirMd5Base)
				|| !sourcecommon.equals(dirMd5Common)) {
			// 再次解压common公用文件夹包
			try {

				String zipPath = FileUtils.createSDCardDir() + File.separator
						+ "card_base.zip";
				FileUtils.assetsDataToSD(this, zipPath);
				ZipUtil.UnZipFolder(zipPath, FileUtils.CUSPATH,
						MainApplication.mVirtualName);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/* 检查公用文件md5编码(检测是否一致) end */
		return true;
	}

	/**
	 * 重新解压插件
	 * 
	 * @param Name
	 *            插件名称
	 */
	private void zipPlug(String Name) {
		// A leading 'T' is dropped, so "Tabc" looks for CUSPATH/abc.zip and unpacks it into folder
		// "abc". The name must be non-empty, because charAt(0) is read first.
		String filename = Name;
		if (filename.charAt(0) == 'T') {
			filename = filename.substring(1);
		}
		File file = new File(FileUtils.CUSPATH, filename + ".zip");
		HelperLog.i(TAG, "重新解压插件：" + filename + " 压缩包路径："
				+ file.getAbsolutePath() + " 插件包存在：" + file.exists());
		// A missing archive is skipped, apart from the log line above.
		if (file.exists()) {
			try {
				ZipUtil.unZipFile(file.getAbsolutePath(), FileUtils.CUSPATH,
						filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Launch intent for the air-conditioner panel. No deviceID or deviceType is put, because that
	 * branch fixes the subtype as "0x01".
	 */
	public static Intent actionToControlAirFrgament(Context context,
			String title, String path, String deviceName) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("type",
				"type_controlfg_air_manager");
		it.putExtra("path", path);
		it.putExtra("title", title);
		it.putExtra("deviceName", deviceName);
		return it;
	}

	/**
	 * subType is stored as "deviceType", so it must meet the two-character rule of the
	 * "type_controlfg" branch.
	 */
	public static Intent actionToControlFrgament(Context context, String title,
			String path, String deviceName, String deviceID, String subType) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("type", "type_controlfg");
		it.putExtra("path", path);
		it.putExtra("title", title);
		it.putExtra("deviceName", deviceName);
		it.putExtra("deviceID", deviceID);
		it.putExtra("deviceType", subType);
		return it;
	}

	public static Intent actionToUpdateFrgament(Context context) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("type", "type_update");
		return it;
	}

	public static Intent actionToUpdate2InfoFrgament(Context context,
			String isSuccess) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("type", "type_update");
		it.putExtra("deviceType", isSuccess);
		return it;
	}
	/**
	 * The bean travels as a Serializable extra. Its isForceUpdate flag locks the back key on the
	 * info page.
	 */
	public static Intent actionToUpdateInfoFrgament(Context context,
			UpdateResultBean bean) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("type", "type_update_info");
		it.putExtra("data_bean", bean);
		return it;
	}
	
	public static Intent actionToVirtualFrgament(Context context) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("type",
				"type_local_card");
		return it;
	}
	public static Intent actionToAddFrgament(Context context) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("type",
				"type_add");
		return it;
	}
	
	public static Intent actionMallFrgament(Context context, String path,String title) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("type",
				"type_mall");
		it.putExtra("path", path);
		it.putExtra("title", title);
		return it;
	}
	
	public static Intent actioBBSFrgament(Context context, String path) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("type", "type_bbs");
		it.putExtra("path", path);
		return it;
	}
	
	public static Intent actionToConnectDeviceFragment(Context context,
			String deviceType, String ssId, String password) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("type",
				"type_b2b_connectdevice");
		it.putExtra("deviceType", deviceType);
		it.putExtra("ssid", ssId);
		it.putExtra("password", password);
		return it;
	}
	
	public static Intent actionToShareUserListFragment(Context context,
			List<UserInfo> list, String deviceID, String title) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("title", title);
		it.putExtra("type",
				"type_b2b_shareuserlist");
		// The list is put as a Serializable, so the concrete List passed in must be serializable.
		it.putExtra("data_bean", (Serializable) list);
		it.putExtra("deviceID", deviceID);
		return it;
	}
	
	public static Intent actionToBindSuccessFragment(Context context) {
		Intent it = new Intent(context, MangerFrgamentActivity.class);
		it.putExtra("type",
				"type_b2b_bind_success");
		return it;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		// mTopBar and mResources are assigned before obtainFragmentInstance, because its branches
		// set titles and visibility through them.
		mTopBar = (CommonTopBar) findViewById(R.id.common_top_bar);
		mResources = getResources();

		Intent data = getIntent();
		fragment = obtainFragmentInstance(data);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// commitAllowingStateLoss lets the replace go through even after state has been saved, at
		// the cost of losing that state rather than throwing.
		transaction.replace(R.id.content_frame, fragment)
				.commitAllowingStateLoss();

		String type = data.getStringExtra("type");
		// For plugin cards, the loading layer stays fully opaque for 1000 ms (alpha 1 to 1), then
		// fades from 1 to 0 over another 1000 ms, about two seconds in all. Every other type hides
		// the layer at once.
		if ("type_controlfg_air_manager"
				.equals(type)
				|| "type_controlfg".equals(type)) {
			// 插件页面先显示加载层，保持一秒后渐隐
			View loadView = findViewById(R.id.loading_layer);
			loadView.setVisibility(View.VISIBLE);
			fadeOutAnimation = new AlphaAnimation(1, 0);
			fadeOutAnimation.setDuration(1000);
			fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// An AlphaAnimation does not change the view's own alpha, so the layer is
					// hidden explicitly once the fade ends.
					View loadView = findViewById(R.id.loading_layer);
					loadView.setVisibility(View.GONE);
				}
			});
			fadeInAnimation = new AlphaAnimation(1, 1);
			fadeInAnimation.setDuration(1000);
			fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					View loadView = findViewById(R.id.loading_layer);
					// Chains the fade-out as soon as the opaque hold finishes.
					loadView.setAnimation(fadeOutAnimation);
				}
			});
			loadView.setAnimation(fadeInAnimation);
		} else {
			View loadView = findViewById(R.id.loading_layer);
			loadView.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; super.onKeyDown only sees other keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!mIsForceUpdate) {
				FragmentManager fragmentManage = getSupportFragmentManager();
				List<Fragment> fragments = fragmentManage.getFragments();
				// The first fragment that matches a case handles the key. The mall and info pages
				// get their own onBackPress, and the loop returns at once.
				for (Fragment frag : fragments) {
					if (frag != null
							&& frag instanceof FragmentChildMall
							&& frag.getView().isShown()) {
						FragmentChildMall mallFg = (FragmentChildMall) frag;
						mallFg.onBackPress();
						return true;
					} else if (frag != null
							&& frag instanceof FragmentInfos
							&& frag.getView().isShown()) {
						FragmentInfos infoFg = (FragmentInfos) frag;
						infoFg.onBackPress();
						return true;
					}
					else if (frag != null && frag.isVisible()) {
						Bundle bundle = frag.getArguments();
						// Any other visible fragment with a "deviceID" argument has its card
						// refreshed before going back.
						if(bundle != null && bundle.containsKey("deviceID")){
							MSmartSDK.getInstance().getPluginManager()
                               .onRefreshCard(bundle.getString("deviceID"));
							}
						// For device types "0xac" and "0x16", in any case, the plugin is sent
						// "goBackWeb" and the activity stays open. Any other visible fragment
						// closes the activity.
						if (bundle != null && bundle.getString("deviceType") != null && bundle.getString("deviceType").equalsIgnoreCase("0xac") 
								|| bundle != null && bundle.getString("deviceType") != null && bundle.getString("deviceType").equalsIgnoreCase("0x16")) {
							MSmartSDK
							.getInstance()
							.getPluginManager()
							.sendDataPluginVie(
									bundle.getString("deviceID"), "goBackWeb", "goBackWeb");
						}else{
							MangerFrgamentActivity.this.finish();
						}
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// The Bluetooth request codes resume the scan or dfu() only when the user accepted the
		// enable dialog.
		if (requestCode == REQUEST_OPEN_BT_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				BluetoothManager.getInstance().scanLeDevice(true);
			}
		} else if (requestCode == REQUEST_OPEN_BT_CODE_FW) {
			if (resultCode == Activity.RESULT_OK) {
				BluetoothManager.getInstance().dfu();
			}
		} else if(requestCode ==DEVICE_DETAIL) {
			if (resultCode == Activity.RESULT_OK) {
				if (myFragment !=null) {
					// "isModify" false closes the card; true keeps it open and refreshes the card
					// title through onUpdateTitle.
					boolean isModify = data.getBooleanExtra("isModify", false);
					if (isModify == false) {
						finish();
					}else{
						myFragment.onUpdateTitle();
					}
				}
			}
		}
		// Every result, including those handled above, is also passed to the hosted fragment.
		if(fragment != null){
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
