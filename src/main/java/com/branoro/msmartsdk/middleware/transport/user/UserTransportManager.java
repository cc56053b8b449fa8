/*
 * Keeps one DeviceChannel per appliance of the logged-in user, sends command bytes to those
 * appliances over LAN or WAN, and passes replies, failures and online-status changes to the SDK's
 * transport proxy. initialize takes the app context, subscribes to EventBus, starts UDP broadcast
 * listening when Wi-Fi is up, then builds channels from the user's stored devices and asks the
 * server which of them are online. The channel map, keyed by serial number, is state shared by
 * sendDataMessage, the EventBus handlers, the broadcast callback and the TCP connect callbacks.
 * Replies arrive through request callbacks or onReceive and go out as maps. release undoes what
 * initialize set up.
 */
package com.branoro.msmartsdk.middleware.transport.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.InternalAsyncHandle;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.configure.InternalHandleInterface;
import com.branoro.msmartsdk.common.configure.InternalRequest;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.content.manager.IDeviceDB;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.event.MakeApplianceReactivateEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.PushApplianceStatusReportEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelSuccessEvent;
import com.branoro.msmartsdk.common.event.WifiConnectivityChangeEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.ApplianceBatchInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.socket.DeviceChannel;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.common.net.socket.OnChannelTcpListener;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.ConvertDataDeviceToMap;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.plugin.TransportUtil;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.middleware.transport.ITransportManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * User device data transport controller class
 */
public class UserTransportManager implements ITransportManager, OnChannelTcpListener, IReceiver {

    private static final String TAG = "UserTransportManager";
    /**
     * Returned by sendDataMessage whenever nothing was sent; it is stored in a short, so callers
     * see -1.
     */
    private static final int INVALID_MESSAGE_ID = -1;
    /**
     * LAN reply timeout in milliseconds, that is 10 000 ms, handed to DeviceChannel.getLanRequest.
     */
    private static final int LAN_TIMEOUT = 10 * 1000;

    private Context mContext;
    /**
     * Receives only the failures that sendDataMessage reports at once; replies and errors that
     * come later from a request go to the transport proxy instead.
     */
    private MSmartTransportDataListener mDataResponseListener;
    private InternalClient mInternalClient;
    /**
     * Keyed by DataDevice.getSN(), not by device id. dataInitialization swaps in a new map.
     * Because it is a ConcurrentHashMap, the loops over values() do not throw
     * ConcurrentModificationException when a handler adds or removes an entry during the loop.
     */
    private ConcurrentHashMap<String, DeviceChannel> mDeviceChannelMap;
    private SecurityUtils mSecurityUtils;
    /**
     * The callback instance last given to BroadcastManager; it is kept so
     * unregisterBroadcastListener can pass back the same object.
     */
    private RequestCallback<Bundle> mBroadManagerCallback;

    /**
     * Precondition: the SDK must already hold an app context, or a NullPointerException is thrown
     * before any state is set. The client and security helper must exist before
     * dataInitialization, because that method runs a request on mInternalClient.
     */
    public void initialize() {
        mContext = MSmartSDK.getInstance().getAppContext();
        if (mContext == null) {
            throw new NullPointerException("MSmartSDK is not initialized !");
        }
        mInternalClient = new InternalClient(false);
        mSecurityUtils = new SecurityUtils();

        // Subscribes the onEventMainThread handlers below; release unregisters them.
        getEventBus().register(this);
        // UDP discovery runs only while Wi-Fi is connected; if Wi-Fi comes up later, the
        // WifiConnectivityChangeEvent handler registers it.
        if (WifiConnectivityManager.getInstance().isWifiConnected()) {
            registerBroadcastListener();
        }
        dataInitialization();
    }

    /**
     * Runs from initialize and again on every Wi-Fi reconnect. It rebuilds all channels from the
     * database, so any channel added only in memory by an event is dropped.
     */
    private void dataInitialization() {
        final List<DataDevice> dataDeviceList = queryDevices();
        final List<String> deviceIdList = new ArrayList<>();
        for (DataDevice dataDevice : dataDeviceList) {
            // Both stored online flags are set to false for every device. Real status comes back
            // later through onConnected for LAN and through the server reply below for WAN.
            getDeviceDB().updateWanOnlineStatusBySingle(dataDevice.getSN(), false);
            getDeviceDB().updateLanOnlineStatusBySingle(dataDevice.getSN(), false);
            deviceIdList
                    .add(dataDevice.getDecDeviceId());
        }

        // Old channels are released before the map is replaced, because once the map is swapped
        // they can no longer be reached from this class.
        if (mDeviceChannelMap != null) {
            for (DeviceChannel deviceChannel : mDeviceChannelMap.values()) {
                deviceChannel.release();
            }
        }
        mDeviceChannelMap = new ConcurrentHashMap<>();
        for (DataDevice dataDevice : dataDeviceList) {
            mDeviceChannelMap.put(dataDevice.getSN(),
                    new DeviceChannel(mContext, dataDevice, this, this));
        }
        // The server is asked only when the user has at least one device. UpdateDeviceInfoTask
        // filters the ids again, so the list it posts may still end up empty.
        if (deviceIdList.size() > 0) {
            mInternalClient.execute(mContext, new UpdateDeviceInfoTask(deviceIdList,
                    new InternalAsyncHandle() {
                        @Override
                        public void onSuccess(Bundle result) {
                            LogUtils.i(TAG, "update device info success : "
                                    + result.toString());
                            // Read under the same "resultList" key that
                            // UpdateDeviceInfoTask.runRequest writes.
                            List<ApplianceInfoGetResult> infoList = (List<ApplianceInfoGetResult>) result
                                    .getSerializable("resultList");
                            // Each server entry is matched to a local device by serial number.
                            // Entries with no match are skipped. For each match,
                            // updateWanOnlineStatus sends a status notice only if the device's
                            // overall online state changes.
                            for (ApplianceInfoGetResult applianceInfoGetResult : infoList) {
                                for (DataDevice dataDevice : dataDeviceList) {
                                    if (dataDevice.getSN().equals(
                                            applianceInfoGetResult.getSn())) {
                                        updateWanOnlineStatus(dataDevice.getSN(), applianceInfoGetResult
                                                .isOnline(), true);
                                        break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Bundle errorResult) {
                            // On failure the error is only logged, and the WAN flags keep the
                            // false values set above.
                            MSmartError error = (MSmartError) errorResult
                                    .getSerializable(Code.BUNDLE_KEY_ERROR);
                            LogUtils.e(TAG, "update device info failed : "
                                    + error.toString());
                        }
                    }
            ));

        }
    }

    @Override
    public void setDataResponseListener(MSmartTransportDataListener dataResponseListener) {
        this.mDataResponseListener = dataResponseListener;
    }

    @Override
    public int sendDataMessage(String deviceId, short messageId, byte[] data, boolean isViaWan) {
        short resultMsgId = INVALID_MESSAGE_ID;
        // Rejects an empty id, null data, data shorter than 10 bytes and negative ids. A messageId
        // of 0 is allowed and later replaced by a generated id. Each rejection reports error 4051
        // to the listener and returns -1.
        if (TextUtils.isEmpty(deviceId) || data == null || data.length < 10 || messageId < 0) {
            LogUtils.e(TAG, "send data failed : params is invalid");
            Util.callOnFailureTransportData(mDataResponseListener,
                    Util.getErrorMap(deviceId, messageId, new MSmartError(4051))
            );
            return resultMsgId;
        }
        DeviceChannel device = null;
        // The channel is found by its decimal device id with a linear scan, because the map is
        // keyed by serial number.
        for (DeviceChannel deviceChannel : mDeviceChannelMap.values()) {
            if (deviceId
                    .equals(deviceChannel.getDevice().getDecDeviceId())) {
                device = deviceChannel;
                break;
            }
        }

        if (device == null) {
            LogUtils.e(TAG, "cannot find device by deviceId= " + deviceId);
            Util.callOnFailureTransportData(mDataResponseListener,
                    Util.getErrorMap(deviceId, messageId, new MSmartError(4063))
            );
            return resultMsgId;
        }
        // The combined online check comes first; after it, each route below tests its own LAN or
        // WAN flag.
        if (!device.getDevice().isOnline()) {
            LogUtils.e(TAG, "send data failed by deviceId= " + deviceId + "   device is offline");
            Util.callOnFailureTransportData(mDataResponseListener,
                    Util.getErrorMap(deviceId, messageId, new MSmartError(4056))
            );
            return resultMsgId;
        }
        LogUtils.d(TAG, "send data before encrypt = " + Util.bytesToHexString(data));
        // The route depends on build flags and link state. With LAN support and isViaWan false,
        // LAN is used when LAN is online, otherwise WAN if WAN is supported and online. isViaWan
        // true forces WAN. Example: with both builds enabled, isViaWan false, LAN offline and WAN
        // online, sendByWan is used.
        if (BuildConfig.isSupportLan) {
            if (isViaWan) {
                if (BuildConfig.isSupportWan) {
                    if (device.getDevice().isWanOnline()) {
                        resultMsgId = sendByWan(device, data, messageId);
                    } else {
                        LogUtils.e(TAG, "send data failed by deviceId= " + deviceId + "   device is offline");
                        Util.callOnFailureTransportData(mDataResponseListener,
                                Util.getErrorMap(deviceId, messageId, new MSmartError(4056))
                        );
                    }
                } else {
                    // Asked for WAN on a build without WAN support: reports 4065 and returns -1.
                    LogUtils.e(TAG, "sdk is not support wan ");
                    Util.callOnFailureTransportData(mDataResponseListener,
                            Util.getErrorMap(deviceId, messageId, new MSmartError(4065))
                    );
                }
            } else {
                if (device.getDevice().isLanOnline()) {
                    resultMsgId = sendByLan(device, data, messageId);
                } else {
                    if (BuildConfig.isSupportWan) {
                        if (device.getDevice().isWanOnline()) {
                            resultMsgId = sendByWan(device, data, messageId);
                        } else {
                            LogUtils.e(TAG, "send data failed by deviceId= " + deviceId + "   device is offline");
                            Util.callOnFailureTransportData(mDataResponseListener,
                                    Util.getErrorMap(deviceId, messageId, new MSmartError(4056))
                            );
                        }
                    } else {
                        LogUtils.e(TAG, "sdk is not support wan ");
                        Util.callOnFailureTransportData(mDataResponseListener,
                                Util.getErrorMap(deviceId, messageId, new MSmartError(4065))
                        );
                    }
                }
            }
        } else {
            // A build without LAN support can only use WAN. If neither is supported, 4066 is
            // reported.
            if (BuildConfig.isSupportWan) {
                if (device.getDevice().isWanOnline()) {
                    resultMsgId = sendByWan(device, data, messageId);
                } else {
                    LogUtils.e(TAG, "send data failed by deviceId= " + deviceId + "   device is offline");
                    Util.callOnFailureTransportData(mDataResponseListener,
                            Util.getErrorMap(deviceId, messageId, new MSmartError(4056))
                    );
                }
            } else {
                LogUtils.e(TAG, "sdk is not support lan and wan ");
                Util.callOnFailureTransportData(mDataResponseListener,
                        Util.getErrorMap(deviceId, messageId, new MSmartError(4066))
                );
            }
        }
        // Holds the id actually used when a request went out, or -1 when a failure was reported on
        // one of the branches above.
        return resultMsgId;
    }

    /**
     * Encrypts the bytes for this device's decimal id and queues a LAN request with a 10 s
     * timeout. It returns right away; the reply comes later through the handler.
     */
    private short sendByLan(final DeviceChannel device, byte[] data, short messageId) {
        byte[] encryptData = mSecurityUtils.getLanEncrypt(device.getDevice().getDecDeviceId(), (short) 0x20, messageId, data);
        // If the caller passed 0, the id from SecurityUtils.getMessageId is used for the request
        // and returned, so the caller can match the later reply.
        if (messageId == 0) {
            messageId = SecurityUtils.getMessageId();
        }
        mInternalClient.execute(mContext, device.getLanRequest(new InternalAsyncHandle() {
            @Override
            public void onSuccess(Bundle result) {
                // The device id, message id and data are read from the result bundle, not from the
                // enclosing locals. The LAN payload is read with getSerializable.
                LogUtils.i(TAG, "receive lan success ");
                String deviceId = result.getString(Code.BUNDLE_KEY_DEVICE_ID);
                short messageId = result.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
                byte[] data = (byte[]) result.getSerializable(Code.BUNDLE_KEY_DATA);
                callOnResponse(deviceId, data, messageId);
            }

            @Override
            public void onFailure(Bundle errorResult) {
                // Request failures are turned into the proxy's error map through callOnError; they
                // are not reported to mDataResponseListener.
                short msgId = errorResult.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
                String deviceId = errorResult.getString(Code.BUNDLE_KEY_DEVICE_ID);
                MSmartError error = (MSmartError) errorResult.getSerializable(Code.BUNDLE_KEY_ERROR);
                callOnError(deviceId, msgId, error);
                LogUtils.e(TAG, "receive lan failed: " + error.toString());
            }
        }, LAN_TIMEOUT, messageId, encryptData, device.getDevice().getDecDeviceId()));
        return messageId;
    }

    /**
     * Works like sendByLan, but the encrypted payload is a String and no timeout is passed to
     * getWanRequest.
     */
    private short sendByWan(final DeviceChannel device, byte[] data, short messageId) {
        String encryptData = mSecurityUtils.getWanEncrypt(device.getDevice().getDecDeviceId(), messageId, data);
        if (messageId == 0) {
            messageId = SecurityUtils.getMessageId();
        }
        LogUtils.d(TAG, "send data by wan, encrypt data = " + encryptData);

        mInternalClient.execute(mContext, device.getWanRequest(new InternalAsyncHandle() {
            @Override
            public void onSuccess(Bundle result) {
                LogUtils.i(TAG, "receive wan success : " + result.toString());
                // Unlike the LAN path, the WAN payload is read with getByteArray.
                byte[] data = result.getByteArray(Code.BUNDLE_KEY_DATA);
                short messageId = result.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
                String deviceId = result.getString(Code.BUNDLE_KEY_DEVICE_ID);
                callOnResponse(deviceId, data, messageId);
            }

            @Override
            public void onFailure(Bundle errorResult) {
                short messageId = errorResult.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
                String deviceId = errorResult.getString(Code.BUNDLE_KEY_DEVICE_ID);
                MSmartError error = (MSmartError) errorResult.getSerializable(Code.BUNDLE_KEY_ERROR);
                callOnError(deviceId, messageId, error);
                LogUtils.e(TAG, "receive wan failed: " + error.toString());
            }
        }, encryptData, messageId));
        return messageId;
    }

    /**
     * Called by a DeviceChannel for data it receives on its own, including pushes passed on by the
     * PushApplianceStatusReportEvent handler. The frame is parsed, its body repacked by
     * BodyManager, and the hex device id turned into the decimal form the proxy uses. It always
     * returns 0.
     */
    @Override
    public int onReceive(byte[] bytes) {
        DataMessageAppliances dataMessage = Util.parse(bytes);
        BodyManager body = new BodyManager();
        byte[] data = body.parcel(dataMessage);

        callOnResponse(Util.hexToDecString(dataMessage.mDeviceID), data, (short) dataMessage.mMessageId);

        return 0;
    }

    /**
     * Callback receiving data
     *
     * @param deviceId
     * @param data
     * @param messageId
     */
    private void callOnResponse(String deviceId, byte[] data, short messageId) {
        // The same three keys as the reply maps that sendByLan and sendByWan produce, so the proxy
        // handles replies from every source the same way.
        Map<String, Object> map = new HashMap<>();
        map.put(Code.BUNDLE_KEY_DATA, data);
        map.put(Code.BUNDLE_KEY_MESSAGE_ID, messageId);
        map.put(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
        ((MSmartTransportManagerProxy) MSmartSDK
                .getInstance().getTransportManager())
                .notifySendDataSuccess(map);
    }

    /**
     * Callback receive data error
     *
     * @param deviceId
     * @param messageId
     * @param error
     */
    private void callOnError(String deviceId, short messageId, MSmartError error) {
        // The MSmartError is split into separate code and message entries, so the proxy's map
        // holds only plain values.
        Map<String, Object> map = new HashMap<>();
        map.put(Code.BUNDLE_KEY_MESSAGE_ID, messageId);
        map.put(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
        map.put(Code.BUNDLE_KEY_ERROR_CODE, error.getErrorCode());
        map.put(Code.BUNDLE_KEY_ERROR_MSG, error.getErrorMsg());
        ((MSmartTransportManagerProxy) MSmartSDK
                .getInstance().getTransportManager())
                .notifySendDataFail(map);
    }

    /**
     * update LanOnline Status
     * @param sn
     * @param isLanOnline
     * @param isDeviceInSQL
     */
    private void updateLanOnlineStatus(String sn, boolean isLanOnline, boolean isDeviceInSQL) {
        // Serial numbers with no channel are ignored. Memory and the database are both updated
        // before the overall state is compared. A notice goes out only when isOnline() flips: it
        // becomes true gives 6000, it becomes false gives 6001. A LAN change that leaves
        // isOnline() unchanged sends nothing.
        if (mDeviceChannelMap.containsKey(sn)) {
            DeviceChannel deviceChannel = mDeviceChannelMap.get(sn);
            // Read before the flag changes; it is what the transition is compared against.
            boolean preOnlineStatus = deviceChannel.
                    getDevice().isOnline();
            deviceChannel.getDevice()
                    .setLanOnlineStatus(isLanOnline);
            //update db
            getDeviceDB().updateLanOnlineStatusBySingle(sn, isLanOnline);

            LogUtils.i(TAG,
                    "update lan online status  sn = " + sn + " | isLanOnline = " + isLanOnline);
            boolean currentOnlineStatus = deviceChannel.getDevice().isOnline();
            if (preOnlineStatus != currentOnlineStatus) {
                LogUtils.i(TAG,
                        "update lan online status and notify  isOnline = " + currentOnlineStatus);
                // net status change,and notify upload UI
                notifyStatus(
                        currentOnlineStatus ? 6000
                                : 6001,
                        Util.convertDataUserDeviceToMap(
                                deviceChannel.getDevice(), isDeviceInSQL));
            }
        }
    }

    /**
     * update WanOnline Status
     * @param sn
     * @param isWanOnline
     * @param isDeviceInSQL
     */
    private void updateWanOnlineStatus(String sn, boolean isWanOnline, boolean isDeviceInSQL) {
        // Works like updateLanOnlineStatus, but for the WAN flag and its database column.
        if (mDeviceChannelMap.containsKey(sn)) {
            DeviceChannel deviceChannel = mDeviceChannelMap.get(sn);
            boolean preOnlineStatus = deviceChannel.
                    getDevice().isOnline();
            deviceChannel.getDevice()
                    .setWanOnlineStatus(isWanOnline);
            //update db
            getDeviceDB().updateWanOnlineStatusBySingle(sn, isWanOnline);
            LogUtils.i(TAG,
                    "update wan online status  sn = " + sn + " | isWanOnline = " + isWanOnline);
            boolean currentOnlineStatus = deviceChannel.getDevice().isOnline();
            if (preOnlineStatus != currentOnlineStatus) {
                LogUtils.i(TAG,
                        "update wan online status and notify  isOnline = " + currentOnlineStatus);
                // net status change,and notify upload UI
                notifyStatus(
                        currentOnlineStatus ? 6000
                                : 6001,
                        Util.convertDataUserDeviceToMap(
                                deviceChannel.getDevice(), isDeviceInSQL));
            }
        }
    }

    /**
     * update DeviceId
     * @param sn
     * @param deviceId
     */
    private void updateDeviceId(String sn, String deviceId) {
        // The old id is read before setDeviceId overwrites it. Memory, the database and the
        // proxy's id map are changed together, and then status 6006 sends both ids so listeners
        // can re-key their own state.
        if (mDeviceChannelMap.containsKey(sn)) {
            DeviceChannel deviceChannel = mDeviceChannelMap.get(sn);
            String preDeviceId = deviceChannel.getDevice().getDecDeviceId();
            deviceChannel.getDevice().setDeviceId(deviceId);
            //update db
            getDeviceDB().updateDeviceIdBySingle(sn, deviceId);
            //update proxy transport manager
            TransportUtil.updateMapDeviceId(deviceId, preDeviceId);

            Map<String, Object> map = new HashMap<>();
            map.put("preDeviceId", preDeviceId);
            map.put("curDeviceId", deviceId);
            notifyStatus(6006, map);

            LogUtils.i(TAG,
                    "update deviceId sn=" + sn + " from deviceId = " + preDeviceId
                            + " | to deviceId =" + deviceChannel.getDevice().getDecDeviceId());
        }
    }


    /**
     * notify caller status
     *
     * @param statusCode
     * @param map
     */
    private void notifyStatus(int statusCode, Map<String, Object> map) {
        ((MSmartTransportManagerProxy) MSmartSDK
                .getInstance().getTransportManager())
                .notifyStatus(statusCode, map);
    }

    /**
     * On reconnect, the broadcast listener is registered again and all channels are rebuilt from
     * the database. On disconnect, only LAN channels are released, and WAN channels stay open.
     */
    public void onEventMainThread(WifiConnectivityChangeEvent event) {
        LogUtils.d(TAG, "WifiConnectivityChangeEvent  isConnected: " + event.isConnected());
        if (event.isConnected()) {
            registerBroadcastListener();
            dataInitialization();
        } else {
            unregisterBroadcastListener();
            // tcp disconnect automatically and notify upload UI
            releaseLanChannel();
        }

    }

    /**
     * A device that is not stored for the user is marked LAN offline and has its channel released.
     * Its map entry is removed only if its WAN flag is also off. A stored device only loses its
     * LAN channel.
     */
    public void onEventMainThread(MakeLanDeviceOfflineEvent event) {
        LogUtils.d(TAG, "receive MakeLanDeviceOfflineEvent : " + event.toString());
        DataDevice dataDevice = event.getDevice();
        if (mDeviceChannelMap.containsKey(dataDevice.getSN())) {
            DeviceChannel deviceChannel = mDeviceChannelMap
                    .get(dataDevice.getSN());
            if (!event.isDeviceInSQL()) {
                //not exist in user's device  list , should be automatically removed
                LogUtils.v(TAG, "remove device : size = " + mDeviceChannelMap.size());
                updateLanOnlineStatus(dataDevice.getSN(), false, false);
                deviceChannel.release();
                if (!dataDevice.isWanOnline()) {
                    mDeviceChannelMap.remove(dataDevice.getSN());
                }
            } else {
                deviceChannel.releaseLanChannel();
            }
        }
    }

    public void onEventMainThread(MakeLanDeviceOnlineEvent event) {
        LogUtils.d(TAG, "receive MakeLanDeviceOnlineEvent : " + event.toString());
        DataDevice dataDevice = event.getDevice();
        String ip = dataDevice.getIP();
        int port = dataDevice.getPort();
        // Unlike the broadcast callback, this event can add a channel for a serial number not yet
        // in the map.
        if (!mDeviceChannelMap.containsKey(dataDevice.getSN())) {
            // add a channel for a device not yet known
            mDeviceChannelMap.put(dataDevice.getSN(),
                    new DeviceChannel(mContext, dataDevice, this, this));
        }
        DeviceChannel deviceChannel = mDeviceChannelMap.get(dataDevice.getSN());
        if (deviceChannel != null) {
            // The channel is pointed at the address from the event. A temporary id is then
            // replaced once a permanent one is known, and any pending message-id entries are
            // cleared.
            deviceChannel.updateChannel(ip, port);
            if (deviceChannel.getDevice().isTemporaryDeviceId()
                    && !dataDevice.isTemporaryDeviceId()) {
                updateDeviceId(dataDevice.getSN(), dataDevice.getDecDeviceId());
            }
            if (deviceChannel.getMessageIdMap() != null) {
                deviceChannel.getMessageIdMap().clear();
            }
        }
    }

    /**
     * A device that is not stored for the user is always removed here, whatever its LAN state. A
     * stored device has its WAN channel released and then its WAN flag set to false.
     */
    public void onEventMainThread(MakeWanDeviceOfflineEvent event) {
        LogUtils.d(TAG, "receive MakeWanDeviceOfflineEvent : " + event.toString());
        DataDevice dataDevice = event.getDevice();
        if (mDeviceChannelMap.containsKey(dataDevice.getSN())) {
            DeviceChannel deviceChannel = mDeviceChannelMap
                    .get(dataDevice.getSN());
            if (!event.isDeviceInSQL()) {
                //not exist in user's device  list , should be automatically removed
                updateWanOnlineStatus(dataDevice.getSN(), false, false);
                deviceChannel.release();
                mDeviceChannelMap.remove(dataDevice.getSN());
            } else {
                deviceChannel.releaseWanChannel();
                updateWanOnlineStatus(dataDevice.getSN(), false, true);
            }
        }
    }

    public void onEventMainThread(MakeWanDeviceOnlineEvent event) {
        LogUtils.d(TAG, "receive MakeWanDeviceOnlineEvent : " + event.toString());
        DataDevice dataDevice = event.getDevice();
        //update db
        updateWanOnlineStatus(dataDevice.getSN(), true, true);
        DeviceChannel deviceChannel = mDeviceChannelMap.get(dataDevice.getSN());
        if (deviceChannel != null
                && deviceChannel.getMessageIdMap() != null) {
            deviceChannel.getMessageIdMap().clear();
        }
    }

    public void onEventMainThread(PushApplianceStatusReportEvent event) {
        LogUtils.d(TAG, "receive PushApplianceStatusReportEvent : " + event.toString());
        Map<String, Object> map = event.getDataPush().getResponse();
        String applianceId = (String) map.get("applianceId");
        String msgHexStr = (String) map.get("msg");

        // The push is matched to a channel by decimal device id, and the hex message is handed to
        // that channel's onReceive. A push for an unknown id is dropped.
        for (DeviceChannel deviceChannel : mDeviceChannelMap.values()) {
            if (applianceId
                    .equals(deviceChannel.getDevice().getDecDeviceId())) {
                deviceChannel.onReceive(Util.hexPushStringToBytes(msgHexStr));
                break;
            }
        }
    }

    public void onEventMainThread(RemoveDeviceChannelEvent event) {
        LogUtils.d(TAG, "receive RemoveDeviceChannelEvent : " + event.toString());
        DataDevice dataDevice = event.getDataDevice();
        // The success event is posted only when a channel existed and was removed. Removing an
        // unknown device posts nothing.
        if (mDeviceChannelMap.containsKey(dataDevice.getSN())) {
            LogUtils.d(TAG, "receive RemoveDeviceChannelEvent success: "
                    + event.getDataDevice().getName());
            DeviceChannel deviceChannel = mDeviceChannelMap.get(dataDevice.getSN());
            deviceChannel.release();
            mDeviceChannelMap.remove(dataDevice.getSN());
            EventBus.getDefault().post(new RemoveDeviceChannelSuccessEvent(dataDevice));
        }
    }

    public void onEventMainThread(MakeApplianceReactivateEvent event) {
        LogUtils.d(TAG, "receive MakeApplianceReactivateEvent : " + event.toString());
        DataDevice dataDevice = event.getDevice();
        if (mDeviceChannelMap.containsKey(dataDevice.getSN())) {
            DeviceChannel deviceChannel = mDeviceChannelMap
                    .get(dataDevice.getSN());
            // reactivated device: mark offline and remove its channel
            LogUtils.v(TAG, "receive MakeApplianceReactivateEvent remove device : size = " + mDeviceChannelMap.size());
            // Both flags are cleared with isDeviceInSQL false before the channel is released and
            // removed, so at most one offline notice goes out.
            updateLanOnlineStatus(dataDevice.getSN(), false, false);
            updateWanOnlineStatus(dataDevice.getSN(), false, false);
            deviceChannel.release();
            mDeviceChannelMap.remove(dataDevice.getSN());
        }
    }

    private void releaseLanChannel() {
        // Guards the case where the map has not been built yet.
        if (mDeviceChannelMap != null) {
            for (DeviceChannel deviceChannel : mDeviceChannelMap.values()) {
                deviceChannel.releaseLanChannel();
            }
        }
    }

    private void registerBroadcastListener() {
        LogUtils.d(TAG, "start register Broadcast");
        // Any earlier callback is removed first, so repeated registrations (each Wi-Fi reconnect)
        // do not stack listeners.
        unregisterBroadcastListener();
        mBroadManagerCallback = new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle bundle) {
                ArrayList<DataDevice> resultList = (ArrayList<DataDevice>) bundle.getSerializable("result_list");
                LogUtils.i(TAG, " get udp Broadcast : " + resultList);
                LogUtils.v(TAG, "start compare list : " + mDeviceChannelMap.size());

                // Only devices that already have a channel are updated. Devices found on the
                // network but not in the map are ignored here.
                for (DataDevice dataDevice : resultList) {
                    DeviceChannel deviceChannel = mDeviceChannelMap.get(dataDevice.getSN());
                    if (deviceChannel != null) {
                        deviceChannel.updateChannel(dataDevice.getIP(), dataDevice.getPort());
                        if (deviceChannel.getDevice().isTemporaryDeviceId()
                                && !dataDevice.isTemporaryDeviceId()) {
                            updateDeviceId(dataDevice.getSN(), dataDevice.getDecDeviceId());
                        }
                    }
                }
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e(" get udp Broadcast  failed : " + error.toString());
            }
        };
        // Integer.MAX_VALUE is passed as the period for the listener.
        BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE,
                mBroadManagerCallback, null);
    }


    /**
     * Device information conversion to map
     *
     * @param object
     * @param isAdded
     * @return map of device fields, empty if object is null
     */
    private Map<String, Object> convertDataDeviceToMap(DataDevice object, boolean isAdded) {
        Map<String, Object> map;
        // A null device gives an empty map. The push message is added only when it is non-empty.
        if (object == null) {
            map = new HashMap<>();
        } else {
            ConvertDataDeviceToMap convertDataDeviceToMap = new ConvertDataDeviceToMap()
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, object.getName())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, object.getDecDeviceId())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE, Util.convertDeviceTypeToString(object.getType()))
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_SUB_TYPE, object.getSubType())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, object.getSSID())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ADDED, isAdded)
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ACTIVATED, object.isActivated())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ONLINE, object.isOnline())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.SN, object.getSN());

            //append pushMessage if necessary
            if (!TextUtils.isEmpty(object.getPushMessage())) {
                convertDataDeviceToMap.put(ConvertDataDeviceToMap.DataDeviceFiled.PUSH_MESSAGE, object.getPushMessage());
            }
            map = convertDataDeviceToMap.build();
        }
        return map;
    }

    private void unregisterBroadcastListener() {
        LogUtils.d(TAG, "unregister Broadcast");
        // Uses the stored callback. Before the first registration this passes null.
        BroadcastManager.getInstance().unregisterListener(mBroadManagerCallback);
    }


    /**
     * Both TCP callbacks are synchronized on this object, so connect and disconnect updates for a
     * device never interleave.
     */
    @Override
    public synchronized void onConnected(String sn, String ip, int port) {
        LogUtils.i(TAG, "tcp connect : sn = " + sn + " | ip = " + ip + " | port = " + port);
        updateLanOnlineStatus(sn, true, true);
    }

    @Override
    public synchronized void onDisconnected(String sn, String ip, int port) {
        LogUtils.i(TAG, "tcp disconnect : sn = " + sn + " | ip = " + ip + " | port = " + port);
        updateLanOnlineStatus(sn, false, true);
    }

    @Override
    public void release() {
        // Pending requests are cancelled first, so no reply handler runs against channels that are
        // being released.
        if (mInternalClient != null) {
            mInternalClient.cancelAllRequests();
        }
        releaseLanChannel();
        if (mDeviceChannelMap != null) {
            for (DeviceChannel deviceChannel : mDeviceChannelMap.values()) {
                deviceChannel.releaseWanChannel();
            }
            // After the clear, a sendDataMessage call finds no channel and reports 4063 until the
            // map is rebuilt.
            mDeviceChannelMap.clear();
        }
        unregisterBroadcastListener();
        // Unregisters only if currently registered, so a second release call stays harmless.
        if (getEventBus().isRegistered(this))
            getEventBus().unregister(this);

        // initialize must run again before further use; it sets the context anew.
        mContext = null;
        LogUtils.i(TAG, "release success");
    }


    /**
     * Updated device information tasks
     *
     */
    private class UpdateDeviceInfoTask extends InternalRequest {
        /**
         * Holds only the filtered ids that are posted to the server.
         */
        private List<String> mDeviceIdList = new ArrayList<>();

        public UpdateDeviceInfoTask(List<String> deviceIdList, InternalHandleInterface internalHandle) {
            super(internalHandle);
            for (String devID : deviceIdList) {
                // keep only deviceIds with at least 10 digits that do not start with "28"
                if (devID.length() >= 10 && !devID.startsWith("28")) {
                    mDeviceIdList.add(devID);
                }
            }
        }

        @Override
        protected void runRequest() throws Throwable {
            // SyncClient.post runs synchronously inside the request. Failures reported through the
            // handler and MSmartError exceptions thrown by the call both end in callOnFailed, with
            // the error under Code.BUNDLE_KEY_ERROR, which is where dataInitialization's onFailure
            // reads it.
            try {
                // The anonymous TypeToken subclass keeps the full generic type, so the JSON is
                // parsed as BaseResult<ApplianceBatchInfoGetResult>.
                SyncClient.post(Urls.command_appliance_batch_info_bind_get, new DeviceRequest().appliancesBatchInfoGet(mDeviceIdList), new BaseJsonHttpResponseHandler<ApplianceBatchInfoGetResult>(new TypeToken<BaseResult<ApplianceBatchInfoGetResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<ApplianceBatchInfoGetResult> response) {
                        List<ApplianceInfoGetResult> infoList = response.getResult().getList();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("resultList", (Serializable) infoList);
                        callOnSuccess(bundle);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Code.BUNDLE_KEY_ERROR, error);
                        callOnFailed(bundle);
                    }
                });
            } catch (MSmartError error) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Code.BUNDLE_KEY_ERROR, error);
                callOnFailed(bundle);
            }
        }
    }

    private IDeviceDB getDeviceDB() {
        return DBManager.getInstance().getDeviceDB();
    }

    private List<DataDevice> queryDevices() {
        // Returns the devices stored for the user id kept in shared preferences.
        return DBManager.getInstance().getUserDeviceDB().queryAllDevicesByUeserId(getLoginUserId());
    }

    private EventBus getEventBus() {
        return EventBus.getDefault();
    }

    private Long getLoginUserId() {
        // Falls back to -1L when no user id has been saved.
        return (Long) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_USER_ID, -1L);
    }
 }
