/*
 * Singleton manager that turns device requests into calls on the MSmart SDK device manager and
 * reports each result through the caller's ModelCallback. Each public method builds a ModelParams
 * with an INDEX_ type code and optional data/data1 values, then passes it to call(), which runs
 * callOnUiThread directly on the calling thread. callOnUiThread switches on the type and starts
 * one asynchronous SDK request whose listener converts the SDK's key/value maps into beans, cards
 * or a flag before calling onFinish, or forwards onError. Device ownership is decided everywhere
 * by comparing each device's bindUserId with MainApplication.getUserId_2(). The share-list request
 * is chained: it first loads the configured devices, then initGroupShareList queries the share
 * users of the user's own devices.
 */
package com.branoro.ai.b2b.models;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.branoro.ai.b2b.datas.ConfigDevicesBean;
import com.branoro.ai.b2b.datas.HomeInfo;
import com.branoro.ai.b2b.datas.UserInfo;
import com.branoro.ai.b2b.fragments.card.FragmentCard;
import com.branoro.ai.b2b.fragments.card.FragmentLoadingCard;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModelB2bManager extends ModelBaseManager {

    /**
     * Log tag shared by every LogUtils, HelperLog and Log call in this class.
     */
    private static final String TAG = "ModelB2bManager";
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static ModelB2bManager sInstance;
    private int ind = 0;
    /**
     * 获取设备列表
     */
    private static final int INDEX_GET_CONFIGURED_DEVICES_LIST = 1;
    //获取共享列表
    private static final int INDEX_GET_SHARE_DEVICES_LIST = 2;
    //取消共享
    private static final int INDEX_CANCEL_SHARE_BY_USERID = 3;
    //获取我的设备，用于我的设备列表
    private static final int INDEX_GET_MYDEVICES_BY_USERID = 4;
    //响应共享设备
    private static final int INDEX_RESPONSE_SHARE_DEVICE = 5;

    //修改设备信息
    private static final int INDEX_MODIFY_DEVICE_INFO = 6;

    //判断设备列表是否存在
    private static final int INDEX_SEARCH_IS_MYDEVICES = 7;




    //连接设备，添加设备
    private static final int INDEX_CONNECT_ADDDEVICE = 8;
    //绑定设备
    private static final int INDEX_CONNECT_BINDDEVICE = 9;

    /**
     * Obtained once in the constructor from the SDK singleton and reused by every request branch.
     */
    private MSmartDeviceManager mSmartDeviceManager;

    /**
     * Private so that getInstance is the only way to create the manager; the base constructor has
     * already stored the application context when this runs.
     */
    private ModelB2bManager() {
        mSmartDeviceManager = MSmartSDK.getInstance().getDeviceManager();
    }

    /**
     * Lazily creates the single instance on first use and returns the same object afterwards.
     */
    public static ModelB2bManager getInstance() {
        if (sInstance == null) {
            sInstance = new ModelB2bManager();
        }

        return sInstance;
    }


    /**
     * Left empty: every request here goes through call() and callOnUiThread, so a params object
     * passed to execute() would start a thread that does no work.
     */
    @Override
    protected void doInBackground(final ModelParams params) {
    }

    /**
     * Each case reads its inputs from params, starts one SDK call and returns at once; results
     * reach params.mCallback only later from the listener, and only if it is not null. A type code
     * with no case reaches default and gets no callback.
     */
    @Override
    protected void callOnUiThread(final ModelParams params) {
        switch (params.type) {

            case INDEX_GET_CONFIGURED_DEVICES_LIST:

                mSmartDeviceManager.getConfiguredDeviceList(new MSmartListListener() {


                    @Override
                    public void onComplete(List<Map<String, Object>> map) {
                        // myList takes devices bound to the current user, shareList those bound to
                        // anyone else.
                        List<ConfigDevicesBean> myList = new ArrayList<>();
                        List<ConfigDevicesBean> shareList = new ArrayList<>();
                        // LinkedHashMap keeps insertion order, so the caller sees the current
                        // user's group before the shared group.
                        Map<HomeInfo, List<ConfigDevicesBean>> hashMaps = new LinkedHashMap<>();
                        LogUtils.d(TAG, "map " + map.size());
                        if (map.size() > 0) {
                            for (int i = 0; i < map.size(); i++) {
                                Map<String, Object> temp = map.get(i);
                                ConfigDevicesBean configDevicesBean = new ConfigDevicesBean();
                                // These keys are read with toString, so every SDK entry must carry
                                // deviceID, bindUserId, deviceName, SN, deviceSubType, deviceType
                                // and deviceSSID; only userNickName is checked for presence first.
                                configDevicesBean.device_id = temp.get("deviceID").toString();
                                configDevicesBean.device_bind_userid = temp.get("bindUserId").toString();
                                // bing_user_nickname is set only when a nickname exists and
                                // otherwise keeps its default, while userNickName below falls back
                                // to an empty string.
                                if (temp.get("userNickName") != null) {
                                    configDevicesBean.bing_user_nickname = temp.get("userNickName").toString();
                                }
                                configDevicesBean.device_name = temp.get("deviceName").toString();
                                configDevicesBean.device_sn = temp.get("SN").toString();
                                configDevicesBean.device_subtype = temp.get("deviceSubType").toString();
                                configDevicesBean.device_type = temp.get("deviceType").toString();
                                configDevicesBean.device_ssid = temp.get("deviceSSID").toString();
                                if (temp.get("userNickName") != null) {
                                    configDevicesBean.userNickName = temp.get("userNickName").toString();
                                } else {
                                    configDevicesBean.userNickName = "";
                                }

                                LogUtils.d(TAG, "device_bind_userid " + configDevicesBean.device_bind_userid + " MainApplication.getUserId " + MainApplication.getUserId_2() + " device_name " + configDevicesBean.device_name);
                                // A match sends the bean to myList with the "added by me" group
                                // label; any other bind user sends it to shareList with the "from
                                // sharing" label.
                                if (StringUtil.equals(configDevicesBean.device_bind_userid, MainApplication.getUserId_2())) {
                                    configDevicesBean.group_name = "我添加的";
                                    myList.add(configDevicesBean);
                                    LogUtils.d(TAG, " 我添加的  " + configDevicesBean.device_id);
                                } else {
                                    configDevicesBean.group_name = "来自共享的";
                                    shareList.add(configDevicesBean);
                                    LogUtils.d(TAG, " 来自共享的  " + configDevicesBean.device_id);

                                }

                            }

                            // A group is added only when it has devices; HomeInfo gets the label,
                            // the count as a string and true for the user's own group. Example: 3
                            // own and 0 shared devices give one key ("我添加的", "3", true).
                            if (myList.size() > 0) {
                                hashMaps.put(new HomeInfo("我添加的", "" + myList.size(), true), myList);
                            }

                            // The shared group is flagged false, which sets it apart from the
                            // own-device group.
                            if (shareList.size() > 0)
                                hashMaps.put(new HomeInfo("来自共享的", "" + shareList.size(), false), shareList);

                            // The grouped map is delivered wrapped in a ModelData with 0 as its
                            // second argument.
                            if (params.mCallback != null && hashMaps != null) {
                                params.mCallback.onFinish(new ModelData(hashMaps, 0));
                            }
                        } else {
                            // An empty device list still finishes successfully, with an empty map
                            // rather than an error.
                            if (params.mCallback != null && hashMaps != null) {
                                params.mCallback.onFinish(new ModelData(hashMaps, 0));
                            }

                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (params.mCallback != null) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }
                });
                break;

            case INDEX_GET_SHARE_DEVICES_LIST:
                // Created per request and declared final so the anonymous listener can fill them;
                // they are handed to initGroupShareList afterwards.
                final List<ConfigDevicesBean> myList = new ArrayList<>();
                final List<String> deviceIdList = new ArrayList<>();
                mSmartDeviceManager.getConfiguredDeviceList(new MSmartListListener() {
                    @Override
                    public void onComplete(List<Map<String, Object>> map) {
                        LogUtils.d(TAG, "map  " + map.size());

                        // With no configured devices the second SDK query is skipped and an empty
                        // map is returned at once.
                        if (map.size() == 0) {
                            Map<HomeInfo, List<ConfigDevicesBean>> hashMaps = new LinkedHashMap<>();
                            if (params.mCallback != null && hashMaps != null) {
                                params.mCallback.onFinish(new ModelData(hashMaps, 0));
                            }
                        } else {
                            for (int i = 0; i < map.size(); i++) {
                                Map<String, Object> temp = map.get(i);
                                ConfigDevicesBean configDevicesBean = new ConfigDevicesBean();
                                configDevicesBean.device_id = temp.get("deviceID").toString();
                                configDevicesBean.device_bind_userid = temp.get("bindUserId").toString();
                                configDevicesBean.device_name = temp.get("deviceName").toString();

                                configDevicesBean.device_sn = temp.get("SN").toString();
                                configDevicesBean.device_subtype = temp.get("deviceSubType").toString();
                                configDevicesBean.device_type = temp.get("deviceType").toString();
                                configDevicesBean.device_ssid = temp.get("deviceSSID").toString();
                                if (temp.get("userNickName") != null) {
                                    configDevicesBean.userNickName = temp.get("userNickName").toString();
                                } else {
                                    configDevicesBean.userNickName = "";
                                }
                                // Only devices bound to the current user are kept; devices shared
                                // to the user are dropped from this list. Their ids are collected
                                // so the share-user lookup covers exactly these devices.
                                if (configDevicesBean.device_bind_userid.equals(MainApplication.getUserId_2())) {
                                    myList.add(configDevicesBean);
                                    LogUtils.d(TAG, "deviceId " + configDevicesBean.device_id);
                                    deviceIdList.add(configDevicesBean.device_id);
                                }
                            }
                            // The callback is not called here; initGroupShareList issues the
                            // second query and reports the final result or error.
                            initGroupShareList(myList, deviceIdList, params);
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (params.mCallback != null) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }
                });

                break;

            case INDEX_CANCEL_SHARE_BY_USERID:
                // data holds the user whose share is removed and data1 the device id, in the order
                // toCancelDevicesByUserId stores them.
                String cancelUserid = (String) params.data;

                String deviceId = (String) params.data1;
                mSmartDeviceManager.cancelShareDevice(cancelUserid, deviceId, new MSmartListener() {
                    @Override
                    public void onComplete() {

                        if (params.mCallback != null) {
                            // Success carries no payload, only the ModelData built from 0.
                            params.mCallback.onFinish(new ModelData(0));
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (params.mCallback != null) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }
                });

                break;

            case INDEX_GET_MYDEVICES_BY_USERID:
                mSmartDeviceManager.getConfiguredDeviceList(new MSmartListListener() {
                    @Override
                    public void onComplete(List<Map<String, Object>> map) {
                        LogUtils.d(TAG, "map " + map.size());
                        // One card entry per configured device in SDK order, including devices
                        // shared to the user.
                        List<ExDataDevice> dataDeviceList = new ArrayList<>();
                        for (int i = 0; i < map.size(); i++) {
                            Map<String, Object> temp = map.get(i);
                            String devicedType = temp.get("deviceType").toString();
                            String devicedId = temp.get("deviceID").toString();
                            String devicedName = temp.get("deviceName").toString();
                            temp.get("bindUserId").toString();
                            if (temp.containsKey("SN")) {
                                temp.get("SN").toString();
                            }
                            // isOnline is fixed at true here, so a device whose plugin exists
                            // always gets status 1 from the ternary below.
                            boolean isOnline = true;
                            // Plugin location is the custom path plus "T" plus the device type;
                            // for a device type "12" the path is FileUtils.CUSPATH + "T12".
                            String path = FileUtils.CUSPATH + "T" + devicedType;
                            HelperLog.d(TAG, "deviceInfo.path： " + path);
                            HelperLog.d(TAG, "devicedId： " + devicedId);
                            HelperLog.d(TAG, "devicedName： " + devicedName);
                            HelperLog.d(TAG, "devicedType： " + devicedType);
                            HelperLog.d(TAG, "isOnline： " + isOnline);
                            ExDataDevice dataDevice;
                            // Plugin present: the entry carries no fragment and its flag is false.
                            if (FileUtils.isExistFile(path)) {
                                dataDevice = new ExDataDevice(devicedId, devicedType, false, null, isOnline ? 1 : 3);
                            } else {
                                //插件不存在时显示加载卡片，版本号取本地缓存的卡片数据
                                int version = -1;
                                // The cached version is read from the JSON stored under
                                // "local_card_data", keyed by device type. An empty value leaves
                                // version at -1, which is passed on as the string "-1"; a
                                // non-numeric value makes Integer.parseInt throw.
                                String versionCode = JSONHelper.getValueByKey(devicedType, "versionCode",
                                        (String) SharedPreferencesUtils.getParam(MainApplication.getApplicationInstance(), "local_card_data", ""));
                                if (StringUtil.isNotEmpty(versionCode)) {
                                    version = Integer.parseInt(versionCode);
                                }
                                // The loading card shows the device name and a downloading
                                // message, and carries the type, version and id needed to fetch
                                // the plugin; it is wrapped in a FragmentCard and the entry gets
                                // flag true and status 4.
                                Fragment fragment = new FragmentLoadingCard().newInstance(devicedName, "插件下载中",
                                        new UpdateResultBean(devicedType, version + "", devicedId));
                                dataDevice = new ExDataDevice(devicedId, devicedType, true, new FragmentCard().newInstance(fragment), 4);
                            }
                            dataDeviceList.add(dataDevice);
                            Log.e(TAG, "dataDeviceList.size： " + dataDeviceList.size());
                        }
                        // Delivered even when the list is empty, since no branch above reports an
                        // error.
                        if (params.mCallback != null) {
                            params.mCallback.onFinish(new ModelData(dataDeviceList, 0));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (params.mCallback != null) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }
                });

                break;


            case INDEX_RESPONSE_SHARE_DEVICE:

                // Packed by getResponseShareDevice; isAeccpt carries the caller's accept or reject
                // choice to the SDK.
                final UserInfo user = (UserInfo) params.data;
                LogUtils.d(TAG, "deviceId  " + user.deviceId + " userid " + user.id + " isAeccpt " + user.isAeccpt);
                mSmartDeviceManager.responseOwnerShareDevice(user.deviceId, user.id, user.isAeccpt, new MSmartListener() {
                    @Override
                    public void onComplete() {
                        if (params.mCallback != null) {
                            params.mCallback.onFinish(new ModelData(0));
                        }


                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                        if (params.mCallback != null) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }
                });

                break;

            case INDEX_MODIFY_DEVICE_INFO:
                final String modDeviceId = (String) params.data;
                final String mdDeviceName = (String) params.data1;
                // Only the name is passed for change; the third argument is always an empty string
                // on this path.
                mSmartDeviceManager.modifyDeviceInfo(modDeviceId, mdDeviceName, "", new MSmartListener() {
                    @Override
                    public void onComplete() {
                        if (params.mCallback != null) {
                            params.mCallback.onFinish(new ModelData(0));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                        if (params.mCallback != null) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }
                });

                break;
            case INDEX_SEARCH_IS_MYDEVICES:
                // The device id to look for, stored by isMydeviceId.
                final String mdeviceId = (String) params.data;
                mSmartDeviceManager.getConfiguredDeviceList(new MSmartListListener() {
                    @Override
                    public void onComplete(List<Map<String, Object>> map) {
                        // Stays false unless some entry has both the current user as binder and
                        // the requested id. Example: entries (A, dev1) and (B, dev2) with current
                        // user A and requested dev2 give false, since dev2 is bound to B.
                        boolean isMydevices = false;
                        LogUtils.d(TAG, "map " + map.size());
                        if (map.size() > 0) {
                            for (int i = 0; i < map.size(); i++) {
                                Map<String, Object> temp = map.get(i);

                                String device_bind_userid = temp.get("bindUserId").toString();
                                String device_id = temp.get("deviceID").toString();
                                LogUtils.d(TAG, "device_bind_userid " + device_bind_userid + " MainApplication.getUserId " + MainApplication.getUserId_2() + " device_id " + device_id + " m id " + mdeviceId);
                                // The loop does not stop at a match, so every entry is still read
                                // and logged.
                                if (StringUtil.equals(device_bind_userid, MainApplication.getUserId_2()) && StringUtil.equals(mdeviceId, device_id)) {

                                    isMydevices = true;
                                }

                            }
                        }
                        if (params.mCallback != null) {
                            // The answer is boxed as a Boolean inside ModelData for the callback.
                            params.mCallback.onFinish(new ModelData(Boolean.valueOf(isMydevices), 0));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (params.mCallback != null) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }
                });

                break;

            default:

                break;

        }

    }

    /**
     * Splits the user's own devices into shared and unshared groups. An empty id list finishes at
     * once with an empty map; otherwise one SDK query returns share users for all the ids, and the
     * listener builds both groups and calls back.
     */
    public void initGroupShareList(final List<ConfigDevicesBean> myList, final List<String> deviceIdList, final ModelParams params) {
        LogUtils.d(TAG, "deviceIdList  " + deviceIdList.size());
        final Map<HomeInfo, List<ConfigDevicesBean>> hashMaps = new LinkedHashMap<>();
        if (deviceIdList.size() <= 0) {
            if (params.mCallback != null && hashMaps != null) {
                params.mCallback.onFinish(new ModelData(hashMaps, 0));
            }
        } else {
            mSmartDeviceManager.getShareUserListByDeviceIds(deviceIdList, new MSmartListListener() {
                @Override
                public void onComplete(List<Map<String, Object>> map) {
                    List<ConfigDevicesBean> shareList = new ArrayList<>();
                    List<ConfigDevicesBean> unShareList = new ArrayList<>();
                    // Maps each device id to the users who share it, leaving out the current user,
                    // so a device whose only share entry is the owner counts as unshared.
                    Map<String, List<UserInfo>> shareMap = new HashMap<>();

                    for (Map<String, Object> temp : map) {
                        UserInfo mUserInfo = new UserInfo();
                        // Every share entry must carry userPhone, userId, userNickName, userEmail
                        // and deviceID, since each is read with toString.
                        mUserInfo.phone = temp.get("userPhone").toString();
                        mUserInfo.id = temp.get("userId").toString();
                        mUserInfo.nickname = temp.get("userNickName").toString();
                        mUserInfo.email = temp.get("userEmail").toString();
                        mUserInfo.deviceId = temp.get("deviceID").toString();
                        //分享列表中屏蔽自己
                        if (!mUserInfo.id.equals(MainApplication.getUserId_2())) {
                            // Appends to the device's existing list or starts a new one; entries
                            // are not checked for duplicates, so a repeated user appears twice.
                            if (shareMap.containsKey(mUserInfo.deviceId)) {
                                shareMap.get(mUserInfo.deviceId).add(mUserInfo);
                            } else {
                                List<UserInfo> tempList = new ArrayList<>();
                                tempList.add(mUserInfo);
                                shareMap.put(mUserInfo.deviceId, tempList);
                            }
                        }
                    }
                    //按照deviceId 分组
                    for (ConfigDevicesBean configDevicesBean : myList) {
                        // A device with at least one other share user goes to the shared group
                        // with that user list attached; any other device goes to the unshared
                        // group.
                        if (shareMap.containsKey(configDevicesBean.device_id)) {
                            configDevicesBean.setGroup_name("已共享设备");
                            configDevicesBean.setUser_list(shareMap.get(configDevicesBean.device_id));
                            shareList.add(configDevicesBean);


                        } else {
                            configDevicesBean.setGroup_name("未共享设备");
                            unShareList.add(configDevicesBean);
                        }
                    }

                    // Both groups are always put, even when empty, shared first. Example: own
                    // devices dev1 and dev2, with dev1 shared to user B, give ("已共享设备", "1", true)
                    // -> [dev1] and ("未共享设备", "1", false) -> [dev2].
                    hashMaps.put(new HomeInfo("已共享设备", "" + shareList.size(), true), shareList);
                    hashMaps.put(new HomeInfo("未共享设备", "" + unShareList.size(), false), unShareList);
                    if (params.mCallback != null && hashMaps != null) {
                        params.mCallback.onFinish(new ModelData(hashMaps, 0));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    LogUtils.d(TAG, "errorCode  " + errorCode + " errorMsg  " + errorMsg);

                    if (params.mCallback != null) {
                        params.mCallback.onError(errorCode, errorMsg);
                    }
                }
            });
        }

    }


    /**
     * 获取设备列表，按我添加的和来自共享的分组
     *
     * @param callback
     */
    public void getConfigDevicesList(ModelCallback callback) {
        // Returns as soon as the SDK request starts; the grouped map arrives later through the
        // callback.
        ModelParams params = new ModelParams(INDEX_GET_CONFIGURED_DEVICES_LIST, callback);
        call(params);
    }

    /**
     * 获取共享列表
     *
     * @param callback
     */
    public void getShareDevicesList(ModelCallback callback) {
        ModelParams params = new ModelParams(INDEX_GET_SHARE_DEVICES_LIST, callback);
        call(params);
    }


    /**
     * 取消共享
     *
     * @param callback
     */
    public void toCancelDevicesByUserId(String userId, String deviceId, ModelCallback callback) {
        ModelParams params = new ModelParams(INDEX_CANCEL_SHARE_BY_USERID, callback);
        // data and data1 must match the order the cancel case reads: user id first, device id
        // second.
        params.data = userId;
        params.data1 = deviceId;
        call(params);
    }


    /**
     * 获取设备卡片列表
     *
     * @param callback
     */
    public void getConfigDevicesListByUserId(ModelCallback callback) {
        // The callback receives a list of ExDataDevice cards, one per configured device.
        ModelParams params = new ModelParams(INDEX_GET_MYDEVICES_BY_USERID, callback);
        call(params);
    }

    /**
     * 是否同意共享
     *
     * @param deviceId
     * @param isAccept
     * @param callback
     */
    public void getResponseShareDevice(String userId, String deviceId, boolean isAccept, ModelCallback callback) {
        // Arguments are packed into a UserInfo because the response case reads all three values
        // from params.data.
        ModelParams params = new ModelParams(INDEX_RESPONSE_SHARE_DEVICE, callback);
        UserInfo mUser = new UserInfo();
        mUser.id = userId;
        mUser.deviceId = deviceId;
        mUser.isAeccpt = isAccept;
        params.data = mUser;
        call(params);
    }

    /**
     * 修改设备信息
     *
     * @param callback
     */
    public void toModifyDeviceInfo(String deviceId, String deviceName, ModelCallback callback) {
        ModelParams params = new ModelParams(INDEX_MODIFY_DEVICE_INFO, callback);
        params.data = deviceId;
        // Read back by the modify case as the new device name.
        params.data1 = deviceName;
        call(params);
    }


    /**
     * 判断是否是我的设备
     *
     * @param deviceId
     * @param callback
     */
    public void isMydeviceId(final String deviceId, ModelCallback callback) {
        // The callback receives a Boolean telling whether this id is bound to the current user.
        ModelParams params = new ModelParams(INDEX_SEARCH_IS_MYDEVICES, callback);
        params.data = deviceId;
        call(params);
    }


}
