/*
 * Runs one add-device job as a chain of asynchronous steps. It turns Wi-Fi on, checks the router,
 * joins the device's own access point, finds the device by broadcast, and exchanges TCP messages
 * to assign an ID, read A0 information, send the router credentials and switch the device's Wi-Fi
 * mode. It then rejoins the router, finds the device there, asks for a channel over EventBus and
 * stores the device in the database. Each callback sets mStep and calls takeStep, which dispatches
 * on it, so mStep is the single cursor that both progress and retry read. startConfigure must run
 * first, because it registers the EventBus subscriber and timeout receiver and fills the fields
 * the steps read. Every ending goes through reset, which stops the helpers, rejoins the router and
 * clears state before the caller hears of it.
 */
package com.branoro.msmartsdk.middleware.device.family.configure;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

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
import com.branoro.msmartsdk.common.datas.DataFamily;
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

/**
 * Add new device management
 */
public class AddNewDeviceManager implements IAddNewDevice {
    private static final String TAG = "AddNewDeviceManager";

    /**
     * Cursor of the step chain: takeStep dispatches on it, callOnSuccess reports it, and every
     * failure path stores a step here before calling retry, so retry repeats whatever was stored
     * last.
     */
    private AddNewDeviceStep mStep;
    /**
     * SSID of the device's own access point; used to join it and as the "SSID" rule in both
     * broadcast searches.
     */
    private String mDeviceSSID;
    private String mRouterSSID;
    private String mRouterPassword;
    /**
     * Router security capabilities; replaced by the value reported when findRouterAP connects,
     * then used for every later router connect and mapped to an encryption mode in
     * getWifiConfigureData.
     */
    private String mCapabilities;
    /**
     * Attempts at the current step: callOnSuccess zeroes it and retry gives up once it reaches 3,
     * so a step runs at most four times (one run plus three retries).
     */
    private int mRetryCount;
    /**
     * Counts failed ID writes over the whole run; only startConfigure zeroes it, so the counter
     * outlives the base-information step that runs between write attempts and callOnSuccess
     * zeroing of mRetryCount.
     */
    private int mWriteDeviceIdRetryCount;
    /**
     * Device being added: the base-information search fills it, and later steps add its ID, sub
     * type, protocol version, router address and port; cleanInfo sets it to null, which retry
     * checks.
     */
    private DataDevice mDevice = new DataDevice();
    /**
     * Set only by insertDeviceToSQL; it makes callOnSuccess attach the device to the final report
     * and then call reset.
     */
    private boolean isFinished;
    /**
     * Set by reset and cleared by cleanInfo; while it is true retry does nothing, so callbacks
     * still in flight after reset cannot restart a step.
     */
    private boolean isCancelled;
    /**
     * Number of AddNewDeviceStep constants, reported to the caller as "totalStep".
     */
    private int mTotalStep;
    private RequestCallback<Bundle> mCallBack;
    /**
     * Both broadcast listeners are kept in fields so the same object can be unregistered from
     * BroadcastManager inside its own callbacks and in reset.
     */
    private RequestCallback<Bundle> mGetBaseInfoCallBack;
    private RequestCallback<Bundle> mFindDeviceInRouterCallBack;

    /**
     * Start time of the step now running, read by logConfigure; mTotalStamp keeps the start of the
     * whole run.
     */
    private Long mStamp;
    private Long mTotalStamp;

    /**
     * True only from createChannel posting its event until the first CreateDeviceChannelEvent for
     * this device arrives; events outside that window are ignored.
     */
    private boolean isPostOnlineEvent;

    /**
     * Action of the alarm broadcast that ends the wait for a channel; the same string is the only
     * action the receiver is registered for.
     */
    private final String TIMEOUT_ACTION_CREATE_CHANNEL_NEW = "time_action_create_channel_new";
    private String mFormalDeviceId="";

    public AddNewDeviceManager() {

        mTotalStep = AddNewDeviceStep.values().length;
        // The listeners are built once here, so the references stored in the fields stay the same
        // for every run and every unregister call.
        initialize();
    }

    /**
     * Builds the two broadcast listeners, which advance the chain on a match and otherwise store
     * the step to repeat before calling retry.
     */
    private void initialize() {

        mGetBaseInfoCallBack = new RequestCallback<Bundle>() {

            @Override
            public void onComplete(Bundle result) {

                // The search answers with a "result_list"; an empty list counts as a failed search
                // and retries with 4033, while a non-empty one takes its first entry as the
                // device.
                ArrayList<DataDevice> list = (ArrayList<DataDevice>) result.getSerializable("result_list");
                if (list.size() > 0) {
                    mDevice = list.get(0);
                    // Unregistered before moving on so a later broadcast result cannot run this
                    // step again.
                    BroadcastManager.getInstance().unregisterListener(mGetBaseInfoCallBack);
                    LogUtils.d(TAG, "getBaseInformation success");
                    // callOnSuccess runs while mStep still holds GET_BASE_INFORMATION, so the
                    // reported step is the one just finished; the same order is kept in every
                    // step.
                    callOnSuccess();

                    mStep = AddNewDeviceStep.WRITE_DEVICE_ID;
                    takeStep();
                } else {
                    // mStep is set again because an ID write failure also routes here, and retry
                    // repeats whatever mStep holds.
                    mStep = AddNewDeviceStep.GET_BASE_INFORMATION;
                    retry(new MSmartError(4033));
                }
            }

            @Override
            public void onError(MSmartError error) {

                // The listener is removed before retry, which calls getBaseInformation and hands
                // the same listener to a new search.
                BroadcastManager.getInstance().unregisterListener(mGetBaseInfoCallBack);
                LogUtils.e(TAG, "get base information failed : " + error.toString());
                mStep = AddNewDeviceStep.GET_BASE_INFORMATION;
                retry(error);
            }
        };

        mFindDeviceInRouterCallBack = new RequestCallback<Bundle>() {

            @Override
            public void onComplete(Bundle result) {

                ArrayList<DataDevice> list = (ArrayList<DataDevice>) result.getSerializable("result_list");
                // Rounds of the periodic broadcast still left after this one; the listener stays
                // registered until a match or until this reaches 0.
                int remainTimes = result.getInt("remainTimes");
                // This listener is called once per broadcast period. A list without this SN is
                // ignored and listening goes on. When no round remains the search fails with 4039.
                for (DataDevice device : list) {
                    // Matches on serial number only; the entry's decimal ID, IP and port then
                    // replace the values learned on the device's access point.
                    if (device.getSN().equals(mDevice.getSN())) {
                        BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
                        mDevice.getDeviceEntity().setDevice_id(device.getDecDeviceId());
                        mDevice.setIP(device.getIP());
                        mDevice.setPort(device.getPort());
                        LogUtils.d(TAG, "find device in router success");
                        callOnSuccess();
                        mStep = AddNewDeviceStep.CHANNEL_IS_CREATE;
                        takeStep();
                        // Returning here keeps a successful match from reaching the
                        // remaining-rounds check below.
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
            public void onError(MSmartError error) {

                BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
                LogUtils.e(TAG, "find device in router failed : " + error.toString());
                mStep = AddNewDeviceStep.FIND_DEVICE_IN_ROUTER;
                retry(error);
            }
        };
    }

    /**
     * Checks the inputs, registers for events and the timeout broadcast, stores the inputs, clears
     * per-run state and starts at ENABLE_WIFI. A null router password, device SSID or router SSID
     * fails at once with 4038 through the callback, before anything is registered or stored.
     */
    @Override
    public void startConfigure(String deviceSSID, String routerSSID, String routerPassword,
                               String capabilities,String deviceId, RequestCallback<Bundle> callBack) {

        Util.notNull(callBack, "startConfigure callBack");

        if (routerPassword == null || deviceSSID == null || routerSSID == null) {
            LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(4038));
            Util.callOnFailure(callBack, 4038);
            return;
        }

        // greenrobot EventBus throws when the same subscriber registers twice, so a second
        // startConfigure without a reset in between needs this check.
        if (! EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        //register timeout action receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TIMEOUT_ACTION_CREATE_CHANNEL_NEW);
        // cancelAlarmTime and reset unregister this receiver, and the channel-removal handler
        // registers it again before the next channel attempt.
        MSmartSDK.getInstance().getAppContext().registerReceiver(receiver, intentFilter);

        mDeviceSSID = deviceSSID;
        mRouterSSID = routerSSID;
        mRouterPassword = routerPassword;
        mCapabilities = capabilities;
        mFormalDeviceId = deviceId;

        mCallBack = callBack;
        // A fresh device is needed because cleanInfo at the end of the previous run leaves mDevice
        // null.
        mDevice = new DataDevice();
        // The only place the write counter is cleared; mRetryCount and isCancelled are cleared by
        // cleanInfo instead.
        mWriteDeviceIdRetryCount = 0;
        mStep = AddNewDeviceStep.ENABLE_WIFI;
        isFinished = false;

        isPostOnlineEvent = false;

        // Both timers start together, so the first logged step duration and the total are measured
        // from the same moment.
        mStamp = System.currentTimeMillis();
        mTotalStamp = mStamp;

        takeStep();
    }

    /**
     * Passes the device's serial number and a status to SstInitFactory; returns false when that
     * throws SstException and true otherwise.
     */
    private boolean setSstTcpStatus(int status) {

        boolean ret;
        try {
            SstInitFactory.INSTANCE.setDeviceStatusBySn(mDevice.getSN(), status);
            ret = true;
        } catch (SstException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Logs the milliseconds since stamp; for example, a stamp of 1000 read at 3500 logs 2500.
     */
    private void logConfigure(String msg, Long stamp) {

        long duration = System.currentTimeMillis() - stamp;

        LogUtils.w(TAG, msg + "完成： \n" + "耗时：" + String.valueOf(duration));
    }

    /**
     * Runs the step in mStep. Each case from FIND_ROUTER_AP to INSERT_SQLITE first logs the time
     * since mStamp under the name of the step before it and restarts mStamp. A retried step
     * therefore logs that earlier name again; a second WRITE_WIFI_CONFIGURE attempt logs
     * GET_AO_INFORMATION twice.
     */
    private void takeStep() {

        switch (mStep){

            case ENABLE_WIFI:
                enableWifi();
                break;
            case FIND_ROUTER_AP:
                logConfigure(AddNewDeviceStep.ENABLE_WIFI.name(), mStamp);
                mStamp = System.currentTimeMillis();
                findRouterAP();
                break;
            case CONNECT_MIDEA_AP:
                logConfigure(AddNewDeviceStep.FIND_ROUTER_AP.name(), mStamp);
                mStamp = System.currentTimeMillis();
                connectMideaAP();
                break;
            case GET_BASE_INFORMATION:
                logConfigure(AddNewDeviceStep.CONNECT_MIDEA_AP.name(), mStamp);
                mStamp = System.currentTimeMillis();
                getBaseInformation();
                break;
            case WRITE_DEVICE_ID:

                logConfigure(AddNewDeviceStep.GET_BASE_INFORMATION.name(), mStamp);
                mStamp = System.currentTimeMillis();

                // Status 0 is set for this serial number just before the first TCP exchange with
                // the device.
                setSstTcpStatus(0);
                writeDeviceID();
                break;
            case GET_AO_INFORMATION:
                logConfigure(AddNewDeviceStep.WRITE_DEVICE_ID.name(), mStamp);
                mStamp = System.currentTimeMillis();
                getA0Information();
                break;
            case WRITE_WIFI_CONFIGURE:
                logConfigure(AddNewDeviceStep.GET_AO_INFORMATION.name(), mStamp);
                mStamp = System.currentTimeMillis();
                writeWifiConfigure();
                break;
            case SWIFT_AP_TO_STA:
                logConfigure(AddNewDeviceStep.WRITE_WIFI_CONFIGURE.name(), mStamp);
                mStamp = System.currentTimeMillis();
                swiftAPToSTA();
                break;
            case CONNECT_ROUTER_AP:

                logConfigure(AddNewDeviceStep.SWIFT_AP_TO_STA.name(), mStamp);
                mStamp = System.currentTimeMillis();

                // Status 1 is set just before the phone leaves the device's access point for the
                // router.
                setSstTcpStatus(1);
                connectRouterAP();
                break;
            case FIND_DEVICE_IN_ROUTER:
                logConfigure(AddNewDeviceStep.CONNECT_ROUTER_AP.name(), mStamp);
                mStamp = System.currentTimeMillis();
                findDeviceInRouter();
                break;
            case CHANNEL_IS_CREATE:
                logConfigure(AddNewDeviceStep.FIND_DEVICE_IN_ROUTER.name(), mStamp);
                mStamp = System.currentTimeMillis();
                //如果创建失败,会在收到通道删除成功后再执行,所以不会一直执行
                createChannel();
                break;
            case INSERT_SQLITE:
                logConfigure(AddNewDeviceStep.CHANNEL_IS_CREATE.name(), mStamp);
                mStamp = System.currentTimeMillis();
                insertDeviceToSQL();
                break;
            // No timing is logged here; this step is reached only through retry after a failed
            // channel event.
            case REMOVE_DEVICE_CHANNEL:

                removeDeviceChannel();
                break;
        }
    }

    /**
     * Turns Wi-Fi on; a failure ends the run through callOnFailure with no retry, as in all four
     * Wi-Fi connect steps.
     */
    private void enableWifi() {

        LogUtils.i(TAG,"start connect enable wifi");
        WifiConnectivityManager.getInstance().setWifiEnabled(true, new RequestCallback<Void>() {

            @Override
            public void onComplete(Void object) {

                LogUtils.d(TAG, "enable wifi success");
                callOnSuccess();
                mStep = AddNewDeviceStep.FIND_ROUTER_AP;
                takeStep();
            }

            @Override
            public void onError(MSmartError error) {

                LogUtils.e(TAG,"enable wifi failed :" + error.toString());
                callOnFailure(error);
            }
        });
    }

    /**
     * Connects to the router with the flag false, before the phone moves to the device's access
     * point, and keeps the capabilities the connect reports.
     */
    private void findRouterAP() {

        LogUtils.i(TAG, "start find router ap");
        WifiConnectivityManager.getInstance().connect(mRouterSSID, mRouterPassword, mCapabilities,
                false, new RequestCallback<Bundle>() {

                    @Override
                    public void onComplete(Bundle result) {

                        LogUtils.d(TAG, "connect router ap success : ssid = "
                                + result.getString("ssid") + ", capabilities = "
                                + result.getString("capabilities"));

                        // The reported capabilities replace the caller's value and are used for
                        // the configure message and for every later router connect.
                        mCapabilities = result.getString("capabilities");
                        callOnSuccess();
                        mStep = AddNewDeviceStep.CONNECT_MIDEA_AP;
                        takeStep();
                    }

                    @Override
                    public void onError(MSmartError error) {

                        LogUtils.e(TAG, "connect midea ap failed :" + error.toString());
                        callOnFailure(error);
                    }
                });
    }

    private void connectMideaAP() {
        if(mDeviceSSID != null){
            LogUtils.i(TAG, "start connect midea ap:" +mDeviceSSID);
        }

        // The device's access point is joined with a fixed password, empty capabilities and the
        // flag true.
        WifiConnectivityManager.getInstance().connect(mDeviceSSID, "12345678","", true, new RequestCallback<Bundle>() {

            @Override
            public void onComplete(Bundle result) {

                LogUtils.d(TAG, "connect midea ap success : " + result.getString("ssid"));
                callOnSuccess();
                mStep = AddNewDeviceStep.GET_BASE_INFORMATION;
                takeStep();
            }

            @Override
            public void onError(MSmartError error) {

                LogUtils.e(TAG, "connect midea ap failed :" + error.toString());
                callOnFailure(error);
            }
        });
    }

    /**
     * Starts a one-time broadcast search filtered on the device SSID; mGetBaseInfoCallBack
     * receives the result and moves the chain on.
     */
    private void getBaseInformation() {

        LogUtils.i(TAG,"start get base information");
        BroadcastFilter broadcastFilter = new BroadcastFilter();
        broadcastFilter.addRules("SSID", mDeviceSSID);
        BroadcastManager.getInstance().findDeviceImmediately(mGetBaseInfoCallBack, broadcastFilter);
    }

    /**
     * An ID is written only when the device still reports the value Util.getDeviceId(null, null)
     * gives; any other ID skips straight to GET_AO_INFORMATION. The request waits 5000 ms, and the
     * ID the device answers with is stored.
     */
    private void writeDeviceID() {

        LogUtils.i(TAG, "start write deviceID:" + mDevice.toString());
        if (mDevice.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
            //需要写入
            TcpManager.getInstance().send(mDevice.getIP(), mDevice.getPort(),
                    5000,
                    getWriteDeviceIDData(mDevice.getType(), mDevice.getSSID(), mDevice.getSN()),
                    new RequestCallback<Bundle>() {

                        @Override
                        public void onComplete(Bundle result) {

                            DataMessageAppliances dataResponse = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
                            LogUtils.d(TAG, "write deviceID success : deviceID=" + dataResponse.mDeviceID + "\nresponse = " + dataResponse.toString());
                            mDevice.setDeviceId(dataResponse.mDeviceID);
                            callOnSuccess();
                            mStep = AddNewDeviceStep.GET_AO_INFORMATION;
                            takeStep();
                        }

                        @Override
                        public void onError(MSmartError error) {

                            LogUtils.e(TAG, "write deviceId failed : " + error.toString());
                            // On the fourth failure and every one after it, mRetryCount is forced
                            // to 3, so retry reports failure instead of trying again.
                            if (mWriteDeviceIdRetryCount >= 3) {
                                mRetryCount = 3;
                            } else {
                                mWriteDeviceIdRetryCount++;
                            }
                            // Error 4032 is reported as 4034. Both branches go back to
                            // GET_BASE_INFORMATION, so the device is found again before the next
                            // write, and that success zeroes mRetryCount; only the counter above
                            // bounds this loop.
                            if (error.getErrorCode() == 4032) {
                                mStep = AddNewDeviceStep.GET_BASE_INFORMATION;
                                retry(new MSmartError(4034));
                            } else {
                                mStep = AddNewDeviceStep.GET_BASE_INFORMATION;
                                retry(error);
                            }
                        }
                    }
            );
        } else {

            LogUtils.d(TAG, "no need to write deviceId : " + mDevice.getHexDeviceId());
            callOnSuccess();
            mStep = AddNewDeviceStep.GET_AO_INFORMATION;
            takeStep();
        }
    }

    /**
     * Asks the device for its A0 information; the sub type and protocol version from the reply go
     * into the headers of every later message.
     */
    private void getA0Information() {

        LogUtils.i(TAG, "start get a0 information");
        TcpManager.getInstance().send(mDevice.getIP(), mDevice.getPort(), 5000, getA0Data(),
                new RequestCallback<Bundle>() {

                    @Override
                    public void onComplete(Bundle result) {

                        DataMessageAppliances dataResponse = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
                        LogUtils.d(TAG, "get a0 information success : response = " + dataResponse.toString());
                        try {
                            DataBodyDevGetInformationResponse response = (DataBodyDevGetInformationResponse) dataResponse.mDataBody;
                            mDevice.setSubType(response.mDeviceSubType);
                            mDevice.setProtocolVersion(dataResponse.mDeviceProtocol);
                            callOnSuccess();
                            mStep = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
                            takeStep();
                        } catch (ClassCastException e) {

                            LogUtils.e(TAG, "getA0Information failed : " + e.toString());
                            mStep = AddNewDeviceStep.GET_AO_INFORMATION;
                            retry(new MSmartError(4032));
                        }
                    }

                    @Override
                    public void onError(MSmartError error) {

                        LogUtils.e(TAG, "get a0 information failed : " + error.toString());
                        // On 4032 the step does not retry: sub type and protocol version default
                        // to 0 and the chain moves on to WRITE_WIFI_CONFIGURE.
                        if (error.getErrorCode() == 4032) {
                            LogUtils.w(TAG, "a0 has no response,set value by default(0)");
                            mDevice.setSubType((short) 0);
                            mDevice.setProtocolVersion((byte) 0);
                            callOnSuccess();
                            mStep = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
                            takeStep();
                        } else {
                            mStep = AddNewDeviceStep.GET_AO_INFORMATION;
                            retry(error);
                        }
                    }
                }
        );
    }

    /**
     * Sends the router SSID, password and encryption mode to the device; a result of 0 moves on,
     * any other result ends the run with 4036 and no retry.
     */
    private void writeWifiConfigure() {

        LogUtils.i(TAG, "start write wifi configure");
        TcpManager.getInstance().send(mDevice.getIP(), mDevice.getPort(), 5000, getWifiConfigureData(),
                new RequestCallback<Bundle>() {

                    @Override
                    public void onComplete(Bundle result) {

                        DataMessageAppliances dataResponse = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
                        LogUtils.d(TAG, "write wifi configure success : response = " + dataResponse.toString());
                        DataBodyNetConfigWifiResponse response = (DataBodyNetConfigWifiResponse) dataResponse.mDataBody;
                        if (response.result == 0) {

                            callOnSuccess();
                            mStep = AddNewDeviceStep.SWIFT_AP_TO_STA;
                            takeStep();
                        } else {

                            LogUtils.e(TAG, "write wifi configure failed : result = " + response.result);
                            callOnFailure(new MSmartError(4036));
                        }
                    }

                    @Override
                    public void onError(MSmartError error) {

                        LogUtils.e(TAG, "write wifi configure failed ：" + error.toString());
                        // Error 4032 is retried but reported as 4035; other errors are retried
                        // unchanged.
                        if (error.getErrorCode() == 4032) {
                            mStep = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
                            retry(new MSmartError(4035));
                        } else {
                            mStep = AddNewDeviceStep.WRITE_WIFI_CONFIGURE;
                            retry(error);
                        }
                    }
                }
        );
    }

    /**
     * Asks the device to switch to mode 2 and checks that the reply reports mode 2; any other mode
     * ends the run with 4037 and no retry.
     */
    private void swiftAPToSTA() {

        LogUtils.i(TAG, "start swift ap to sta");
        TcpManager.getInstance().send(mDevice.getIP(), mDevice.getPort(), 5000, getSwitchWifiModeData(),
                new RequestCallback<Bundle>() {

                    @Override
                    public void onComplete(Bundle result) {

                        DataMessageAppliances dataResponse = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
                        LogUtils.d(TAG, "swift ap to sta success : response = " + dataResponse.toString());
                        DataBodyNetSwitchWifiModeResponse response = (DataBodyNetSwitchWifiModeResponse) dataResponse.mDataBody;
                        if (response.mode == 2) {

                            callOnSuccess();
                            // TcpManager is reset once the device accepts the switch, before the
                            // phone moves back to the router.
                            TcpManager.getInstance().reset(null);
                            mStep = AddNewDeviceStep.CONNECT_ROUTER_AP;
                            takeStep();
                        } else {

                            LogUtils.e(TAG, "swift ap to sta failed : mode = " + response.mode);
                            callOnFailure(new MSmartError(4037));
                        }
                    }


                    @Override
                    public void onError(MSmartError error) {

                        LogUtils.e(TAG, "swift ap to sta failed");
                        // Error 4032 is retried but reported as 4037; other errors are retried
                        // unchanged.
                        if (error.getErrorCode() == 4032) {

                            mStep = AddNewDeviceStep.SWIFT_AP_TO_STA;
                            retry(new MSmartError(4037));
                        } else {
                            mStep = AddNewDeviceStep.SWIFT_AP_TO_STA;
                            retry(error);
                        }
                    }
                }
        );
    }

    /**
     * Rejoins the router, this time with the flag true, unlike the check in findRouterAP.
     */
    private void connectRouterAP() {

        LogUtils.i(TAG, "start connect router ap");
        WifiConnectivityManager.getInstance().connect(mRouterSSID, mRouterPassword, mCapabilities,
                true, new RequestCallback<Bundle>() {

                    @Override
                    public void onComplete(Bundle bundle) {

                        LogUtils.d(TAG, "connect router ap success : " + bundle.getString("ssid"));
                        callOnSuccess();
                        mStep = AddNewDeviceStep.FIND_DEVICE_IN_ROUTER;
                        takeStep();
                    }

                    @Override
                    public void onError(MSmartError error) {

                        LogUtils.e(TAG, "connect router ap failed :" + error.toString());
                        callOnFailure(error);
                    }
                });
    }

    /**
     * Listens to periodic broadcasts for the device on the router network; the serial number from
     * base information is added to the filter only when it is known and non-empty. The period
     * argument and the remaining-rounds count are handled by BroadcastManager and reported back in
     * remainTimes.
     */
    private void findDeviceInRouter() {
        LogUtils.i(TAG, "start find device in router");
        BroadcastFilter broadcastFilter = new BroadcastFilter();
        broadcastFilter.addRules("SSID", mDeviceSSID);
        if (mDevice != null && !TextUtils.isEmpty(mDevice.getSN())) {
            broadcastFilter.addRules("SN", mDevice.getSN());
        }
        BroadcastManager.getInstance().registerListenerByPeriod(10, mFindDeviceInRouterCallBack, broadcastFilter);
    }

    /**
     * Opens the window for CreateDeviceChannelEvent, posts the request and arms a 12000 ms alarm;
     * whichever comes first, the matching event or the alarm broadcast, decides the next step.
     */
    private void createChannel() {

        LogUtils.i(TAG, "create transport channel");
        isPostOnlineEvent = true;
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(mDevice));
        setAlarmTime(TIMEOUT_ACTION_CREATE_CHANNEL_NEW,0,1000*12);
    }

    /**
     * Stores the device under the current family; isFinished is set before callOnSuccess so the
     * final report carries the device and callOnSuccess then calls reset.
     */
    private void insertDeviceToSQL() {


        LogUtils.i(TAG, "insert device to sql");
        insertDeviceIntoSQL(getFamilyId(), mDevice);
        isFinished = true;
        callOnSuccess();

        long duration = System.currentTimeMillis() - mTotalStamp;

        LogUtils.w(TAG, "总耗时: " + String.valueOf(duration));
    }

    /**
     * Posts the removal only; the chain continues in the RemoveDeviceChannelSuccessEvent handler.
     */
    private void removeDeviceChannel(){
        EventBus.getDefault().post(new RemoveDeviceChannelEvent(mDevice));
    }

    /**
     * EventBus delivers this on the main thread. Only events received while the window is open and
     * whose serial number matches this device, ignoring case, are handled, and handling one closes
     * the window so later duplicates are dropped. Cancelling the alarm also unregisters the
     * timeout receiver.
     */
    public void onEventMainThread(CreateDeviceChannelEvent event){
        if(isPostOnlineEvent){

            LogUtils.d(TAG, "receive CreateDeviceChannelEvent : " + event.toString());

            boolean isSuc = event.isSuccess();
            DataDevice dataDevice = event.getDataDevice();
            if(mDevice.getSN().equalsIgnoreCase(dataDevice.getSN())){
                cancelAlarmTime(TIMEOUT_ACTION_CREATE_CHANNEL_NEW,0);
                if(isSuc){
                    callOnSuccess();
                    // The device from the event replaces mDevice after the progress report, so the
                    // stored record is the one the channel side returned.
                    mDevice = dataDevice;
                    mStep = AddNewDeviceStep.INSERT_SQLITE;
                    takeStep();
                }else{
                    // On failure the step to repeat is REMOVE_DEVICE_CHANNEL, so retry removes the
                    // channel and the removal handler starts a new attempt.
                    mStep = AddNewDeviceStep.REMOVE_DEVICE_CHANNEL;
                    retry(new MSmartError(4078));
                }
                isPostOnlineEvent = false;
            }
        }
    }

    /**
     * Only an event that arrives while this run is removing its channel starts channel creation
     * again.
     */
    public void onEventMainThread(RemoveDeviceChannelSuccessEvent event){

        LogUtils.d(TAG, "receive RemoveDeviceChannelSuccessEvent : " + event.toString());
        if (mStep != AddNewDeviceStep.REMOVE_DEVICE_CHANNEL) {
            return;
        }
        // The receiver is registered again because cancelAlarmTime unregistered it when the failed
        // channel event arrived; createChannel then arms a new alarm.
        mStep = AddNewDeviceStep.CHANNEL_IS_CREATE;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TIMEOUT_ACTION_CREATE_CHANNEL_NEW);
        MSmartSDK.getInstance().getAppContext().registerReceiver(receiver, intentFilter);
        createChannel();
    }

    /**
     * The body carries the ID Util.getDeviceId gives for this SSID and serial number, together
     * with the serial number; the header is addressed with the value writeDeviceID compares
     * against, version 0, sub type 0 and message type 0x0043.
     */
    private DataMessageAppliances getWriteDeviceIDData(byte deviceType, String ssid, String sn) {

        DataBodyNetAssignDevIDRequest dataBody = new DataBodyNetAssignDevIDRequest();
        dataBody.mDeviceID = Util.getDeviceId(ssid, sn);
        dataBody.mDeviceSN = sn;

        DataMessageAppliances dataMessageAppliances = new DataMessageAppliances(deviceType, Util.getDeviceId(null, null),
                (byte) 0x00,
                (short) 0x0000,
                (short) 0x0043);
        dataMessageAppliances.mDataBody = dataBody;
        return dataMessageAppliances;
    }

    /**
     * The header is built from the device's current type, ID, protocol version and sub type; the
     * body is an empty information request.
     */
    private DataMessageAppliances getA0Data() {

        DataMessageAppliances dataMessageAppliances = new DataMessageAppliances(mDevice.getType(), mDevice.getHexDeviceId(), mDevice.getProtocolVersion(), mDevice.getSubType(), (short) 0x0020);
        dataMessageAppliances.mDataBody = new DataBodyDevGetInformationRequest();
        return dataMessageAppliances;
    }

    /**
     * The encryption mode is the ordinal of the WifiSecurityType matched from mCapabilities, so
     * the order of that enum sets the value sent.
     */
    private DataMessageAppliances getWifiConfigureData() {

        DataMessageAppliances dataMessageAppliances = new DataMessageAppliances(mDevice.getType(), mDevice.getHexDeviceId(), mDevice.getProtocolVersion(), mDevice.getSubType(), (short) 0x0068);
        DataBodyNetConfigWifiRequest dataBody = new DataBodyNetConfigWifiRequest();
        WifiSecurityType type = WifiSecurityType.getScanResultSecurity(mCapabilities);
        dataBody.encryptMode = (byte) type.ordinal();
        // Lengths are counted in bytes of the default charset (UTF-8 on Android), not in
        // characters; "café" has 4 characters but 5 bytes, and the byte cast keeps only the low
        // eight bits.
        dataBody.ssidLenght = (byte) mRouterSSID.getBytes().length;
        dataBody.ssidContent = mRouterSSID;
        dataBody.passwordLenght = (byte) mRouterPassword.getBytes().length;
        dataBody.passwordContent = mRouterPassword;
        dataMessageAppliances.mDataBody = dataBody;
        return dataMessageAppliances;
    }

    private DataMessageAppliances getSwitchWifiModeData() {

        DataMessageAppliances dataMessageAppliances = new DataMessageAppliances(mDevice.getType(), mDevice.getHexDeviceId(), mDevice.getProtocolVersion(), mDevice.getSubType(), (short) 0x0081);
        DataBodyNetSwitchWifiModeRequest dataBody = new DataBodyNetSwitchWifiModeRequest();
        // swiftAPToSTA accepts the reply only when the device reports this same mode back.
        dataBody.mode = (byte) 0x02;
        dataMessageAppliances.mDataBody = dataBody;
        return dataMessageAppliances;
    }

    /**
     * Zeroes the retry count and reports the step just finished. currentStep is the ordinal plus
     * one, so ENABLE_WIFI reports 1 of mTotalStep. Only when isFinished is set does the report
     * carry the device and reset(null) follow; reset then rejoins the router and clears state.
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

        if (isFinished) {
            reset(null);
        }
    }

    /**
     * The caller hears of the failure only after reset has rejoined the router and cleared state,
     * and gets the original error whether or not that reconnect succeeded; cleanInfo leaves
     * mCallBack set, so it is still available here.
     */
    private void callOnFailure(final MSmartError error) {

        if (mRouterSSID != null) {
            LogUtils.e(TAG, "call on failure : " + error.toString() + "   " + "start reconnect router ap : " + mRouterSSID);
        }
        reset(new RequestCallback<Void>() {


            @Override
            public void onComplete(Void object) {

                Util.callOnFailure(mCallBack, error);
            }


            @Override
            public void onError(MSmartError obj) {

                Util.callOnFailure(mCallBack, error);
            }
        });
    }

    /**
     * Stops silently once reset has set isCancelled or cleanInfo has cleared mDevice. Otherwise
     * the stored step runs again: a first failure raises the count from 0 to 1, and the fourth
     * failure in a row finds it at 3 and ends the run.
     */
    private void retry(final MSmartError error) {

        if (isCancelled || mDevice == null) {
            LogUtils.w(TAG, "task is cancelled,no need to retry");
            return;
        }

        if (mRetryCount >= 3) {
            callOnFailure(error);
        } else {
            mRetryCount++;
            LogUtils.i(TAG, "retry :" + mStep + "  times:" + mRetryCount);
            takeStep();
        }
    }

    /**
     * Clears the inputs, the retry count, the device and the flags; mCallBack, mStep and
     * mWriteDeviceIdRetryCount are left as they are.
     */
    private void cleanInfo() {

        mDeviceSSID = null;
        mRouterSSID = null;
        mRouterPassword = null;
        mCapabilities = null;
        mRetryCount = 0;
        mDevice = null;
        isFinished = false;
        isCancelled = false;
        isPostOnlineEvent = false;
        LogUtils.d(TAG,"clean info");
    }


    /**
     * Public stop, and the internal ending of both success and failure. Android throws
     * IllegalArgumentException when the receiver is not registered, so that exception is caught.
     * isCancelled is set before TCP, broadcast and Wi-Fi work is stopped, so callbacks those calls
     * trigger cannot retry. When a router SSID is known it is rejoined first, and cleanInfo runs
     * only in that connect's callback, so the fields stay readable until then.
     */
    @Override
    public void reset(final RequestCallback<Void> callBack) {

        LogUtils.d(TAG, "start reset");

        EventBus.getDefault().unregister(this);
        try{
            if(receiver != null) MSmartSDK.getInstance().getAppContext().unregisterReceiver(receiver);
        }catch (IllegalArgumentException e){
            LogUtils.d(TAG, "unregisterReceiver success!");
        }

        isCancelled = true;
        TcpManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(mGetBaseInfoCallBack);
        BroadcastManager.getInstance().unregisterListener(mFindDeviceInRouterCallBack);
        WifiConnectivityManager.getInstance().reset(null);//stop current WIFI task
        if (mRouterSSID != null) {
            LogUtils.d(TAG, "start reconnect : " + mRouterSSID);
            WifiConnectivityManager.getInstance().connect(mRouterSSID, mRouterPassword, mCapabilities, false, new RequestCallback<Bundle>() {


                @Override
                public void onComplete(Bundle object) {

                    LogUtils.i(TAG, "reconnect success : " + object.getString("ssid"));
                    cleanInfo();
                    Util.callOnSuccess(callBack, null);
                }


                @Override
                public void onError(MSmartError obj) {

                    LogUtils.i(TAG, "reconnect failed : " + obj.toString());
                    cleanInfo();
                    Util.callOnFailure(callBack,obj);
                }
            });
        }  else {
            LogUtils.d(TAG, "reset success");
            cleanInfo();
            Util.callOnSuccess(callBack, null);
        }
    }


    /**
     * Reads the current family ID from shared preferences, falling back to
     * DataFamily.INVALID_FAMILY_ID when none is stored.
     */
    private Long getFamilyId() {
        Long currentFamilyID = (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID);
        return currentFamilyID;
    }

    /**
     * Inserts the device entity and its activation flag and returns the database result, which
     * insertDeviceToSQL does not read.
     */
    private boolean insertDeviceIntoSQL(Long familyID, DataDevice device) {
        LogUtils.i(TAG, "insert device : " + device.toString() + "  familyId" + familyID);
        return DBManager.getInstance().getDeviceDB().insertDevice(familyID, device.getDeviceEntity(), device.isActivated());
    }

    /**
     * Sets a one-time RTC_WAKEUP alarm time milliseconds from now that broadcasts action.
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same action and request
     * code, so a new channel attempt does not leave an older alarm pending.
     */
    private void setAlarmTime(String action, int requestCode, int time) {

        LogUtils.d(TAG, "start alarm time : " + action);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        PendingIntent sender = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long triggerAtTime = Calendar.getInstance().getTimeInMillis() + time;
        am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
    }

    /**
     * Rebuilds a pending intent with the same action and request code so AlarmManager.cancel
     * matches the one setAlarmTime used. It also unregisters the receiver, which must be
     * registered again before the next createChannel.
     */
    private void cancelAlarmTime(String action, int requestCode) {
        LogUtils.d(TAG, "cancel alarm time : " + action);
        AlarmManager am = (AlarmManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        PendingIntent sender = PendingIntent.getBroadcast(MSmartSDK.getInstance().getAppContext(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
        try{
            if(receiver != null) MSmartSDK.getInstance().getAppContext().unregisterReceiver(receiver);
        }catch (IllegalArgumentException e){
            LogUtils.d(TAG, "unregisterReceiver success!");
        }
    }



    /**
     * Handles only the channel timeout: it repeats CHANNEL_IS_CREATE through retry with 4078. The
     * window flag stays open, and createChannel arms a fresh alarm while retries remain.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TIMEOUT_ACTION_CREATE_CHANNEL_NEW.equals(action)) {

                LogUtils.d(TAG, "receive create channel timeout : " + action);

                mStep = AddNewDeviceStep.CHANNEL_IS_CREATE;
                retry(new MSmartError(4078));
            }
        }
    };

}
