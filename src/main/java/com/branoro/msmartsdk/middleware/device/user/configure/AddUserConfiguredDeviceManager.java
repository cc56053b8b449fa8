/*
 * Adds a device that is already on the user's network to the account by stepping through a fixed
 * sequence: find it by SSID in LAN broadcasts, assign a device ID over TCP if it still has the
 * default one, check its cloud bind status, read its A0 information, bind it over HTTP, open a LAN
 * channel, store it in the local database and refresh its WAN online flag. Each step sets mStep
 * and calls takeStep, so mStep, mDevice and mRetryCount are shared state across all asynchronous
 * callbacks. startConfigure must be called first, because it registers the EventBus subscriber and
 * the timeout receiver. Every run ends in callOnSuccess or callOnFailure, and both release
 * everything through reset.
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
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.event.CreateDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelSuccessEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.BindDeviceResult;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.device.IAddConfiguredDevice;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds one configuration run at a time in its fields, so a second startConfigure before the first
 * run ends overwrites the first run's state.
 */
public class AddUserConfiguredDeviceManager implements IAddConfiguredDevice {

    private static final String TAG = "AddUserConfiguredDeviceManager";

    /**
     * Step that takeStep runs next; retry re-runs whatever step is stored here.
     */
    private AddUserConfiguredDeviceStep mStep;
    private String mSSID;
    private DataDevice mDevice;
    /**
     * Cloud ID returned by bindDevice; it stays null when binding is skipped, and getDeviceInfo
     * then reports success without querying.
     */
    private String mDeviceId;
    private RequestCallback<Bundle> mCallBack;
    /**
     * Set only once createChannel has posted its event, so channel events that arrive before that
     * are ignored.
     */
    private boolean isPostOnlineEvent;
    /**
     * One counter shared by all steps and only zeroed on success or in cleanInfo, so failures in
     * different steps add up toward the limit in retry.
     */
    private int mRetryCount;

    /**
     * Broadcast action used both for the channel-creation alarm and for the receiver that handles
     * its timeout.
     */
    private final String TIMEOUT_ACTION_CREATE_CHANNEL_USERCONFIGURED = "time_action_create_channel_user_configured";


    /**
     * mRetryCount is not zeroed here; it relies on the previous run having gone through reset,
     * which calls cleanInfo.
     */
    @Override
    public void startConfigure(String ssid, RequestCallback<Bundle> callBack) {
        Util.notNull(callBack, "startConfigure callBack");
        LogUtils.i(TAG, "start add configured device:  ssid= " + ssid);
        // Guards against registering the same subscriber twice when a previous run left it
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(TIMEOUT_ACTION_CREATE_CHANNEL_USERCONFIGURED);
        // The receiver is registered before any alarm exists, so a timeout from the first
        // createChannel is caught.
        MSmartSDK.getInstance().getAppContext().registerReceiver(receiver, filter);
        this.mStep = AddUserConfiguredDeviceStep.FIND_DEVICE_IN_ROUTER;
        this.mSSID = ssid;
        this.mCallBack = callBack;
        this.isPostOnlineEvent = false;
        this.mDeviceId = null;
        takeStep();
    }

    /**
     * 开始下一步
     */
    private void takeStep() {
        // Each case starts one asynchronous step and returns; the step's callbacks choose the next
        // step. REMOVE_DEVICE_CHANNEL only posts the request and waits for
        // RemoveDeviceChannelSuccessEvent.
        switch (mStep) {
            case FIND_DEVICE_IN_ROUTER:
                findDeviceInRouter();
                break;
            case WRITE_DEVICE_ID:
                writeDeviceID();
                break;
            case GET_DEVICE_BIND_STATUS:
                getDeviceBindStatus();
                break;
            case GET_AO_INFORMATION:
                getA0Information();
                break;
            case BIND_DEVICE:
                bindDevice();
                break;
            case GET_DEVICE_INFO:
                getDeviceInfo();
                break;
            case CHANNEL_IS_CREATE:
                createChannel();
                break;
            case INSERT_SQLITE:
                insertDeviceToSQL();
                break;
            case REMOVE_DEVICE_CHANNEL:
                EventBus.getDefault().post(new RemoveDeviceChannelEvent(mDevice));
                break;
        }
    }

    /**
     * 0 ：在路由中寻找设备
     * 入口条件： 无
     * 成功：WRITE_DEVICE_ID 或 CHANNEL_IS_CREATE（依配置类型）
     * 失败：callOnFailure
     */
    private void findDeviceInRouter() {
        LogUtils.i(TAG, "start find device in router");
        BroadcastFilter filter = new BroadcastFilter();
        filter.addRules("SSID", mSSID);
        // The listener stays registered and keeps receiving results until the callback unregisters
        // it or reset runs.
        BroadcastManager.getInstance().registerListenerByPeriod(10, mFindDeviceInRouterCallBack, filter);
    }

    private RequestCallback<Bundle> mFindDeviceInRouterCallBack = new RequestCallback<Bundle>() {

        @SuppressWarnings("unchecked")
        @Override
        public void onComplete(Bundle result) {
            // Assumes the listener always supplies a non-null list under "result_list".
            ArrayList<DataDevice> list = (ArrayList<DataDevice>) result.getSerializable("result_list");
            int remainTimes = result.getInt("remainTimes");
            // While remainTimes is above 0, an empty list does nothing and waits for the next
            // call. An empty list at 0 or below drops the listener and fails the run with 4039.
            if (remainTimes > 0 || list.size() > 0) {
                if (list.size() > 0) {
                    // Only the first matching device is used; any other devices with the same SSID
                    // are ignored.
                    DataDevice device = list.get(0);
                    BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
                    mDevice = device;
                    LogUtils.i(TAG, "find device success : " + device.toString());
                    // Types 0, 1 and any unknown type go through ID writing, bind status, A0 and
                    // binding. Type 2 jumps straight to channel creation, so mDeviceId stays null
                    // and the run ends without the cloud info query.
                    switch (mDevice.getConfigureType()) {
                        case 0:
                        case 1:
                            mStep = AddUserConfiguredDeviceStep.WRITE_DEVICE_ID;
                            break;
                        case 2:
                            mStep = AddUserConfiguredDeviceStep.CHANNEL_IS_CREATE;
                            break;
                        default:
                            LogUtils.w(TAG, "find device in router : configure type invalid!");
                            mStep = AddUserConfiguredDeviceStep.WRITE_DEVICE_ID;
                            break;
                    }
                    takeStep();
                }
            } else {
                BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
                LogUtils.e(TAG, "find device in router timeout ");
                callOnFailure(new MSmartError(4039));
            }
        }

        @Override
        public void onError(MSmartError error) {
            BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
            LogUtils.e(TAG, "find device in router failed : " + error.toString());
            callOnFailure(error);
        }
    };

    /**
     * 1、写入DeviceID
     * 入口条件：
     * deviceID 未替换
     * 成功：GET_DEVICE_BIND_STATUS
     * 失败：
     * 超时：回到FIND_DEVICE_IN_ROUTER 继续局域网寻找设备
     * 错误码：其他
     */
    private void writeDeviceID() {
        LogUtils.i(TAG, "start write deviceID:" + mDevice.toString());
        // A device still reporting the ID produced from null SSID and SN has not been assigned an
        // ID yet, and only that case sends the write request.
        String defaultDeviceID = Util.getDeviceId(null, null);
        if (mDevice.getHexDeviceId().equals(defaultDeviceID)) {
            DataMessageAppliances dataMessageAppliances = getWriteDeviceIDData(mDevice.getType(),
                    mDevice.getSSID(), mDevice.getSN());
            // Each error path returns to FIND_DEVICE_IN_ROUTER, so a retry rediscovers the device
            // and then writes the ID again. Each retry counts once against the shared limit.
            TcpManager.getInstance().send(mDevice.getIP(), mDevice.getPort(), 5000,
                    dataMessageAppliances, new RequestCallback<Bundle>() {
                        @Override
                        public void onComplete(Bundle result) {
                            DataMessageAppliances dataResponse = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
                            LogUtils.d(TAG, "write deviceID success : deviceID=" + dataResponse.mDeviceID + "\nresponse = " + dataResponse.toString());
                            mDevice.setDeviceId(dataResponse.mDeviceID);/** 以设备返回的 deviceID 为准 */
                            mStep = AddUserConfiguredDeviceStep.GET_DEVICE_BIND_STATUS;
                            takeStep();
                        }

                        @Override
                        public void onError(MSmartError error) {
                            LogUtils.e(TAG, "write deviceId failed : " + error.toString());
                            // A 4032 error from this write is reported as 4034 if the retries run
                            // out; any other error is passed on unchanged.
                            if (error.getErrorCode() == 4032) {
                                mStep = AddUserConfiguredDeviceStep.FIND_DEVICE_IN_ROUTER;
                                retry(new MSmartError(4034));
                            } else {
                                mStep = AddUserConfiguredDeviceStep.FIND_DEVICE_IN_ROUTER;
                                retry(error);
                            }
                        }
                    });
        } else {
            LogUtils.d(TAG, "no need to write deviceId : " + mDevice.getHexDeviceId());
            mStep = AddUserConfiguredDeviceStep.GET_DEVICE_BIND_STATUS;
            takeStep();
        }
    }

    /**
     * The body carries the new ID derived from SSID and SN, while the header still uses the
     * default ID the device currently has. The header's protocol and subtype slots are both 0, in
     * the argument order getA0Data also uses.
     */
    private DataMessageAppliances getWriteDeviceIDData(byte deviceType, String ssid, String sn) {
        DataBodyNetAssignDevIDRequest dataBody = new DataBodyNetAssignDevIDRequest();
        dataBody.mDeviceID = Util.getDeviceId(ssid, sn);
        dataBody.mDeviceSN = sn;
        DataMessageAppliances dataMessageAppliances = new DataMessageAppliances(deviceType,
                Util.getDeviceId(null, null), (byte) 0,
                (short) 0, (short) 67);
        dataMessageAppliances.mDataBody = dataBody;
        return dataMessageAppliances;
    }

    /**
     * 2、获取设备绑定状态
     * 入口条件：无
     * 成功：
     * GET_AO_INFORMATION
     * 失败：
     * 超错误码：其他
     */
    private void getDeviceBindStatus() {
        LogUtils.i(TAG, "start get device bind status");
        // 以 28 开头的设备不查询绑定状态
        if (mDevice.getDecDeviceId().startsWith("28")) {
            mStep = AddUserConfiguredDeviceStep.GET_AO_INFORMATION;
            takeStep();
        } else {
            // The query uses the decimal form of the device ID, while the TCP messages use the hex
            // form.
            AsyncClient.post(Urls.command_appliance_info_bind_get,
                    new DeviceRequest().appliancesInfoGet(mDevice.getDecDeviceId()),
                    new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(
                            new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
                            }.getType()) {

                        @Override
                        public void onSuccess(String rawJsonResponse,
                                              BaseResult<ApplianceInfoGetResult> response) {
                            // Assumes the server always returns a bind status. An already bound
                            // device fails the run at once with 4077 and is not retried.
                            if (response.getResult().getBindStatus().equals(DEVICE_ALREADY_BIND)) {//已经被绑定
                                callOnFailure(new MSmartError(4077, "设备已经被账号为 " + response.getResult().getUserAccount() + " 的用户绑定"));
                            } else {
                                mStep = AddUserConfiguredDeviceStep.GET_AO_INFORMATION;
                                takeStep();
                            }
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.e(TAG, "get device info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                            // An HTTP failure here also ends the run directly without retry.
                            callOnFailure(error);
                        }
                    });
        }
    }

    /**
     * Bind status value that means another account already owns the device.
     */
    private final static String DEVICE_ALREADY_BIND = "2";

    /**
     * 3、获取a0的信息，设置 协议版本，子类型
     * 入口条件：无
     * 成功：
     * BIND_DEVICE
     * 失败：
     * 超时：使用默认值，继续 BIND_DEVICE
     * 错误码：其他，重试 GET_AO_INFORMATION
     */
    private void getA0Information() {
        LogUtils.i(TAG, "startet a0 information");
        // Sends the request built by getA0Data, whose header still holds the device's current
        // protocol version and subtype.
        TcpManager.getInstance().send(mDevice.getIP(), mDevice.getPort(), 5000,
                getA0Data(), new RequestCallback<Bundle>() {

                    @Override
                    public void onComplete(Bundle result) {
                        DataMessageAppliances dataResponse = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
                        LogUtils.d(TAG, "get a0 information success : response = " + dataResponse.toString());
                        try {
                            // A reply whose body is not an information response is treated like a
                            // 4032 error and repeats this step through retry.
                            DataBodyDevGetInformationResponse response = (DataBodyDevGetInformationResponse) dataResponse.mDataBody;
                            mDevice.setSubType(response.mDeviceSubType);
                            mDevice.setProtocolVersion(dataResponse.mDeviceProtocol);
                            LogUtils.i(TAG, "get a0 information success");
                            mStep = AddUserConfiguredDeviceStep.BIND_DEVICE;
                            takeStep();
                        } catch (ClassCastException e) {
                            LogUtils.e(TAG, "getA0Information failed : " + e.toString());
                            mStep = AddUserConfiguredDeviceStep.GET_AO_INFORMATION;
                            retry(new MSmartError(4032));
                        }
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(TAG, "get a0 information failed : " + error.toString());
                        // A 4032 error is taken as no reply from the device: subtype 0 and
                        // protocol 1 are filled in and binding continues without using a retry.
                        if (error.getErrorCode() == 4032) {
                            LogUtils.w(TAG, "a0 has no response,set value by default(0)");
                            mDevice.setSubType((short) 0);//默认值
                            mDevice.setProtocolVersion((byte) 1);//默认值
                            LogUtils.i(TAG, "get a0 information success");
                            mStep = AddUserConfiguredDeviceStep.BIND_DEVICE;
                            takeStep();
                        } else {
                            LogUtils.e(TAG, "getA0Information failed : " + error.toString());
                            mStep = AddUserConfiguredDeviceStep.GET_AO_INFORMATION;
                            retry(error);
                        }
                    }
                });

    }

    /**
     * 4、绑定设备
     * 入口条件：无
     * 成功：
     * CHANNEL_IS_CREATE
     * 失败：
     * callOnFailure
     */
    private void bindDevice() {
        LogUtils.i(TAG, "bind device");
        AsyncClient.post(Urls.command_appliance_user_bind, new DeviceRequest().bindAppliance(mDevice),
                new BaseJsonHttpResponseHandler<BindDeviceResult>(
                        new TypeToken<BaseResult<BindDeviceResult>>() {
                        }.getType()) {

                    @Override
                    public void onSuccess(String rawJsonResponse,
                                          BaseResult<BindDeviceResult> response) {
                        // Keeps the cloud ID so that getDeviceInfo can query online status after
                        // the device is stored.
                        mDeviceId = response.getResult().getId();
                        mStep = AddUserConfiguredDeviceStep.CHANNEL_IS_CREATE;
                        takeStep();
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "bind device failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
                        // A bind failure ends the run without retry.
                        callOnFailure(error);
                    }
                });
    }

    /**
     * 5、获取设备信息，更新云端在线状态
     * 入口条件：无
     * 成功：
     * callOnSuccess
     * 失败：
     * callOnSuccess
     */
    private void getDeviceInfo() {
        LogUtils.i(TAG, "get device info, update wanOnlineStatus");
        // A null ID means binding was skipped for configure type 2, so the run succeeds without
        // any cloud query.
        if (mDeviceId == null) {
            callOnSuccess();
            return;
        }
        AsyncClient.post(Urls.command_appliance_info_bind_get, new DeviceRequest().appliancesInfoGet(mDeviceId),
                new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(
                        new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
                        }.getType()) {

                    @Override
                    public void onSuccess(String rawJsonResponse,
                                          BaseResult<ApplianceInfoGetResult> response) {
                        // The online flag is updated on the in-memory device and in the device
                        // table keyed by SN, so both hold the same state before the device goes to
                        // the caller.
                        mDevice.setWanOnlineStatus(response.getResult().isOnline());
                        if(response.getResult().isOnline()){
                            DBManager.getInstance().getDeviceDB().updateWanOnlineStatusBySingle(mDevice.getSN(), true);
                        }else {
                            DBManager.getInstance().getDeviceDB().updateWanOnlineStatusBySingle(mDevice.getSN(), false);
                        }
                        callOnSuccess();
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "bind device failed :Code  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());
                        // 获取失败仍视为添加成功
                        callOnSuccess();
                    }
                });

    }

    /**
     * 6、创建通道
     * 入口条件：无
     * 成功：
     * INSERT_SQLITE
     * 失败：
     * REMOVE_DEVICE_CHANNEL
     */
    private void createChannel() {
        LogUtils.i(TAG, "create transport channel");
        // Must be set before posting, because the reply can only be accepted once this flag is
        // true.
        isPostOnlineEvent = true;
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(mDevice));
        // Starts a 12000 ms timeout. If no CreateDeviceChannelEvent with this SN cancels it first,
        // the receiver retries channel creation.
        setAlarmTime(TIMEOUT_ACTION_CREATE_CHANNEL_USERCONFIGURED, 0, 12000);
    }

    /**
     * 7、将设备插入数据库
     * 入口条件：无
     * 成功：
     * GET_DEVICE_INFO
     * 失败：
     * 无
     */
    private void insertDeviceToSQL() {
        LogUtils.i(TAG, "insert device to sql, mDevice.isLanOnline() = " + mDevice.isLanOnline());
        // Stamps the device with the logged-in user, or with -1 when no user ID is stored. The
        // insert result is not checked, and the run always moves on.
        mDevice.setBindUserId(getLoginUserId());
        insertDeviceIntoSQL(getLoginUserId(), mDevice);
        mStep = AddUserConfiguredDeviceStep.GET_DEVICE_INFO;
        takeStep();
    }


    public void onEventMainThread(CreateDeviceChannelEvent event) {
        if (isPostOnlineEvent) {/** 不是我们的事件，过滤掉 */
            LogUtils.d(TAG, "receive CreateDeviceChannelEvent : " + event.toString());
            boolean isSuc = event.isSuccess();
            DataDevice dataDevice = event.getDataDevice();
            // Events for other devices are skipped without cancelling the alarm, so this device's
            // timeout keeps running.
            if (mDevice.getSN().equalsIgnoreCase(dataDevice.getSN())) {
                cancelAlarmTime(TIMEOUT_ACTION_CREATE_CHANNEL_USERCONFIGURED, 0);
                if (isSuc) {
                    mStep = AddUserConfiguredDeviceStep.INSERT_SQLITE;
                    // The event's device object replaces mDevice, so the database insert and the
                    // callback use the device state the channel layer returned.
                    mDevice = dataDevice;
                    takeStep();
                } else {
                    // cancelAlarmTime has just unregistered the receiver. It is registered again
                    // so that the alarm set by the next createChannel can still be caught.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(TIMEOUT_ACTION_CREATE_CHANNEL_USERCONFIGURED);
                    MSmartSDK.getInstance().getAppContext().registerReceiver(receiver, filter);
                    // On failure the old channel is removed first: retry runs
                    // REMOVE_DEVICE_CHANNEL, and the removal success event starts creation again.
                    // The run fails with 4079 once the retry limit is reached.
                    mStep = AddUserConfiguredDeviceStep.REMOVE_DEVICE_CHANNEL;
                    retry(new MSmartError(4079));
                }
            }
        }
    }

    public void onEventMainThread(RemoveDeviceChannelSuccessEvent event) {
        LogUtils.d(TAG, "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
        // Only an event that arrives while this run is removing its channel starts channel
        // creation again.
        if (mStep != AddUserConfiguredDeviceStep.REMOVE_DEVICE_CHANNEL) {
            return;
        }
        mStep = AddUserConfiguredDeviceStep.CHANNEL_IS_CREATE;
        // Calls createChannel directly instead of retry, because the retry for this attempt was
        // already counted when the removal began.
        createChannel();
    }


    /**
     * Header fields come from mDevice as it currently is, so a device that has never answered
     * still sends its original protocol and subtype.
     */
    private DataMessageAppliances getA0Data() {
        DataMessageAppliances dataMessageAppliances = new DataMessageAppliances(
                mDevice.getType(), mDevice.getHexDeviceId(),
                mDevice.getProtocolVersion(), mDevice.getSubType(),
                (short) 32);
        dataMessageAppliances.mDataBody = new DataBodyDevGetInformationRequest();
        return dataMessageAppliances;
    }

    private void callOnSuccess() {
        // Zeroed before the callback so that a new run started from inside onComplete begins with
        // a fresh count.
        mRetryCount = 0;
        if (mCallBack != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", mDevice);
            mCallBack.onComplete(bundle);
        }
        // Cleanup happens after the caller gets the device, because cleanInfo clears mDevice.
        reset(null);
    }

    private void callOnFailure(final MSmartError error) {
        // Both branches pass the original step error to mCallBack, so the caller sees why the step
        // failed and not the result of reset. cleanInfo does not clear mCallBack, so it is still
        // set when these run.
        reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void object) {
                LogUtils.e(TAG, "call on failure : " + error.toString());
                Util.callOnFailure(mCallBack, error);
            }

            @Override
            public void onError(MSmartError obj) {
                Util.callOnFailure(mCallBack, error);
            }
        });
    }


    /**
     * mStep, mDeviceId and mCallBack are left alone here; startConfigure sets them at the start of
     * every run.
     */
    private void cleanInfo() {
        mSSID = null;
        mDevice = null;
        isPostOnlineEvent = false;
        mRetryCount = 0;
        LogUtils.d(TAG, "clean info");
    }

    @Override
    public void reset(RequestCallback<Void> callBack) {
        LogUtils.d(TAG, "start reset");
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered. That can happen here because cancelAlarmTime may already have removed it.
        try {
            if (receiver != null) {
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.d(TAG, "unregisterReceiver success!");
        }

        EventBus.getDefault().unregister(this);
        // Releases the TCP and broadcast resources this run used, so late replies no longer reach
        // its callbacks.
        TcpManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
        Util.callOnSuccess(callBack, null);
        cleanInfo();
    }

    private Long getLoginUserId() {
        // Returns -1 when no user ID is stored. The cast expects the stored value to be a Long.
        return (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_USER_ID, (long) -1);
    }

    private boolean insertDeviceIntoSQL(Long userId, DataDevice device) {
        LogUtils.i(TAG, "insert device : " + device.toString() + "  userId" + userId);
        // Inserts the device's entity for the given user, and the logged-in user ID is also passed
        // as the last argument.
        return DBManager.getInstance().getUserDeviceDB().insertDevice(userId, device.getDeviceEntity(), getLoginUserId());
    }

    private void retry(final MSmartError error) {
        // Allows three retries after the first attempt. For example, counts 0, 1 and 2 each run
        // the step again, and the next failure at count 3 ends the run with this error.
        if (mRetryCount >= 3) {
            callOnFailure(error);
        } else {
            mRetryCount++;
            LogUtils.i(TAG, "retry :" + mStep + "  times:" + mRetryCount);
            takeStep();
        }
    }


    private void setAlarmTime(String action, int requestCode, int time) {
        LogUtils.d(TAG, "start alarm time : " + action);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        // FLAG_CANCEL_CURRENT replaces any pending broadcast with the same action and request
        // code, so only the latest timeout stays armed.
        PendingIntent sender = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), requestCode,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The alarm fires at wall-clock time now + time milliseconds, with RTC_WAKEUP waking the
        // device if needed. For example, 12000 fires 12 seconds after createChannel.
        am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + time, sender);
    }

    private void cancelAlarmTime(String action, int requestCode) {
        LogUtils.d(TAG, "cancel alarm time : " + action);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        // The intent is rebuilt with the same action and request code so that AlarmManager.cancel
        // matches the alarm set by setAlarmTime.
        PendingIntent sender = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), requestCode,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
        // The timeout receiver is also removed here, so callers that keep waiting for a timeout
        // must register it again.
        try {
            if (receiver != null) {
                MSmartSDK.getInstance().getAppContext().unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.d(TAG, "unregisterReceiver success!");
        }
    }


    /**
     * Reacts only to the channel timeout action, and it stays registered after firing so that the
     * alarm from the retried createChannel can be received.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TIMEOUT_ACTION_CREATE_CHANNEL_USERCONFIGURED.equals(action)) {
                LogUtils.d(TAG, "receive create channel timeout : " + action);
                // A timeout recreates the channel directly without a removal step. Each timeout
                // counts once against the shared retry limit, and the run fails with 4079 once
                // that limit is reached.
                mStep = AddUserConfiguredDeviceStep.CHANNEL_IS_CREATE;
                retry(new MSmartError(4079));
            }
        }
    };
}
