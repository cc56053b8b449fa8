/*
 * Keeps one DeviceChannel per appliance serial number for the signed-in user and sends data over
 * LAN or WAN, encrypting it with a per-device ID. Replies, pushes and online-state changes are
 * passed on as notifications through the SDK's transport manager proxy. initialize() loads devices
 * from the database, resets their stored online flags and asks the server for activation and
 * online state. After that, EventBus handlers on the main thread add, update or drop channels as
 * Wi-Fi, LAN discovery, WAN presence and removals change. A UDP broadcast listener records, by
 * serial number, the device ID each appliance reports, so sends and received data can map between
 * that ID and the locally stored one. release() clears all of this, and initialize() has to run
 * again before sends can find a channel.
 */
package com.branoro.msmartsdk.middleware.transport.family;

import android.annotation.SuppressLint;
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
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.event.MakeApplianceReactivateEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOfflineEvent;
import com.branoro.msmartsdk.common.event.MakeWanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.event.PushApplianceStatusReportEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelEvent;
import com.branoro.msmartsdk.common.event.RemoveDeviceChannelSuccessEvent;
import com.branoro.msmartsdk.common.event.UpdateLocalDeviceIDEvent;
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
 * 设备传输层管理类
 */
public class FamilyTransportManager implements ITransportManager, OnChannelTcpListener, IReceiver {


    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "TransportManager";
    /**
     * Receives synchronous send failures from sendDataMessage through
     * Util.callOnFailureTransportData. Asynchronous replies and errors go through the proxy
     * instead. It stays null until setDataResponseListener is called.
     */
    private MSmartTransportDataListener mDataResponseListener ;
    private Context mContext;
    private InternalClient mInternalClient;
    /**
     * Serial number to channel. Every lookup by SN uses this map, and sendDataMessage can only
     * send through a device that has an entry here. dataInitialization replaces the whole map
     * after releasing the old channels.
     */
    private ConcurrentHashMap<String,DeviceChannel> mDeviceChannelMap;
    private RequestCallback<Bundle> mBroadManagerCallback;
    /**
     * Last known network state. onEventMainThread(WifiConnectivityChangeEvent) compares against it
     * so that repeated events with the same state do nothing. It is volatile because it is written
     * from the event thread and read elsewhere.
     */
    private volatile boolean mWifiConnected;
    /**
     * Serial number to the device ID the appliance itself reported in a UDP broadcast or through
     * updateDeviceId. It is used to choose the ID for encryption and to map IDs back to local ones
     * in onReceive.
     */
    private Map<String,String> mDevSnRealIDMap = new HashMap<String,String>();  //更新 deviceId

    /**
     * Serial number to device, rebuilt from the database in dataInitialization. Online events add
     * to it and removals take entries out.
     */
    private Map<String, DataDevice> mAllDeviceMap;

    /**
     * Decimal device ID to serial number. Entries are only ever added, except in release(). Older
     * IDs therefore still resolve to their SN after a device ID changes.
     */
    private Map<String, String> mAllDeviceIdMap = new HashMap<String,String>();  //存储一个userId下面的所有deviceId

    /**
     * LAN request timeout in milliseconds (10 * 1000 = 10000), passed to
     * DeviceChannel.getLanRequest.
     */
    private static final int LAN_TIMEOUT = 10*1000;

    private SecurityUtils mSecurityUtils;

    /**
     * Returned by sendDataMessage whenever it rejects or cannot route a send.
     */
    private static final int INVALID_MESSAGE_ID = -1;

    /**
     * 初始化
     */
    public void initialize() {

        // Needs MSmartSDK to be initialized first, because the context is required to build
        // channels and run requests.
        mContext = MSmartSDK.getInstance().getAppContext();
        if (mContext==null){
            throw new NullPointerException("MSmartSDK is not initialized !");
        }

        // Runs UpdateDeviceInfoTask and every LAN/WAN send request. release() cancels all of its
        // pending requests.
        mInternalClient = new InternalClient(false);

        mSecurityUtils = new SecurityUtils();

        // Registering here is what delivers every onEventMainThread handler below. release()
        // unregisters.
        getEventBus().register(this);

        // UDP discovery only starts when a network is already up. Otherwise it starts on the next
        // WifiConnectivityChangeEvent that reports a connection.
        if (WifiConnectivityManager.isNetAvailable(mContext)){
            mWifiConnected =true;
            registerBroadcastListener();
        }

        // Runs after the broadcast listener is registered, so a broadcast result can arrive before
        // the channel map is rebuilt.
        dataInitialization();


    }

    /**
     * Rebuilds in-memory device state from the database for the current user. It is called from
     * initialize() and again each time Wi-Fi reconnects.
     */
    private void dataInitialization() {

        //从数据库中获取当前用户所有设备的基本信息  -- mAllDeviceMap mAllDeviceIdMap
        mAllDeviceMap = new ConcurrentHashMap<String, DataDevice>();
        // Fills the device map and the ID-to-SN map. The ID map is not cleared here, so IDs added
        // in earlier runs remain.
        List<DataDevice> allDevices = queryAllDevices();
        for (DataDevice device : allDevices) {
            //存储一个userId下面的所有设备
            mAllDeviceMap.put(device.getSN(), device);
            mAllDeviceIdMap.put(device.getDecDeviceId(), device.getSN());
        }

        // A second query supplies the list used for channels and for matching the server reply.
        final List<DataDevice> dataDeviceList = queryAllDevices();
        List<String> activatedDeviceIdList = new ArrayList<String>();

        for (DataDevice dataDevice : dataDeviceList) {
            // Stored LAN and WAN flags are forced to offline. Real state then comes back from TCP
            // connects, WAN events and the server check below.
            getDeviceDB().updateWanOnlineStatus(dataDevice.getSN(),false);
            getDeviceDB().updateLanOnlineStatus(dataDevice.getSN(),false);

            if (dataDevice.isActivated()){
                activatedDeviceIdList.add(dataDevice.getDecDeviceId());
            }
        }

        //存储设备连接socket
        if (mDeviceChannelMap!=null){
            // Channels from a previous run are released before the map is replaced, so
            // reconnecting Wi-Fi does not keep old sockets open.
            for (DeviceChannel deviceChannel : mDeviceChannelMap.values()) {
                deviceChannel.release();
            }
        }
        // Each channel is given this object as both its TCP listener and its receiver.
        // onConnected, onDisconnected and onReceive are called back from the channels.
        mDeviceChannelMap = new ConcurrentHashMap<String, DeviceChannel>();
        for (DataDevice dataDevice : dataDeviceList) {
            mDeviceChannelMap.put(dataDevice.getSN(),new DeviceChannel(mContext,dataDevice,this,this));
        }


        // The server is asked only about activated devices. With none activated, no request is
        // made.
        if (activatedDeviceIdList.size()>0){
            mInternalClient.execute(mContext,new UpdateDeviceInfoTask(activatedDeviceIdList, new InternalAsyncHandle() {
                @Override
                public void onSuccess(Bundle data) {
                    LogUtils.i(TAG,"update device info success : "+data.toString());


                    // The list is stored under "resultList" by UpdateDeviceInfoTask. It is matched
                    // against the database list by SN.
                    List<ApplianceInfoGetResult> infoList = (List<ApplianceInfoGetResult>) data.getSerializable("resultList");
                    for (ApplianceInfoGetResult applianceInfoGetResult : infoList) {
                        for (DataDevice dataDevice : dataDeviceList) {
                            if (dataDevice.getSN().equals(applianceInfoGetResult.getSn())){
                                // Activation is written before the WAN flag. A device that comes
                                // back online with its new activation state is then reported with
                                // that state in the status map.
                                updateActivateStatus(dataDevice.getSN(),applianceInfoGetResult.isActivated());
                                updateWanOnlineStatus(dataDevice.getSN(),applianceInfoGetResult.isOnline(),true);
                                break;
                            }
                        }
                    }
                }
                @Override
                public void onFailure(Bundle data) {
                    // The error is stored under Code.BUNDLE_KEY_ERROR by UpdateDeviceInfoTask.
                    // Only a log line results, so the devices stay offline until other events
                    // arrive.
                    MSmartError error = (MSmartError) data.getSerializable(Code.BUNDLE_KEY_ERROR);
                    LogUtils.e(TAG,"update device info failed : "+error.toString());

                }
            }));
        }
    }


    /**
     * 设置数据接受监听器
     * @param listener
     */
    @Override
    public void setDataResponseListener(MSmartTransportDataListener listener) {
        LogUtils.i("setDataResponseListener: "+listener);
        // Replaces any earlier listener. Only one listener is held.
        mDataResponseListener = listener;
    }

    /**
     * 发送数据
     * @param deviceID
     * @param messageID
     * @param data
     * @param isViaWan
     * @return
     */
    @SuppressLint("DefaultLocale")
    @Override
    public int sendDataMessage(String deviceID, short messageID, byte[] data, boolean isViaWan) {

        LogUtils.d(TAG,String.format("SendDataMessage{deviceID: %s,messageID:%s,data:%s,isWan:%s}",
                deviceID, Short.toString(messageID),Util.bytesToHexString(data),Boolean.toString(isViaWan)));



        // Rejects the call before any lookup. For example, a 9-byte payload or a messageID of -5
        // both report error 4051 to the listener and return -1.
        if(TextUtils.isEmpty(deviceID) || data == null || data.length < 10 || messageID < 0){

            LogUtils.e(TAG,"send data failed : params is invalid");
            Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4051)));
            return INVALID_MESSAGE_ID;
        }
        DeviceChannel dataTransForm = null;

        //通过deviceId从设备套接字Map中获取设备套接字
        for (DeviceChannel tempDataTransForm : mDeviceChannelMap.values()) {
            // First try: a channel whose device currently has this decimal ID.
            if (deviceID.equals(tempDataTransForm.getDevice().getDecDeviceId())){
                dataTransForm = tempDataTransForm;
                break;
            }
        }

        //通过deviceId无法获取设备套接字则从所有设备Map中获取DataDevice
        if (dataTransForm==null){
            // Fallback for IDs a channel no longer carries. For example, after updateDeviceId
            // moves SN "A" from "999" to "123", a send to "999" misses the first loop. The ID map
            // still holds "999" -> "A", so channel "A" is used.
            String devSN = null;
            for (String keyId : mAllDeviceIdMap.keySet()) {
                if (keyId.equals(deviceID)){
                    devSN = mAllDeviceIdMap.get(keyId);
                    break;
                }
            }

            // If the ID map has no entry, the stored devices are scanned by ID.
            if (TextUtils.isEmpty(devSN)){
                for (DataDevice device : mAllDeviceMap.values()) {
                    if (deviceID.equals(device.getDecDeviceId())){
                        devSN = device.getSN();
                        break;
                    }
                }
            }


            // No SN for the ID means the device is unknown to this user: report error 4063 and
            // return -1.
            if (TextUtils.isEmpty(devSN)){
                LogUtils.e(TAG,"cannot find device in mAllDeviceIdMap by deviceId= "+deviceID);
                Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4063)));
                return INVALID_MESSAGE_ID;
            }

            //从所有设备Map中获取DataDevice
            DataDevice dataDevice = null;
            // Resolves the SN to its stored device. An entry removed from mAllDeviceMap fails here
            // even when the ID map still knows the SN.
            for (DataDevice device : mAllDeviceMap.values()) {
                if (device.getSN().equals(devSN)){
                    dataDevice = device;
                    break;
                }
            }
            if (dataDevice==null||TextUtils.isEmpty(dataDevice.getSN())){
                LogUtils.e(TAG,"cannot find device in allDeviceMap by deviceId= "+deviceID);
                Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4063)));
                return INVALID_MESSAGE_ID;
            }else {

                //在Socket Map中获取deviceChannel
                for (DeviceChannel channel : mDeviceChannelMap.values()) {
                    // Channel chosen by SN. If none matches, dataTransForm stays null and the
                    // check below reports error 4056.
                    if (channel.getDevice().getSN().equals(dataDevice.getSN())) {
                        dataTransForm = channel;
                        break;
                    }
                }

            }
        }

        //deviceChannel仍为Null，则说明查询设备失败
        if (dataTransForm==null){
            LogUtils.e(TAG,"cannot find device in deviceChannelMap by deviceId= "+deviceID);
            Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4056)));
            return INVALID_MESSAGE_ID;
        }

        //判断设备是否在线
        if (!dataTransForm.getDevice().isOnline()){
            // An offline device is refused with error 4056 before any encryption or request.
            LogUtils.e(TAG,"send data failed by deviceId= "+deviceID+"   device is offline");
            Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4056)));
            return INVALID_MESSAGE_ID;
        }else{

            // Holds the message ID returned by sendByLan or sendByWan. The short is widened to the
            // int return value.
            short retMessageID = 0;

            LogUtils.d(TAG,"send data before encrypt = " + Util.bytesToHexString(data));
            //不同的传输方式对data加密后发送数据
            if(BuildConfig.isSupportLan && BuildConfig.isSupportWan){
                if(isViaWan){
                    if(dataTransForm.getDevice().isWanOnline()){
                        retMessageID = sendByWan(dataTransForm, data, messageID);
                    }else{
                        LogUtils.e(TAG,"send data failed by deviceId= "+deviceID+"   device is offline");
                        Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4056)));
                        return INVALID_MESSAGE_ID;
                    }
                }else{
                    if(dataTransForm.getDevice().isLanOnline()){
                        retMessageID = sendByLan(dataTransForm, data, messageID);
                    }else if(dataTransForm.getDevice().isWanOnline()){
                        retMessageID = sendByWan(dataTransForm, data, messageID);
                    }else{
                        LogUtils.e(TAG,"send data failed by deviceId= "+deviceID+"   device is offline");
                        Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4056)));
                        return INVALID_MESSAGE_ID;
                    }
                }
            }else if(BuildConfig.isSupportLan){
                // LAN-only builds: a WAN request, or a device whose LAN is offline, is refused
                // with error 4065.
                if(isViaWan){
                    LogUtils.e(TAG,"sdk is not support wan ");
                    Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4065)));
                    return INVALID_MESSAGE_ID;
                }else{
                    if(dataTransForm.getDevice().isLanOnline()){
                        retMessageID = sendByLan(dataTransForm, data, messageID);
                    }else{
                        LogUtils.e(TAG,"sdk is not support wan ");
                        Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4065)));
                        return INVALID_MESSAGE_ID;
                    }
                }
            }else if(BuildConfig.isSupportWan){
                // WAN-only builds: isViaWan is ignored and WAN online is required in both
                // branches.
                if(isViaWan){
                    if(dataTransForm.getDevice().isWanOnline()){
                        retMessageID = sendByWan(dataTransForm, data, messageID);
                    }else{
                        LogUtils.e(TAG,"send data failed by deviceId= "+deviceID+"   device is offline");
                        Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4056)));
                        return INVALID_MESSAGE_ID;
                    }
                }else{
                    if(dataTransForm.getDevice().isWanOnline()){
                        retMessageID = sendByWan(dataTransForm, data, messageID);
                    }else{
                        LogUtils.e(TAG,"send data failed by deviceId= "+deviceID+"   device is offline");
                        Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4056)));
                        return INVALID_MESSAGE_ID;
                    }
                }
            }else{
                // Neither transport is built in: every send fails with error 4066.
                LogUtils.e(TAG,"sdk is not support lan and wan ");
                Util.callOnFailureTransportData(mDataResponseListener,Util.getErrorMap(deviceID,messageID,new MSmartError(4066)));
                return INVALID_MESSAGE_ID;
            }

            return retMessageID;
        }
    }

    /**
     * 局域网发送数据
     * @param device
     * @param data
     * @param messageID
     * @return
     */
    private short sendByLan(DeviceChannel device, byte[] data,short messageID) {

        //encrypt data
        String realDeviceId = "";

        // Encrypts with the ID the device reported in a broadcast when one is known. Otherwise the
        // stored ID is used. For example, SN "A" stored as "999" but broadcasting "123" gets
        // encrypted with "123".
        if(mDevSnRealIDMap.containsKey(device.getDevice().getSN()))
            realDeviceId = mDevSnRealIDMap.get(device.getDevice().getSN());
        else
            realDeviceId = device.getDevice().getDecDeviceId();     //使用 device 里面的 DeviceID


        // Builds the LAN frame for the resolved ID with the fixed 0x20 argument, the caller's
        // messageID and the payload.
        byte[] encryptData = mSecurityUtils.getLanEncrypt(realDeviceId, (short)0x20, messageID, data);

        if(!device.getDevice().getDecDeviceId().equals(realDeviceId)){
            LogUtils.d(TAG,"send data by lan, deviceId = " + device.getDevice().getDecDeviceId() + ", devRealID = " + realDeviceId);
        }

        // When the caller passed 0, a fresh ID from SecurityUtils.getMessageId() is used for the
        // request and returned. The encryption call above already ran with the value the caller
        // passed.
        if(messageID==0)
            messageID = SecurityUtils.getMessageId();

        LogUtils.d(TAG,"send data by lan, encrypt data = " + encryptData + "messageID:"+messageID);

        //SendData by lan
        mInternalClient.execute(mContext,device.getLanRequest(new InternalAsyncHandle() {
            // LAN success only logs. LAN replies reach the caller through onReceive, which the
            // channel calls as its receiver.
            @Override
            public void onSuccess(Bundle data) {
                LogUtils.i(TAG,"receive lan success ");
            }
            @Override
            public void onFailure(Bundle data) {

                // The failure bundle carries the message and device IDs of the failed request. The
                // failure is sent to the proxy, not to mDataResponseListener.
                short messageID = data.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
                String deviceID = data.getString(Code.BUNDLE_KEY_DEVICE_ID);
                MSmartError error = (MSmartError) data.getSerializable(Code.BUNDLE_KEY_ERROR);
                callOnError(deviceID,messageID,error);

                LogUtils.e(TAG,"receive lan failed: "+error.toString());
            }
        }, LAN_TIMEOUT, messageID, encryptData, device.getDevice().getDecDeviceId()));

        // This is the ID the caller uses to match the later reply or error.
        return messageID;
    }


    /**
     * 广域网发送数据
     * @param device
     * @param data
     * @param messageID
     * @return
     */
    private short sendByWan(DeviceChannel device, byte[] data,short messageID) {


        //encrypt data
        String realDeviceId = "";
        // ID selection matches sendByLan: a broadcast-reported ID takes precedence over the stored
        // one.
        if(mDevSnRealIDMap.containsKey(device.getDevice().getSN()))
            realDeviceId = mDevSnRealIDMap.get(device.getDevice().getSN());
        else
            realDeviceId = device.getDevice().getDecDeviceId();


        // WAN payloads are encrypted into a String, unlike the byte array used for LAN.
        String encryptData = mSecurityUtils.getWanEncrypt(realDeviceId,messageID,data);
        if(!device.getDevice().getDecDeviceId().equals(realDeviceId))
            LogUtils.d(TAG,"send data by wan, deviceId = " + device.getDevice().getDecDeviceId() + ", devRealID = " + realDeviceId);

        // A zero messageID is replaced in the same way and at the same point as in sendByLan.
        if(messageID==0)
            messageID = SecurityUtils.getMessageId();

        LogUtils.d(TAG,"send data by wan, encrypt data = " + encryptData + "messageID:"+messageID);

        // SendData by wan
        mInternalClient.execute(mContext,device.getWanRequest(new InternalAsyncHandle() {
            @Override
            public void onSuccess(Bundle data) {
                LogUtils.i(TAG,"receive wan success : "+data.toString());
                // Unlike LAN, the WAN reply arrives in the success bundle and goes straight to the
                // proxy as a response.
                byte[] returnData = data.getByteArray(Code.BUNDLE_KEY_DATA);
                short messageID = data.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
                String deviceID = data.getString(Code.BUNDLE_KEY_DEVICE_ID);
                callOnResponse(deviceID,returnData,messageID);
            }
            @Override
            public void onFailure(Bundle data) {

                // The message and device IDs are taken from the failure bundle and sent to the
                // proxy as an error.
                short messageID = data.getShort(Code.BUNDLE_KEY_MESSAGE_ID);
                String deviceID = data.getString(Code.BUNDLE_KEY_DEVICE_ID);
                MSmartError error = (MSmartError) data.getSerializable(Code.BUNDLE_KEY_ERROR);
                callOnError(deviceID,messageID,error);
                LogUtils.e(TAG,"receive wan failed: "+error.toString());
            }
        }, encryptData, messageID));

        // Returned to sendDataMessage, which hands it back to the caller.
        return messageID;
    }


    /**
     * 接收数据
     * @param data
     * @return
     */
    @Override
    public int onReceive(byte[] data) {
        LogUtils.d(TAG,"CALL onReceive!!!");
        // Parses the raw frame from a channel. The device ID in it is hex and is converted to
        // decimal for comparison.
        DataMessageAppliances appDataEntity = Util.parse(data);
        String deviceId = Util.hexToDecString(appDataEntity.mDeviceID);

        //将设备真实deviceId替换为本地记录的deviceId
        for(String key : mDevSnRealIDMap.keySet()){
            // Maps an appliance's own ID back to the locally stored one. For example, if SN "A"
            // reported "123" and the stored device "A" has "999", the reply is relabelled "999".
            // An ID with no match passes through unchanged.
            if(mDevSnRealIDMap.get(key).equals(deviceId) && mAllDeviceMap.containsKey(key)){
                deviceId = mAllDeviceMap.get(key).getDecDeviceId();
                break;
            }
        }

        // The frame is rewritten with the local ID in hex and repacked, so the data handed on
        // matches the ID the caller sent to.
        appDataEntity.mDeviceID = Util.decToHexString(deviceId);
        BodyManager bodyManager = new BodyManager();
        byte[] _data = bodyManager.parcel(appDataEntity);
        // Delivered as a response with the frame's message ID narrowed to short. The return value
        // is always 0.
        callOnResponse(deviceId,_data,(short) appDataEntity.mMessageId);
        return 0;
    }

    /**
     * 设备返回数据回调
     * @param deviceID
     * @param data
     * @param messageID
     */
    private void callOnResponse(String deviceID, byte[] data, short messageID) {
        // Packs the reply under the same Code keys the WAN failure bundle uses, then hands it to
        // the proxy registered as the SDK's transport manager. A ClassCastException follows if the
        // SDK holds a different manager type.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Code.BUNDLE_KEY_DATA,data);
        map.put(Code.BUNDLE_KEY_MESSAGE_ID,messageID);
        map.put(Code.BUNDLE_KEY_DEVICE_ID,deviceID);
        ((MSmartTransportManagerProxy)MSmartSDK.getInstance().getTransportManager()).notifySendDataSuccess(map);
    }


    /**
     * 设备返回错误回调
     * @param deviceID
     * @param messageID
     * @param error
     */
    private void callOnError(String deviceID, short messageID, MSmartError error) {
        // The MSmartError is flattened to its code and message, so listeners receive plain values
        // under Code keys.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Code.BUNDLE_KEY_MESSAGE_ID,messageID);
        map.put(Code.BUNDLE_KEY_DEVICE_ID,deviceID);
        map.put(Code.BUNDLE_KEY_ERROR_CODE,error.getErrorCode());
        map.put(Code.BUNDLE_KEY_ERROR_MSG,error.getErrorMsg());
        ((MSmartTransportManagerProxy)MSmartSDK.getInstance().getTransportManager()).notifySendDataFail(map);
    }


    /**
     * 更新设备激活状态
     * @param deviceSN
     * @param isActivated
     */
    private void updateActivateStatus(String deviceSN, boolean isActivated) {
        // Finds the channel by scanning for its SN. It updates both the channel's device and the
        // database, and does nothing when no channel has that SN.
        for (DeviceChannel deviceChannel : mDeviceChannelMap.values()) {
            if (deviceChannel.getDevice().getSN().equals(deviceSN)) {
                deviceChannel.getDevice().setActivateStatus(isActivated);
                getDeviceDB().updateActivateStatus(deviceSN, isActivated);
                LogUtils.i(TAG,"update activated status : sn = "+deviceSN+" | isActivated = "+isActivated);
                break;
            }
        }
    }

    /**
     * 更新设备局域网在线状态
     * @param deviceSN
     * @param isLanOnline
     * @param isDeviceInSQL
     */
    private void updateLanOnlineStatus(String deviceSN, boolean isLanOnline,boolean isDeviceInSQL) {

        // Unknown serial numbers are ignored, so neither the database nor listeners are touched.
        if (mDeviceChannelMap.containsKey(deviceSN)){
            DeviceChannel deviceChannel = mDeviceChannelMap.get(deviceSN);
            // Overall online state is read before and after the LAN flag changes. Listeners are
            // told only when that overall state flips.
            boolean preOnlineStatus = deviceChannel.getDevice().isOnline();

            deviceChannel.getDevice().setLanOnlineStatus(isLanOnline);
            getDeviceDB().updateLanOnlineStatus(deviceSN,isLanOnline);
            LogUtils.i(TAG,"update lan online status  sn = "+deviceSN+" | isLanOnline = "+isLanOnline);

            boolean currentOnlineStatus = deviceChannel.getDevice().isOnline();

            if (preOnlineStatus!=currentOnlineStatus){
                LogUtils.i(TAG,"update lan online status and notify  isOnline = "+currentOnlineStatus);
                // Status 6000 is sent when the device became online and 6001 when it went offline,
                // along with the device's map. isDeviceInSQL becomes the map's added flag.
                notifyStatus(currentOnlineStatus? 6000: 6001,
                        Util.convertDataDeviceToMap(deviceChannel.getDevice(),isDeviceInSQL));
            }
        }
    }


    /**
     * 更新设备广域网在线状态
     * @param deviceSN
     * @param isWanOnline
     * @param isDeviceInSQL
     */
    private void updateWanOnlineStatus(String deviceSN, boolean isWanOnline,boolean isDeviceInSQL) {
        // Same flow as updateLanOnlineStatus for the WAN flag, with the device map built by this
        // class's convertDataDeviceToMap.
        if (mDeviceChannelMap.containsKey(deviceSN)){
            DeviceChannel deviceChannel = mDeviceChannelMap.get(deviceSN);
            boolean preOnlineStatus = deviceChannel.getDevice().isOnline();

            deviceChannel.getDevice().setWanOnlineStatus(isWanOnline);
            getDeviceDB().updateWanOnlineStatus(deviceSN,isWanOnline);
            LogUtils.i(TAG,"update wan online status  sn = "+deviceSN+" | isWanOnline = "+isWanOnline);

            boolean currentOnlineStatus = deviceChannel.getDevice().isOnline();
            // For example, if isOnline was true and is still true after the WAN flag drops,
            // nothing is sent.
            if (preOnlineStatus!=currentOnlineStatus){
                LogUtils.i(TAG,"update wan online status and notify  isOnline = "+currentOnlineStatus);
                notifyStatus(currentOnlineStatus? 6000: 6001,
                        convertDataDeviceToMap(deviceChannel.getDevice(),isDeviceInSQL));
            }
        }
    }


    /**
     * 更新设备deviceId
     * @param deviceSN
     * @param deviceId
     */
    private void updateDeviceId(String deviceSN, String deviceId) {
        // Only devices that have a channel get a new ID.
        if (mDeviceChannelMap.containsKey(deviceSN)){

            // Adds the new ID without removing the previous one, so sends using either ID still
            // resolve to this SN.
            mAllDeviceIdMap.put(deviceId, deviceSN);    //更新所有设备Map
            // Records the new ID as the appliance's reported ID, so later encryption and onReceive
            // use it.
            mDevSnRealIDMap.put(deviceSN, deviceId);    //更新deviceId Map

            DeviceChannel deviceChannel = mDeviceChannelMap.get(deviceSN);
            String preDeviceId = deviceChannel.getDevice().getDecDeviceId();

            // The previous ID was read before this line so that it can be sent to TransportUtil
            // and to listeners.
            deviceChannel.getDevice().setDeviceId(deviceId);
            getDeviceDB().updateDeviceId(deviceSN, deviceId);

            if (mAllDeviceMap.containsKey(deviceSN)){
                DataDevice dataDevice = mAllDeviceMap.get(deviceSN);
                dataDevice.setDeviceId(deviceId);
            }

            // TransportUtil receives the new ID first and the previous ID second.
            TransportUtil.updateMapDeviceId(deviceId, preDeviceId);

            // Status 6006 carries the old and new IDs under "preDeviceId" and "curDeviceId".
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("preDeviceId",preDeviceId);
            map.put("curDeviceId",deviceId);

            notifyStatus(6006,map);
            LogUtils.i(TAG,"update deviceId sn="+deviceSN+" from deviceId = "+preDeviceId+" | to deviceId ="+deviceChannel.getDevice().getDecDeviceId());
        }
    }


    /**
     * 更新设备deviceId
     * @param deviceSN
     * @param deviceId
     */
    public void updateTransportDeviceId(String deviceSN, String deviceId) {
        // Called for UpdateLocalDeviceIDEvent. It changes the stored ID on the channel, the
        // database and the device map. Unlike updateDeviceId, it leaves the ID maps alone, does
        // not call TransportUtil and notifies no one.
        if (mDeviceChannelMap.containsKey(deviceSN)) {

            DeviceChannel deviceChannel = mDeviceChannelMap.get(deviceSN);
            deviceChannel.getDevice().getDecDeviceId();

            deviceChannel.getDevice().setDeviceId(deviceId);
            getDeviceDB().updateDeviceId(deviceSN, deviceId);

            if (mAllDeviceMap.containsKey(deviceSN)) {
                DataDevice dataDevice = mAllDeviceMap.get(deviceSN);
                dataDevice.setDeviceId(deviceId);
            }
        }
    }


    /**
     * 调用MSmartTransportManagerProxy类的notifyStatus()方法
     * @param statusCode
     * @param map
     */
    private void notifyStatus(int statusCode, Map<String, Object> map) {
        ((MSmartTransportManagerProxy)MSmartSDK.getInstance().getTransportManager()).notifyStatus(statusCode,
                map);
    }


    /**
     * 处理wifi连接改变事件
     * @param event
     */
    public void onEventMainThread(WifiConnectivityChangeEvent event){

        // Fires on every connectivity event. Only an actual change between connected and
        // disconnected leads to any action.
        LogUtils.d(TAG,"WifiConnectivityChangeEvent  isConnected: "+event.isConnected());
        if (mWifiConnected!=event.isConnected()){
            mWifiConnected = event.isConnected();
            // On reconnect, UDP discovery restarts and all channels are rebuilt from the database.
            if (event.isConnected()){
                registerBroadcastListener();
                dataInitialization();
            }else{
                // On disconnect, discovery stops and only the LAN side of each channel is
                // released. WAN channels and the maps stay in place.
                unregisterBroadcastListener();
                releaseLanChannel();
            }
        }
    }

    /**
     * 处理局域网设备下线事件
     * @param event
     */
    public void onEventMainThread(MakeLanDeviceOfflineEvent event){

        // Devices that have no channel are ignored.
        LogUtils.d(TAG,"receive MakeLanDeviceOfflineEvent : "+event.toString());
        DataDevice dataDevice = event.getDevice();
        if (mDeviceChannelMap.containsKey(dataDevice.getSN())){
            DeviceChannel deviceChannel = mDeviceChannelMap.get(dataDevice.getSN());
            // A device not saved in the database is marked LAN-offline and its whole channel is
            // released.
            if (!event.isDeviceInSQL()){
                LogUtils.v(TAG,"MakeLanDeviceOfflineEvent remove device : size = "+mDeviceChannelMap.size());
                updateLanOnlineStatus(dataDevice.getSN(),false,false);
                deviceChannel.release();

                //当局域网和远程都不可用，移除设备
                if(!dataDevice.isWanOnline()){
                    // The device is dropped from the channel and device maps only when WAN is also
                    // offline. Otherwise the released channel stays in the map.
                    mDeviceChannelMap.remove(dataDevice.getSN());
                    mAllDeviceMap.remove(dataDevice.getSN());
                }
            }else{
                // A saved device keeps its channel and only releases the LAN connection. No online
                // status is changed in this branch.
                deviceChannel.releaseLanChannel();
            }
        }
    }

    /**
     * 处理局域网设备上线事件
     * @param event
     */
    public void onEventMainThread(MakeLanDeviceOnlineEvent event){

        LogUtils.d(TAG,"receive MakeLanDeviceOnlineEvent : "+event.toString());

        // The event's device carries the address used to point the channel at the new IP and port.
        DataDevice dataDevice = event.getDevice();

        String ip = dataDevice.getIP();
        int port = dataDevice.getPort();


        // A device first seen on the LAN gets a channel and map entries. Existing entries are kept
        // rather than replaced.
        if (!mDeviceChannelMap.containsKey(dataDevice.getSN())){
            mDeviceChannelMap.put(dataDevice.getSN(),new DeviceChannel(mContext,dataDevice,this,this));
        }

        if (!mAllDeviceMap.containsKey(dataDevice.getSN())){
            mAllDeviceMap.put(dataDevice.getSN(),event.getDevice());
        }

        if (!mAllDeviceIdMap.containsKey(dataDevice.getDecDeviceId()))
            mAllDeviceIdMap.put(dataDevice.getDecDeviceId(), dataDevice.getSN());

        // If a channel already existed, it is this one, holding its own device object rather than
        // the event's.
        DeviceChannel deviceChannel = mDeviceChannelMap.get(dataDevice.getSN());
        if (deviceChannel!=null){
            // Retargets the channel to the announced address before any ID change or message
            // clean-up.
            deviceChannel.updateChannel(ip,port);
            //当局域网设备未上线前，用户返回的deviceId是临时生成的，不同于设备本身
            //当局域网设备上线后，需要更新deviceId为设备本身的deviceId
            if(deviceChannel.getDevice().isTemporaryDeviceId() && !dataDevice.isTemporaryDeviceId()){
                updateDeviceId(dataDevice.getSN(),dataDevice.getDecDeviceId());
            }
            // Clears the channel's message ID map once the device is reachable again.
            if(deviceChannel.getMessageIdMap() != null)
                deviceChannel.getMessageIdMap().clear();
        }
    }

    /**
     * 更新本地的家庭成员设备ID
     * @param event -- 包含deviceID和SN
     */
    public void onEventMainThread(UpdateLocalDeviceIDEvent event){
        // Copies the ID from the event's device onto the channel and into the database without any
        // notification.
        DataDevice device = event.getDevice();
        // update deviceID in transport layer.
        updateTransportDeviceId(device.getSN(), device.getDecDeviceId());
    }
    /**
     * 处理广域网设备下线事件
     * @param event
     */
    public void onEventMainThread(MakeWanDeviceOfflineEvent event){

        // Only devices that have a channel are handled.
        LogUtils.d(TAG,"receive MakeWanDeviceOfflineEvent : "+event.toString());
        DataDevice dataDevice = event.getDevice();
        if (mDeviceChannelMap.containsKey(dataDevice.getSN())){
            DeviceChannel deviceChannel = mDeviceChannelMap.get(dataDevice.getSN());
            // A device not saved in the database is marked WAN-offline and then removed outright,
            // whatever its LAN state.
            if (!event.isDeviceInSQL()) {
                LogUtils.v(TAG, "MakeWanDeviceOfflineEvent remove device : size = " + mDeviceChannelMap.size());
                updateWanOnlineStatus(dataDevice.getSN(), false, false);
                deviceChannel.release();
                mDeviceChannelMap.remove(dataDevice.getSN());
                mAllDeviceMap.remove(dataDevice.getSN());
            }else{
                // A saved device keeps its channel. Its WAN connection is released and it is
                // marked offline, and listeners learn of the change if its overall state flipped.
                deviceChannel.releaseWanChannel();
                updateWanOnlineStatus(dataDevice.getSN(), false, true);
            }
        }
    }

    /**
     * 处理广域网设备上线事件
     * @param event
     */
    public void onEventMainThread(MakeWanDeviceOnlineEvent event){

        LogUtils.d(TAG,"receive MakeWanDeviceOnlineEvent : "+event.toString());

        // Activation is updated before the online flag, so any 6000 notification includes the
        // current activation state.
        DataDevice device = event.getDevice();
        updateActivateStatus(device.getSN(),device.isActivated());
        // The device is treated as saved in the database. An SN with no channel is silently
        // ignored by both updates.
        updateWanOnlineStatus(device.getSN(),true,true);

        // As with LAN online, pending message IDs are cleared once WAN is back.
        DeviceChannel deviceChannel = mDeviceChannelMap.get(device.getSN());
        if (deviceChannel!=null&&deviceChannel.getMessageIdMap()!=null){
            deviceChannel.getMessageIdMap().clear();
        }

    }

    /**
     * 接收设备上报数据
     * @param event
     */
    public void onEventMainThread(PushApplianceStatusReportEvent event){

        LogUtils.d(TAG,"receive PushApplianceStatusReportEvent : "+event.toString());

        // The push response holds the appliance ID under "applianceId" and a hex payload under
        // "msg".
        Map<String, Object> dataPush = event.getDataPush().getResponse();
        String deviceId = (String) dataPush.get("applianceId");
        String message = (String) dataPush.get("msg");

        // The first channel whose device has this decimal ID gets the payload. A push for an
        // unknown ID is dropped.
        for (DeviceChannel deviceChannel : mDeviceChannelMap.values()) {
            if (deviceId.equals(deviceChannel.getDevice().getDecDeviceId())){
                // The hex string is decoded to bytes and passed to the channel's own onReceive.
                byte[] data = Util.hexPushStringToBytes(message);
                deviceChannel.onReceive(data);
                break;
            }
        }
    }

    /**
     * Releases and forgets the channel for a device the app removed.
     * RemoveDeviceChannelSuccessEvent is posted only when a channel existed, so a device with no
     * channel gets no reply event.
     */
    public void onEventMainThread(RemoveDeviceChannelEvent event){
        LogUtils.d(TAG,"receive RemoveDeviceChannelEvent : "+event.toString());
        DataDevice device = event.getDataDevice();
        if (mDeviceChannelMap.containsKey(device.getSN())){
            LogUtils.d(TAG, "receive RemoveDeviceChannelEvent success: " + event.getDataDevice().getName());
            DeviceChannel deviceChannel = mDeviceChannelMap.get(device.getSN());
            deviceChannel.release();
            mDeviceChannelMap.remove(device.getSN());
            mAllDeviceMap.remove(device.getSN());

            // Posted after the channel is gone from both maps, so handlers of this event no longer
            // see it here.
            EventBus.getDefault().post(new RemoveDeviceChannelSuccessEvent(device));
        }

    }

    /**
     * Drops a device that must be activated again. Both LAN and WAN are marked offline as not
     * saved, then the channel is released and removed. The device's ID stays in mAllDeviceIdMap.
     */
    public void onEventMainThread(MakeApplianceReactivateEvent event){

        LogUtils.d(TAG,"receive MakeApplianceReactivateEvent : "+event.toString());
        DataDevice dataDevice = event.getDevice();

        if (mDeviceChannelMap.containsKey(dataDevice.getSN())){
            DeviceChannel deviceChannel = mDeviceChannelMap.get(dataDevice.getSN());

            LogUtils.v(TAG,"receive MakeApplianceReactivateEvent remove device : size = "+mDeviceChannelMap.size());
            // LAN is cleared first, so at most one of the two calls sees the overall online state
            // flip and sends 6001.
            updateLanOnlineStatus(dataDevice.getSN(),false,false);
            updateWanOnlineStatus(dataDevice.getSN(),false,false);
            deviceChannel.release();
            mDeviceChannelMap.remove(dataDevice.getSN());
            mAllDeviceMap.remove(dataDevice.getSN());
        }
    }

    /**
     * Closes only LAN connections and keeps every channel in the map. It is safe to call before
     * the map exists.
     */
    private void releaseLanChannel(){

        if (mDeviceChannelMap!=null){
            for (DeviceChannel deviceChannel : mDeviceChannelMap.values()) {
                deviceChannel.releaseLanChannel();
            }
        }
    }

    /**
     * 注册UDP广播监听
     */
    private void registerBroadcastListener() {
        // Starts UDP discovery, whose results update addresses and reported device IDs.
        LogUtils.d(TAG,"start register Broadcast");
        // Unregisters any earlier callback first, so repeated registration leaves a single active
        // listener.
        unregisterBroadcastListener();
        mBroadManagerCallback = new RequestCallback<Bundle>(){

            @Override
            public void onComplete(Bundle resultBundle) {
                // Each broadcast round delivers a list of discovered devices under "result_list".
                ArrayList<DataDevice> list = (ArrayList<DataDevice>) resultBundle.getSerializable("result_list");
                LogUtils.i(TAG," get udp Broadcast : "+list);
                LogUtils.v(TAG,"start compare list : "+mDeviceChannelMap.size());
                for (DataDevice entityDataDevice : list) {

                    // Entries without a serial number are skipped, because every map here is keyed
                    // or valued by SN.
                    if (!TextUtils.isEmpty(entityDataDevice.getSN())){

                        //存放 real deviceId HashMap
                        synchronized (mDevSnRealIDMap){
                            // Reported-ID writes happen under the map's own lock. A changed ID
                            // replaces the old one, so the latest broadcast decides the ID used
                            // for encryption.
                            if(!mDevSnRealIDMap.containsKey(entityDataDevice.getSN())){
                                LogUtils.i(TAG ,"mDevSnRealIDMap.put, key = " + entityDataDevice.getSN() +
                                        ", value = " + entityDataDevice.getDecDeviceId());
                                mDevSnRealIDMap.put(entityDataDevice.getSN(), entityDataDevice.getDecDeviceId());
                            }else{
                                String preDeviceId = mDevSnRealIDMap.get(entityDataDevice.getSN());
                                if(!preDeviceId.equals(entityDataDevice.getDecDeviceId())){
                                    LogUtils.d(TAG ,"update real deviceId");
                                    mDevSnRealIDMap.remove(entityDataDevice.getSN());
                                    mDevSnRealIDMap.put(entityDataDevice.getSN(), entityDataDevice.getDecDeviceId());
                                }
                            }
                        }

                        //存放 Device Id HashMap
                        if(!mAllDeviceIdMap.containsKey(entityDataDevice.getDecDeviceId()))
                            mAllDeviceIdMap.put(entityDataDevice.getDecDeviceId(), entityDataDevice.getSN());

                        // update device channels
                        DeviceChannel deviceChannel = mDeviceChannelMap.get(entityDataDevice.getSN());
                        // Devices discovered but without a channel only update the ID maps. They
                        // get no channel until a MakeLanDeviceOnlineEvent or a rebuild.
                        if (deviceChannel!=null){
                            deviceChannel.updateChannel(entityDataDevice.getIP(),entityDataDevice.getPort());

                            //当局域网设备未上线前，用户返回的deviceId是临时生成的，不同于设备本身
                            //当局域网设备上线后，需要更新deviceId为设备本身的deviceId
                            if(!deviceChannel.getDevice().getDecDeviceId().equals(entityDataDevice.getDecDeviceId())){
                                // Only a temporary stored ID is replaced by a non-temporary
                                // broadcast one. In other mismatches the stored ID stays, while
                                // the reported-ID map above already holds the broadcast value.
                                if(deviceChannel.getDevice().isTemporaryDeviceId() && !entityDataDevice.isTemporaryDeviceId()){
                                    updateDeviceId(entityDataDevice.getSN(),entityDataDevice.getDecDeviceId());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(MSmartError error) {
                LogUtils.e(" get udp Broadcast  failed : "+error.toString());
            }
        };

        // Registers with BroadcastManager, passing Integer.MAX_VALUE as the period and null as the
        // last argument.
        BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, mBroadManagerCallback, null);
    }

    /**
     * Builds the status map sent with 6000 and 6001 notifications. isAdded records whether the
     * device is treated as saved.
     */
    private Map<String, Object> convertDataDeviceToMap(DataDevice device,boolean isAdded) {
        // A null device gives an empty map rather than an exception.
        if (device==null){
            return new HashMap<String, Object>();
        }else{

            ConvertDataDeviceToMap convertDataDeviceToMap = new ConvertDataDeviceToMap()
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, device.getName())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, device.getDecDeviceId())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE, Util.convertDeviceTypeToString(device.getType()))
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_SUB_TYPE, device.getSubType())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, device.getSSID())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ADDED,isAdded)
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ACTIVATED,device.isActivated())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ONLINE,device.isOnline())
                    .put(ConvertDataDeviceToMap.DataDeviceFiled.SN,device.getSN());

            // The push message key is added only when the text is non-empty.
            if (!TextUtils.isEmpty(device.getPushMessage())){
                convertDataDeviceToMap.put(ConvertDataDeviceToMap.DataDeviceFiled.PUSH_MESSAGE,device.getPushMessage());
            }
            return convertDataDeviceToMap.build();
        }

    }



    /**
     * 解除UDP广播监听
     */
    private void unregisterBroadcastListener(){
        LogUtils.d(TAG,"unregister Broadcast");
        // Uses the callback from the last registration. The call is made even when no callback has
        // been registered yet.
        BroadcastManager.getInstance().unregisterListener(mBroadManagerCallback);

    }

    /**
     * Reads the current family ID from shared preferences, defaulting to
     * DataFamily.INVALID_FAMILY_ID, and casts the stored value to Long.
     */
    private Long getFamilyId(){
        return (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID);
    }

    /**
     * Reads the signed-in user ID the same way, defaulting to DataUser.INVALID_USER_ID. It selects
     * which devices the database returns.
     */
    private Long getUserId(){
        return (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(),Const.SP_KEY_USER_ID, DataUser.INVALID_USER_ID);
    }

    /**
     * All devices saved for the current user.
     */
    private List<DataDevice> queryAllDevices(){
        return DBManager.getInstance().getDeviceDB().queryAllDevicesByUserId(getUserId());
    }

    /**
     * All devices saved for the current family.
     */
    private List<DataDevice> queryCurrentFamilyDevices(){
        return DBManager.getInstance().getDeviceDB().queryAllDevicesByFamilyId(getFamilyId());
    }

    private EventBus getEventBus(){
        return EventBus.getDefault();
    }

    /**
     * Called by a channel when its TCP connection opens. It marks the device LAN-online as saved,
     * which can send 6000. It is synchronized so that connect and disconnect callbacks do not
     * interleave.
     */
    @Override
    public synchronized void onConnected(String deviceSN,String ip, int port) {
        LogUtils.i(TAG,"tcp connect : sn = "+deviceSN+" | ip = "+ip+" | port = "+port);
        updateLanOnlineStatus(deviceSN,true,true);

    }

    /**
     * Called when a channel's TCP connection closes. It marks the device LAN-offline, which can
     * send 6001.
     */
    @Override
    public synchronized void onDisconnected(String deviceSN,String ip, int port) {
        LogUtils.i(TAG,"tcp disconnect : sn = "+deviceSN+" | ip = "+ip+" | port = "+port);
        updateLanOnlineStatus(deviceSN,false,true);
    }

    /**
     * Fetched on each call rather than cached.
     */
    private IDeviceDB getDeviceDB(){
        return DBManager.getInstance().getDeviceDB();
    }

    @Override
    public void release() {

        // Order matters. Requests are cancelled and LAN channels released first, and devices are
        // marked offline while the channel map can still resolve them (which may notify
        // listeners). Only then are the WAN channels released and the maps cleared.
        if (mInternalClient!=null)
            mInternalClient.cancelAllRequests();

        releaseLanChannel();

        if (mDeviceChannelMap!=null){
            for (DeviceChannel deviceChannel : mDeviceChannelMap.values()) {
                updateLanOnlineStatus(deviceChannel.getDevice().getSN(),false,true);
                updateWanOnlineStatus(deviceChannel.getDevice().getSN(),false,true);
                deviceChannel.releaseWanChannel();
            }
            // The channel map is emptied after the loop, so offline notifications were sent with
            // every channel still resolvable.
            mDeviceChannelMap.clear();
        }

        if (mAllDeviceMap!=null)
            mAllDeviceMap.clear();

        if(mAllDeviceIdMap != null)
            mAllDeviceIdMap.clear();

        if(mDevSnRealIDMap != null)
            mDevSnRealIDMap.clear();


        // Stops UDP discovery, so no further broadcast results update the now-empty maps.
        unregisterBroadcastListener();

        // Checked first so that calling release() twice does not try to unregister an object that
        // is not registered.
        if (getEventBus().isRegistered(this))
            getEventBus().unregister(this);

        // With the context cleared and the event bus unregistered, only initialize() brings the
        // manager back to a working state.
        mContext = null;

        LogUtils.i(TAG,"release success");
    }


    /**
     * 更新设备数据
     * 用于更新设备是否激活以及设备是否在线状态
     */
    private class UpdateDeviceInfoTask extends InternalRequest{

        /**
         * Decimal IDs of the activated devices sent to the server in one batch request.
         */
        private List<String> mDeviceIdList;


        /**
         * The handle receives exactly one of callOnSuccess or callOnFailed from runRequest.
         */
        public UpdateDeviceInfoTask(List<String> deviceIdList, InternalHandleInterface handle) {
            super(handle);
            mDeviceIdList = deviceIdList;
        }


        /**
         * Runs on the InternalClient. It posts synchronously, so the response handler has run by
         * the time the request returns.
         */
        @Override
        protected void runRequest() throws Throwable {

            try {

                // The batch-info endpoint is posted with a body that DeviceRequest builds from the
                // ID list.
                String url = Urls.command_appliance_batch_info_bind_get;
                SyncClient.post(url,
                        new DeviceRequest().appliancesBatchInfoGet(mDeviceIdList),
                        new BaseJsonHttpResponseHandler<ApplianceBatchInfoGetResult>(

                                new TypeToken<BaseResult<ApplianceBatchInfoGetResult>>() {
                                }.getType()) {


                            @Override
                            public void onSuccess(String response, BaseResult<ApplianceBatchInfoGetResult> resultObject) {
                                // Only the result's list is passed on, under "resultList", which
                                // is the key the handle in dataInitialization reads.
                                List<ApplianceInfoGetResult> infoList = resultObject.getResult().getList();

                                Bundle bundle = new Bundle();
                                // The cast to Serializable lets the list go into a Bundle. The
                                // list's runtime type must be serializable.
                                bundle.putSerializable("resultList", (Serializable) infoList);
                                UpdateDeviceInfoTask.this.callOnSuccess(bundle);
                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(Code.BUNDLE_KEY_ERROR, error);
                                UpdateDeviceInfoTask.this.callOnFailed(bundle);
                            }
                        }
                );
            } catch (MSmartError error) {
                // An MSmartError thrown while building or posting the request takes the same
                // failure path as an HTTP failure.
                Bundle bundle = new Bundle();
                bundle.putSerializable(Code.BUNDLE_KEY_ERROR, error);
                callOnFailed(bundle);
            }
        }
    }
}
