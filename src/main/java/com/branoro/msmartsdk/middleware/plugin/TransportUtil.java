/*
 * Keeps two static registries of plugin fragments keyed by device id, one for card views and one
 * for control views, and routes data to them. Fragments are added with insertMap and looked up by
 * the static helpers, which forward refresh, current-device and plugin-view calls. A single
 * instance holds the transport manager, and initTransportManager must run before
 * switchTransparent, which otherwise sends nothing. Responses reaching the registered listener,
 * and push messages passed to handlePro2BasePush, go to the fragments stored under the reported
 * device id.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import java.util.HashMap;
import java.util.Map;

public class TransportUtil {
    private static final String TAG = "TransportUtil";

    /**
     * Shared instance returned by getTransportUtil; the fragment maps are static and do not depend
     * on it.
     */
    private static TransportUtil mTransportUtil = null;
    /**
     * May be null until first use, so read it through getDeviceCardMap, which creates it lazily.
     * Values are typed Object, but every lookup in this class casts them to MyCardFragment, so any
     * other stored value fails with ClassCastException when read.
     */
    public static Map<String, Object> mDeviceCardMap = null;
    public static Map<String, Object> mDeviceControlMap = null;
    private static String mdeviceId = "";
    
    
    /**
     * Creates the shared instance at most once per check, locking on the passed context, so
     * context must be non-null when the instance does not exist yet.
     */
    public static TransportUtil getTransportUtil(Context context) {

        if (mTransportUtil == null) {
            synchronized (context) {
                if (mTransportUtil == null)
                    mTransportUtil = new TransportUtil();
            }
        }
        return mTransportUtil;
    }
    /**
     * Creates the card map as a plain HashMap on first call; getDeviceControlMap does the same for
     * the control map.
     */
    public static Map<String, Object> getDeviceCardMap() {
        if (mDeviceCardMap == null) {
            mDeviceCardMap = new HashMap<String, Object>();
        }
        return mDeviceCardMap;
    }
    public static Map<String, Object> getDeviceControlMap(){
        if (mDeviceControlMap == null) {
            mDeviceControlMap = new HashMap<String, Object>();
        }
        return mDeviceControlMap;
    }
    /**
     * Stores fragment under deviceID in the card map when isCard is true, otherwise in the control
     * map; a second insert for the same id replaces the earlier fragment.
     */
    public static void insertMap(String deviceID, Fragment fragment,boolean isCard) {
        if (isCard) {
            getDeviceCardMap().put(deviceID, fragment);
        }else {
            getDeviceControlMap().put(deviceID, fragment);
        }
    }
    /**
     * Removes only from the map chosen by isCard, while removeFragment drops the id from both
     * maps.
     */
    public static void removeMap(String deviceID,boolean isCard){
        if (isCard) {
            getDeviceCardMap().remove(deviceID);

        }else{
            getDeviceControlMap().remove(deviceID);

        }
    }
    public static void clearMap(){
        getDeviceCardMap().clear();
        getDeviceControlMap().clear();
    }
    
    /**
     * In each map, moves the fragment stored under oldDeviceId to newDeviceId after telling it the
     * new id, and leaves a map without that entry unchanged. Example: card map {A: f} with
     * update(B, A) calls f.updateDeviceId(B) and leaves {B: f}; an existing fragment under B would
     * be overwritten.
     */
    public static void updateMapDeviceId(String newDeviceId, String oldDeviceId){
        Map<String, Object> deviceCardMap= getDeviceCardMap();
        Map<String, Object> deviceControlMap=getDeviceControlMap();
        MyCardFragment cardFragemt = (MyCardFragment) deviceCardMap.get(oldDeviceId);
        MyCardFragment controlFragemt = (MyCardFragment) deviceControlMap.get(oldDeviceId);
        if (cardFragemt != null) {
            cardFragemt.updateDeviceId(newDeviceId);
            deviceCardMap.remove(oldDeviceId);
            deviceCardMap.put(newDeviceId,cardFragemt);
        }
        if (controlFragemt != null) {
            controlFragemt.updateDeviceId(newDeviceId);
            deviceControlMap.remove(oldDeviceId);
            deviceControlMap.put(newDeviceId,controlFragemt);
        }
    }
    /**
     * Only the card fragment is refreshed, and control fragments under the same id are not
     * touched.
     */
    public static void onRefreshFragment(String deviceId){
        Map<String, Object> deviceCardMap= getDeviceCardMap();
        MyCardFragment cardFragemt = (MyCardFragment) deviceCardMap.get(deviceId);
        if(cardFragemt !=null){
            cardFragemt.onRefresh();
        }
    }
    /**
     * Forwards only to the fragment in the control map, and does nothing when none is registered.
     */
    public static void onSendDataPluginVie(String deviceId,String action, String data) {
        Map<String, Object> deviceControlMap = getDeviceControlMap();
        MyCardFragment cardFragemt = (MyCardFragment) deviceControlMap.get(deviceId);
        if (cardFragemt != null) {
            cardFragemt.onSendDataPluginVie(deviceId,action, data);
        }
    }
    /**
     * Tells both fragments stored under deviceId that it is their current device, skipping any map
     * without an entry.
     */
    public static void openDeviceId(String deviceId){
        Map<String, Object> deviceCardMap= getDeviceCardMap();
        Map<String, Object> deviceControlMap= getDeviceControlMap();
        MyCardFragment cardFragemt = (MyCardFragment) deviceCardMap.get(deviceId);
        MyCardFragment controlFragemt = (MyCardFragment) deviceControlMap.get(deviceId);
        if(cardFragemt !=null) {
            cardFragemt.setmCurDviceId(deviceId);
        }
        if(controlFragemt !=null) {
            controlFragemt.setmCurDviceId(deviceId);
        }
    }
    public static void removeFragment(String deviceId){
        Map<String, Object> deviceCardMap= getDeviceCardMap();
        Map<String, Object> deviceControlMap= getDeviceControlMap();
        deviceCardMap.remove(deviceId);
        deviceControlMap.remove(deviceId);
    }

    /**
     * Unlike onRefreshFragment, this sends a TO_REFRESH callData with command id 0 to the card
     * fragment instead of calling onRefresh.
     */
    public static void refreshFragment(String deviceId){
        Map<String, Object> deviceCardMap= getDeviceCardMap();
        MyCardFragment cardFragemt = (MyCardFragment) deviceCardMap.get(deviceId);
        if(cardFragemt !=null){
            cardFragemt.callData(MyCardFragment.TO_REFRESH,"refresh",0);
        }
    }

    /**
     * Set by initTransportManager, and stays null before that call or if the SDK returns no
     * transport manager.
     */
    MSmartTransportManager transportManager;

    /**
     * 发送透传命令
     *
     * @param deviceId  设备唯一标识
     * @param commandId 功能命令ID
     * @param message   所要发送的透传指令
     */
    public void switchTransparent(String deviceId, short commandId, byte[] message) {
        // Nothing is sent while transportManager is null, so a call made before
        // initTransportManager is dropped without notice.
        Log.d(TAG,"switchTransparent(),deviceId------------------------:"+deviceId+" commandId "+commandId);

        if (transportManager != null) {
            transportManager.sendDataMessage(deviceId, commandId, message, false);
        }
    }

    /**
     * 初始化透传管理器
     */
    public void initTransportManager(Context context, final MSmartJumpOtherPluginListener listener) {
        // Context is not used here; only the SDK transport manager and the listener matter.
        transportManager = MSmartSDK.getInstance().getTransportManager();
        if (transportManager != null) {
            transportManager.registerDataResponseListener(new MSmartTransportDataListener() {
                @Override
                public void onSuccess(final Map<String, Object> result) {
                    if (result != null) {
                        // Device id, payload and command id come from fixed keys in result; a
                        // missing command id fails the cast to short.
                        String devId = (String) result.get(Code.BUNDLE_KEY_DEVICE_ID);
                        byte[] data = (byte[]) result.get(Code.BUNDLE_KEY_DATA);
                        short commandId = (short) result.get(Code.BUNDLE_KEY_MESSAGE_ID);
                        LogUtils.d(TAG, "---------------------Transport onSuccess(). devId:" + devId + ",data:"
                                + Util.bytesToDecString(data) + ",commandId:" + commandId);
                        MyCardFragment cardFragemt = (MyCardFragment) getDeviceCardMap().get(devId);
                        MyCardFragment controlFragemt = (MyCardFragment) getDeviceControlMap().get(devId);
                        if (data != null) {
                            // Only payloads whose first byte is 0xAA are dispatched, and others
                            // are only logged.
                            if (data[0] == (byte) 0xAA) {
                                if (cardFragemt != null) {
                                    // A visible fragment whose checkCommandIds accepts commandId
                                    // gets CALL_BACK_FUNCTION. Otherwise a visible fragment gets
                                    // CALL_RECEIVE when byte 9 is neither 0x02 nor 0x03, which
                                    // needs a payload of at least ten bytes. A hidden fragment
                                    // gets neither.
                                    if (cardFragemt.checkCommandIds(commandId) && cardFragemt.isVisible()) {
                                        LogUtils.d(TAG, "----------CALL_BACK_FUNCTION------------ "
                                                + Util.bytesToDecString(data, true));
                                        cardFragemt.callData(MyCardFragment.CALL_BACK_FUNCTION, Util.bytesToDecString(data, true), commandId);
                                    } else if (cardFragemt.isVisible() && data[9] != 0x03
                                            && data[9] != 0x02) {
                                        LogUtils.d(TAG, "----------CALL_RECEIVE------------ "
                                                + Util.bytesToDecString(data, true));
                                        cardFragemt.callData(MyCardFragment.CALL_RECEIVE, Util.bytesToDecString(data, true), commandId);
                                    }
                                    // Runs after either branch, and also for hidden fragments;
                                    // commandId + "" passes the command id as a decimal string.
                                    cardFragemt.removeCommandIds(commandId + "");
                                }
                                // Same rules as the card fragment, applied independently, so one
                                // response can reach both fragments.
                                if (controlFragemt != null) {
                                    if (controlFragemt.checkCommandIds(commandId) && controlFragemt.isVisible()) {
                                        LogUtils.d(TAG, "----------CALL_BACK_FUNCTION------------ "
                                                + Util.bytesToDecString(data, true));
                                        controlFragemt.callData(MyCardFragment.CALL_BACK_FUNCTION, Util.bytesToDecString(data, true), commandId);
                                    } else if (controlFragemt.isVisible() && data[9] != 0x03
                                            && data[9] != 0x02) {
                                        LogUtils.d(TAG, "fragment " + cardFragemt + "----------CALL_RECEIVE------------ "
                                                + Util.bytesToDecString(data, true));
                                        controlFragemt.callData(MyCardFragment.CALL_RECEIVE, Util.bytesToDecString(data, true), commandId);
                                    }
                                    controlFragemt.removeCommandIds(commandId + "");
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Map<String, Object> result) {
                    if (result != null) {
                        String devId = (String) result.get(Code.BUNDLE_KEY_DEVICE_ID);
                        // Only the card fragment is looked up on failure, and control fragments
                        // receive nothing.
                        MyCardFragment cardFragemt = (MyCardFragment) getDeviceCardMap().get(devId);
                        // A missing errorCode entry fails the cast to int.
                        int errorCode = (int) result.get("errorCode");
                        String errorMsg = (String) result.get("errorMsg");
                        short commandId = (short) result.get(Code.BUNDLE_KEY_MESSAGE_ID);
                        LogUtils.d(TAG, "------Transport onError(),errorCode:" + errorCode + "devId " + devId+",commandId:"+commandId);
                        if (cardFragemt != null) {
                            LogUtils.d(TAG, "Transport onError(),errorCode:" + errorCode + ",msg:"
                                    + errorMsg);
                            // Because && binds tighter than ||, this runs when a listener exists
                            // and the card accepts commandId, or whenever errorCode is 0x0FC0,
                            // 0x100A or 0x03F1, with or without a listener. The outer check still
                            // requires a registered card fragment.
                            if (listener != null && cardFragemt.checkCommandIds(commandId) || errorCode == 0x0FC0 || errorCode==0x100A || errorCode==0x03F1){
                                LogUtils.d(TAG, "JumpOtherPlugin:" + errorCode + ",msg:" + errorMsg);
                                // These three codes are logged as a send timeout, and the card
                                // then receives CALL_RECEIVE with an empty string.
                                if (errorCode == 0x0FC0 || errorCode==0x100A || errorCode==0x03F1) {
                                    LogUtils.e(TAG, "send data timeout!");
                                    LogUtils.d(TAG, "----------CALL_RECEIVE------------: null ");
                                    cardFragemt.callData(MyCardFragment.CALL_RECEIVE, "", commandId);
                                }
                                LogUtils.d(TAG, "JumpOtherPlugin:" + errorCode + ",msg:" + errorMsg);
                                if (listener != null) {
                                    // The device id is inserted without quotes, so errorCode 7 and
                                    // deviceId 42 give error?{"errorCode":7,"deviceId":42}.
                                    listener.JumpOtherPlugin("error?{\"errorCode\":" + errorCode + ",\"deviceId\":"
                                            + devId + "}");
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Logs every entry, then builds a message with PluginUtil.getPro2BaseMessage from the type,
     * title, content and time entries plus the device id read under "pid". It sends that message
     * as TO_RECIEVE_APNS with command id 0 to both fragments stored for that id.
     */
    public static void handlePro2BasePush(final Map<String, Object> result){
        LogUtils.d(TAG,"CALL handlePro2BasePush");
        if (result != null) {
            for(Map.Entry<String, Object> stringObjectEntry : result.entrySet()){
                LogUtils.d(TAG,"handlePro2BasePush---------:key" + stringObjectEntry.getKey() + ",value:" + stringObjectEntry.getValue());
            }
            String devId = (String) result.get("pid");
            short commandId = 0;
            String type = (String) result.get("type");
            String title = (String) result.get("title");
            String content = (String) result.get("content");
            String time = (String) result.get("time");
            String data = PluginUtil.getPro2BaseMessage(type,title,content,time, devId);

            LogUtils.d(TAG,"handlePro2BasePush------data---"+data);

            MyCardFragment cardFragemt = (MyCardFragment) getDeviceCardMap().get(devId);
            MyCardFragment controlFragemt = (MyCardFragment) getDeviceControlMap().get(devId);
            if (cardFragemt != null) {
                LogUtils.d(TAG,"handlePro2BasePush------TO_RECIEVE_APNS------cardFragemt------");
                cardFragemt.callData(MyCardFragment.TO_RECIEVE_APNS, data, commandId);
            }
            if(controlFragemt != null){
                LogUtils.d(TAG,"handlePro2BasePush------TO_RECIEVE_APNS------controlFragemt------");
                controlFragemt.callData(MyCardFragment.TO_RECIEVE_APNS, data, commandId);
            }
        }
    }
}
