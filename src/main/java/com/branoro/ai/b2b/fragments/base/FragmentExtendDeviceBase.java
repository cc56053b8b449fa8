/*
 * Turns device records from the device SDK into card entries, each holding either an installed
 * plugin view or a loading card for a plugin that still has to be downloaded. onCreate caches the
 * SDK managers and the stored card-name JSON that later handlers read. AsyncdoInBackground builds
 * the card list from a CardDeviceInfo. callOnUiThread registers an update listener that refreshes
 * or renames cards as the SDK reports changes. getPluginView attaches a listener that turns the
 * plugin's command strings into navigation, dialogs, toasts or card updates, and the private
 * checks compare stored MD5 digests of plugin and shared directories, re-extracting zip archives
 * when they differ.
 */
package com.branoro.ai.b2b.fragments.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.CardDeviceInfo;
import com.branoro.ai.b2b.fragments.card.FragmentCard;
import com.branoro.ai.b2b.fragments.card.FragmentLoadingCard;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.models.ModelB2bManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelParams;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UMengSharedUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.utilitys.ZipUtil;
import com.branoro.ai.b2b.views.CardMoreDialog;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.family.MSmartFamilyManager;
import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;
import com.branoro.msmartsdk.openapi.plugin.MSmartPluginManager;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited getDeviceList, getCurrentPagerIdx, updateFragment, removeFragment, setViewBg,
 * setProgress, call and mContext are the shared card state and actions that every handler here
 * reads or changes.
 */
public class FragmentExtendDeviceBase extends IFragmentBase {
    /**
     * Fetched once in onCreate; callOnUiThread and getPluginView dereference the transport and
     * plugin managers, so both must run after onCreate.
     */
    private MSmartFamilyManager mSmartFamilyManager;
    private MSmartTransportManager mTransportManager;
    private MSmartDeviceManager mDeviceManager;
    private MSmartPluginManager mPluginManager;
    /**
     * Card-name JSON from the card_name preference, keyed by device type; read in onCreate and
     * read again inside the plugin listener when the cached copy is still null or empty.
     */
    private String mCardNameJson;

    /**
     * Log相关
     **/
    protected String TAG = this.getClass().getSimpleName();//log标识
    /**
     * Separate tag so the MD5 and re-extraction messages can be filtered apart from TAG, which
     * takes the runtime subclass's simple name.
     */
    protected String TAG_FILE = "SdcardFileServiceListener";
    /**
     * Set back to 0 each time AsyncdoInBackground finishes building a card list.
     */
    private int STATUS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four managers come from the SDK singleton; the card-name preference falls back to
        // the given default when it was never written.
        mSmartFamilyManager = MSmartSDK.getInstance().getFamilyManager();
        mTransportManager = MSmartSDK.getInstance().getTransportManager();
        mDeviceManager = MSmartSDK.getInstance().getDeviceManager();
        mPluginManager = MSmartSDK.getInstance().getPluginManager();
        mCardNameJson = (String) SharedPreferencesUtils.getParam(getActivity(), "card_name", "");
    }

    /**
     * Only type 2 is handled, and params.data must then be a CardDeviceInfo. A null map list gives
     * ModelParams(-1, null); otherwise the result is ModelParams(0, list, null) with one
     * ExDataDevice per map, in input order. Any other type returns null.
     */
    @Override
    protected ModelParams AsyncdoInBackground(ModelParams params) {
        ModelParams models = null;
        switch (params.type) {
            case 2:
                CardDeviceInfo deviceInfo = (CardDeviceInfo) params.data;
                if (deviceInfo.map == null) {
                    models = new ModelParams(-1, null);
                    break;
                }
                List<ExDataDevice> dataDeviceList = new ArrayList<>();
                for (Map<String, Object> map : deviceInfo.map) {
                    // deviceType, deviceID, deviceName and isOnline must all be present, with
                    // isOnline holding a Boolean, or the loop throws; SN is optional and becomes
                    // null when absent.
                    String devicedType = map.get("deviceType").toString();
                    String devicedId = map.get("deviceID").toString();
                    String devicedName = map.get("deviceName").toString();
                    String devicedSN = map.containsKey("SN") ? map.get("SN").toString() : null;
                    boolean isOnline = (boolean) map.get("isOnline");
                    // A plugin lives in a directory named T plus the type under CUSPATH, so type
                    // AC gives CUSPATH + "TAC"; whether that directory exists decides which branch
                    // below runs.
                    String path = FileUtils.CUSPATH + "T" + devicedType;
                    HelperLog.d(TAG, "deviceInfo.path： " + path);
                    HelperLog.d(TAG, "devicedId： " + devicedId);
                    HelperLog.d(TAG, "devicedName： " + devicedName);
                    HelperLog.d(TAG, "devicedType： " + devicedType);
                    HelperLog.d(TAG, "isOnline： " + isOnline);
                    ExDataDevice dataDevice;
                    // With the plugin already on disk, the entry gets no download flag and no
                    // fragment, and its status is 1 when online or 3 when offline.
                    if (FileUtils.isExistFile(path)) {
                        // 插件已存在
                        dataDevice = new ExDataDevice(devicedId, devicedType, false, null, isOnline ? 1 : 3);
                    } else {
                        //需要进入下载状态
                        //1 先查本地文件
                        int version = -1;
                        // Looks up this type's versionCode in the local_card_data JSON preference.
                        // A stored "12" becomes 12 and reaches the loading card as "12"; when
                        // nothing is stored, version stays -1 and the card receives "-1".
                        String versionCode = JSONHelper.getValueByKey(devicedType, "versionCode", (String) SharedPreferencesUtils.getParam(getActivity(), "local_card_data", ""));
                        if (StringUtil.isNotEmpty(versionCode)) {
                            version = Integer.parseInt(versionCode);
                        }

                        //2 准备替换 card loadingfragment
                        Fragment fragment = new FragmentLoadingCard().newInstance(devicedName, "插件下载中", new UpdateResultBean(devicedType, version + "", devicedId));

                        // Entries that need a download carry the flag true, status 4, and a
                        // FragmentCard wrapping the loading card built just above, which holds the
                        // device name, the downloading text, and the type, version and id.
                        dataDevice = new ExDataDevice(devicedId, devicedType, true, new FragmentCard().newInstance(fragment), 4);
                    }
                    dataDeviceList.add(dataDevice);
                    Log.e(TAG, "dataDeviceList.size： " + dataDeviceList.size());
                }
                // Success code 0 carries the finished list as its data.
                models = new ModelParams(0, dataDeviceList, null);
                STATUS = 0;
                break;
        }
        return models;
    }

    /**
     * Handles only type 1, which registerDevReceiver submits, by registering an SDK update
     * listener whose status codes drive card refreshes; other types do nothing.
     */
    @Override
    protected void callOnUiThread(ModelParams params) {
        switch (params.type) {
            case 1:
                // 插件加载更新
                mTransportManager.registerSDKUpdateListener(new MSmartStatusNotifyListener() {
                    @Override
                    public void onNotify(int statusCode, Map<String, Object> map) {
                        HelperLog.i("registerSDKUpdateListener", "registerSDKUpdateListener " + statusCode);
                        switch (statusCode) {
                            // Codes 6000 and 6001 differ only in the status handed to
                            // updateFragment, 1 or 3. Both need deviceID and deviceType in the
                            // map, and both skip the refresh unless the plugin directory exists
                            // and the card list is set.
                            case 6000:
                                String devicedId = map.get("deviceID").toString();
                                String devicedType = map.get("deviceType").toString();
                                String path = FileUtils.CUSPATH + "T" + devicedType;
                                if (FileUtils.isExistFile(path) && getDeviceList() != null) {
                                    updateFragment(devicedId, devicedType, 1, false);
                                }
                                break;
                            case 6001:
                                devicedId = map.get("deviceID").toString();
                                devicedType = map.get("deviceType").toString();
                                path = FileUtils.CUSPATH + "T" + devicedType;
                                if (FileUtils.isExistFile(path) && getDeviceList() != null) {
                                    updateFragment(devicedId, devicedType, 3, false);
                                }
                                break;
                            // Moves a card from preDeviceId to curDeviceId: only the first entry
                            // carrying the old id is rewritten in place, and the list is left as
                            // it is when none matches.
                            case 6006:
                                String predevicedId = map.get("preDeviceId").toString();
                                String curdevicedId = map.get("curDeviceId").toString();
                                HelperLog.d(TAG, "predevicedId " + predevicedId + " curdevicedId " + curdevicedId);
                                // Because getDeviceList() is checked in the loop condition, a null
                                // list simply ends the loop instead of failing.
                                for (int i = 0; getDeviceList() != null && i < getDeviceList().size(); i++) {
                                    ExDataDevice dataDevice = getDeviceList().get(i);
                                    if (TextUtils.equals(dataDevice.deviceID, predevicedId)) {
                                        dataDevice.deviceID = curdevicedId;
                                        getDeviceList().set(i, dataDevice);
                                        break;
                                    }

                                }
                                HelperLog.i(TAG, "send Constant.FRAGMENT_DEVICE_BASE.TYPE_FRAGMENT_UPDATE_DEVICEID in " + TAG);
                                // The broadcast goes out whether or not a card matched, carrying
                                // type 17 and the old id. It is skipped when the fragment is
                                // detached, since getActivity() then returns null.
                                Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                                intent.putExtra("type", 17);
                                intent.putExtra("preDeviceId", predevicedId);
                                Activity act = FragmentExtendDeviceBase.this.getActivity();
                                if (act != null) {
                                    act.sendBroadcast(intent);
                                }
                                break;
                            default:
                                break;
                        }

                    }
                });
                break;
        }
    }

    /**
     * Requests the configured device list from the shared model manager and relays onFinish and
     * onError to the caller's callback when it is non-null; onStart is not relayed, so the
     * callback sees only the outcome.
     */
    public void initDevices(String familyId, List<ExDataDevice> DeviceList, ModelCallback callback) {
        HelperLog.d(TAG, "调用getDeviceListByFamilyId " + familyId);
        ModelB2bManager.getInstance().getConfigDevicesListByUserId(new ModelCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ModelData data) {
                if (callback != null) {
                    callback.onFinish(data);
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorcode, errorMsg);
                }
            }
        });
    }

    /**
     * Runs the same request with the same relaying as initDevices.
     */
    public void initDevicesFromLocal(String familyId, List<ExDataDevice> DeviceList, ModelCallback callback) {
        HelperLog.d(TAG, "调用getDeviceListByFamilyId " + familyId);
        ModelB2bManager.getInstance().getConfigDevicesListByUserId(new ModelCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ModelData data) {
                if (callback != null) {
                    callback.onFinish(data);
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorcode, errorMsg);
                }
            }
        });
    }

    /**
     * Asks the plugin manager for a view of the plugin in the type's T-prefixed directory, loading
     * fileName with isCard passed through. The attached listener matches each command string by
     * substring in a fixed order, so a string containing several keywords is handled only by the
     * first matching branch.
     */
    public Fragment getPluginView(final String deviceId, final String deviceType, String fileName, boolean isCard) {
        return mPluginManager.getPluginViewWithDeviceIDByMeiju(deviceId, FileUtils.CUSPATH + "T" + deviceType, fileName, 0, isCard, deviceType, new MSmartJumpOtherPluginListener() {

            @Override
            public void JumpOtherPlugin(String data) {

                // Reloads the card-name JSON from preferences only when the cached copy is null or
                // empty, so names saved after onCreate are still found.
                mCardNameJson = StringUtil.isNullOrEmpty(mCardNameJson) ? (String) SharedPreferencesUtils.getParam(getActivity(), "card_name", "") : mCardNameJson;
                HelperLog.d("mPluginManager", "data  " + (String) SharedPreferencesUtils.getParam(getActivity(), "card_name", ""));
                String path;
                String cardName;
                // For showControlPanelPage?{"controlPanelName":"x.html"}, splitting on question
                // marks leaves the JSON in datas[1], the text between the first and second
                // question mark. Without any question mark, nothing opens.
                if (data.contains("showControlPanelPage")) {
                    path = FileUtils.CUSPATH + "T" + deviceType;
                    cardName = JSONHelper.getValueByKey(deviceType, "name", mCardNameJson);
                    // 进入详情界面
                    String[] datas = data.split("[?]");
                    if (datas.length > 1) {
                        String json = datas[1];
                        try {
                            JSONObject obj = new JSONObject(json);
                            String controlPanelName = obj.getString("controlPanelName");
                            // A name containing .html is used as given; any other name, or JSON
                            // lacking controlPanelName, falls back to controlPanel.html in the
                            // same plugin directory.
                            if (controlPanelName.contains(".html")) {
                                Intent intent = MangerFrgamentActivity.actionToControlFrgament(getActivity(), cardName, path, controlPanelName, deviceId, deviceType);
                                startActivity(intent);
                            } else {
                                Intent intent = MangerFrgamentActivity.actionToControlFrgament(getActivity(), cardName, path, "controlPanel.html", deviceId, deviceType);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            Intent intent = MangerFrgamentActivity.actionToControlFrgament(getActivity(), cardName, path, "controlPanel.html", deviceId, deviceType);
                            startActivity(intent);
                        }

                    }
                    HelperLog.i("mPluginManager", path + File.separator + "controlPanel.html");

                } else if (data.contains("toMore")) {
                    // Opens the more-actions dialog for this device; only callback type 2 acts,
                    // and it removes this device's card.
                    new CardMoreDialog(getActivity(), deviceId, new CardMoreDialog.CardMoreDialogCallback() {
                        @Override
                        public void onDialogCallback(int type, String id) {
                            switch (type) {
                                case 2:
                                    removeFragment(deviceId);
                                    break;
                            }
                        }
                    }).show();
                } else if (data.contains("error")) {
                    // Error reports are ignored until the card list exists.
                    if (getDeviceList() == null) {
                        return;
                    }

                    // Strips the error? prefix so the rest parses as JSON:
                    // error?{"deviceId":"d1","errorCode":1005} becomes an object with those two
                    // fields. optString and optInt give an empty string and 0 when a field is
                    // missing.
                    data = data.replace("error?", "");
                    try {
                        JSONObject obj = new JSONObject(data);
                        String deviceIds = obj.optString("deviceId");
                        int errorCode = obj.optInt("errorCode");

                        // 这几种错误只提示给用户，其他错误刷新卡片状态
                        if (errorCode == 4032
                                || errorCode == 4106
                                || errorCode == 1009
                                || errorCode == 1005
                                ) {
                            // The toast appears only when the current pager index is inside the
                            // list and that card's fragment view is shown. Either way, these four
                            // codes return without changing any card's status.
                            if (getDeviceList() != null && getCurrentPagerIdx() < getDeviceList().size()) {
                                Fragment fragment = getDeviceList().get(getCurrentPagerIdx()).fragment;
                                if (fragment != null && fragment.getView().isShown()) {
                                    UiUtils.showShortToast(mContext, mContext.getResources().getString(R.string.card_error_info));
                                }
                            }
                            return;
                        }
                        // Any other code refreshes, with status 2, the first card carrying the
                        // reported id whose status is not already 2; cards already at 2 are passed
                        // over.
                        for (int i = 0; i < getDeviceList().size(); i++) {
                            ExDataDevice dataDevice = getDeviceList().get(i);
                            if (TextUtils.equals(dataDevice.deviceID, deviceIds)) {
                                if (dataDevice.status != 2) {
                                    LogUtils.d("kkmp", "updateFragment deviceId 111 " + deviceIds + "  data  " + data);
                                    updateFragment(deviceIds, dataDevice.deviceType, 2, false);
                                    break;
                                }
                            }
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else if (data.contains("showAlert")) {
                    // Splitting on the keyword and deleting every question mark leaves JSON whose
                    // cmdParamers field is itself a JSON string carrying title, message and
                    // btnText for the alert.
                    String[] datas = data.split("showAlert");
                    if (datas.length > 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(datas[1].replace("?", ""));
                            String cmdParamers = jsonObject.getString("cmdParamers");
                            JSONObject alertjson = new JSONObject(cmdParamers);
                            UiUtils.showAlertTips(getActivity(), alertjson.getString("title"), alertjson.getString("message"), alertjson.getString("btnText"), null, 3, (CommonDialog.DialogCallback) null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (data.contains("jumpOtherPlugin")) {

                    String[] datas = data.split("jumpOtherPlugin");
                    if (datas.length > 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(datas[1].replace("?", ""));
                            // When applianceId is present, cmdParamers is an object naming another
                            // device to open. Otherwise cmdParamers is a plain status string,
                            // applied through setViewBg to this plugin's own device.
                            if (datas[1].contains("applianceId")) {

                                JSONObject obj = jsonObject.getJSONObject("cmdParamers");
                                String appId = obj.getString("applianceId");
                                // The search stops at the first card with that id, and opens its
                                // control panel only when that card's status is 1.
                                if (getDeviceList() != null && getDeviceList().size() > 0)
                                    for (ExDataDevice bean : getDeviceList()) {
                                        if (StringUtil.equals(bean.deviceID, appId)) {
                                            if (bean.status == 1) {
                                                path = FileUtils.CUSPATH + "T" + bean.deviceType;
                                                cardName = JSONHelper.getValueByKey(bean.deviceType, "name", mCardNameJson);
                                                Intent intent = MangerFrgamentActivity.actionToControlFrgament(getActivity(), cardName, path, "controlPanel.html", bean.deviceID, bean.deviceType);
                                                startActivity(intent);
                                            }

                                            break;
                                        }

                                    }
                            } else {
                                String status = jsonObject.getString("cmdParamers");
                                setViewBg(deviceType, deviceId, status);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (data.contains("UMengshare")) {
                    UMengSharedUtil.openShareView(getActivity());
                } else if (data.contains("pagefinish")) {
                    // pagefinish turns the progress indicator off.
                    setProgress(false);

                } else if (data.contains("openWeb")) {
                    LogUtils.d("openWeb", "deviceId  " + deviceId + "  data  " + data);
                    // openWeb
                    String[] datas = data.split("openWeb");
                    if (datas.length > 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(datas[1].replace("?", ""));
                            String url = jsonObject.getString("cmdParamers");
                            LogUtils.d("openWeb", "url  " + url);
                            if (StringUtil.isNotEmpty(url)) {
                                Uri uri = Uri.parse(url);
                                String scheme = uri.getScheme();
                                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }

                // Command strings that reach this point are logged; an error command appears here
                // without its error? prefix.
                LogUtils.d(TAG, "deviceId  " + deviceId + "  data  " + data);
            }

        });


    }

    /**
     * Submits a type 1 request through the inherited call; type 1 is the case callOnUiThread
     * handles by registering the update listener.
     */
    public void registerDevReceiver(int statusCode, Map<String, Object> map) {

        call(new ModelParams(1, null));
    }

    public void unRegisterDevReceiver() {
        // Submits a type 2 request through the inherited call, with no data attached.
        call(new ModelParams(2, null));
    }


    /**
     * 检查插件内的md5 是否对
     *
     */
    private void checkPlugFileMd5(String path, String deviceType) {
        // The shared base and common directories are checked, and repaired if needed, before the
        // plugin; their result is only logged and does not change what follows.
        boolean ok = checkCommonFileMd5();
        HelperLog.i(TAG_FILE, "检查公用文件md5 :" + ok);
        // The plugin directory's digest string is hashed again with encode32 and compared with the
        // value stored under the device type key. A mismatch re-extracts the plugin from its zip;
        // a match only logs.
        String dirStr = FileUtils.getMd5Str(path);
        String md5Str = MD5Encoder.encode32(dirStr);
        String sourceMd5 = (String) SharedPreferencesUtils.getParam(getActivity(), deviceType, "");
        HelperLog.i(TAG_FILE, "md5 :" + dirStr);
        HelperLog.i(TAG_FILE, "md5 old:" + sourceMd5 + " new:" + md5Str);
        if (!md5Str.equals(sourceMd5)) {
            HelperLog.e(TAG_FILE, "md5不一致!!!!" + deviceType);

            zipPlug(deviceType);
        } else {
            HelperLog.i(TAG_FILE, "md5一致...." + deviceType);
        }
    }


    /**
     * 检查公共文件md5 是否对，不一致时把assets里的zip复制到sdcard并重新解压
     *
     * @return md5 是否一致
     */
    private boolean checkCommonFileMd5() {
        // The stored digests under the keys base and common are compared with digests computed now
        // from CUSPATH + base and CUSPATH + common.
        String sourcebase = (String) SharedPreferencesUtils.getParam(getActivity(), "base", "");
        String sourcecommon = (String) SharedPreferencesUtils.getParam(getActivity(), "common", "");

        String dirMd5Base = MD5Encoder.encode32(FileUtils.getMd5Str(FileUtils.CUSPATH + "base"));
        String dirMd5Common = MD5Encoder.encode32(FileUtils.getMd5Str(FileUtils.CUSPATH + "common"));

        boolean flag = false;

        // Both digests must match to return true. A single mismatch is enough to copy
        // card_base.zip from assets into the SD card directory and unzip it over CUSPATH.
        if (sourcebase.equals(dirMd5Base) && sourcecommon.equals(dirMd5Common))
            return true;
        else {
            //复制assets里面的虚拟化zip包到SD上边
            try {
                String path = FileUtils.createSDCardDir() + File.separator + "card_base.zip";
                FileUtils.assetsDataToSD(getActivity(), path);
                // Copy and unzip errors are printed and swallowed; MainApplication.mVirtualName is
                // passed straight to the unzip.
                ZipUtil.UnZipFolder(path, FileUtils.CUSPATH, MainApplication.mVirtualName);
            } catch (IOException e) {
                e.printStackTrace();
                flag = false;
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }

            // flag is false after the attempt whether or not extraction worked, so a false result
            // only reports that the digests differed.
            flag = false;
        }
        return flag;
    }

    /**
     * Strips one leading T, so a directory name such as TAC and a bare type AC both lead to
     * CUSPATH/AC.zip. The archive is unzipped back into CUSPATH under that name only if it exists,
     * and any failure is printed and ignored.
     */
    private void zipPlug(String plugName) {
        if (plugName.charAt(0) == 'T') {
            plugName = plugName.substring(1);
        }
        File zip = new File(FileUtils.CUSPATH, plugName + ".zip");
        HelperLog.i(TAG, "重新解压插件：" + plugName + " 压缩包路径：" + zip.getAbsolutePath() + " 插件包存在：" + zip.exists());
        if (zip.exists()) {
            try {
                ZipUtil.unZipFile(zip.getAbsolutePath(), FileUtils.CUSPATH, plugName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
