/*
 * Bridges the device SDK transport layer and the app's observer system. A single instance
 * registers itself for SDK data responses and status notifications, turns each callback into a Map
 * tagged with a "filter" string, and passes it to a DeviceStateSubject. That subject holds the
 * receivers added through registerStateReceiver. In the other direction, setStates wraps a
 * DataDeviceState in a UART frame and sends it through the same transport manager; MSmartSDK must
 * be set up before getInstance is first called.
 */
package com.branoro.msmartssk.openapi.device;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;
import com.branoro.msmartssk.common.datas.DataUtil;
import com.branoro.msmartssk.common.datas.device.ExDataDevice;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.observer.DeviceStateReceiver;
import com.branoro.msmartssk.common.observer.DeviceStateSubject;
import com.branoro.msmartssk.common.observer.StateFilter;
import com.branoro.msmartssk.common.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DeviceStateManager implements MSmartStatusNotifyListener, MSmartTransportDataListener, IDeviceStateManager {
    private static final String TAG = "DeviceStateManager";
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static DeviceStateManager instance = null;
    private DeviceStateSubject mSubject;
    private MSmartTransportManager mTransportManager;

    private DeviceStateManager() {
        this.mTransportManager = MSmartSDK.getInstance().getTransportManager();
        initialize();
    }

    public static DeviceStateManager getInstance() {
        if (instance == null) {
            instance = new DeviceStateManager();
        }
        return instance;
    }

    /**
     * Throws NullPointerException when the SDK has no transport manager, so getInstance fails and
     * stores no instance. On success this object receives both data responses and status updates,
     * and the subject that fans them out is created.
     */
    private void initialize() {
        if (this.mTransportManager == null) {
            LogUtils.e(TAG, "Msmart SDK not initialized!");
            throw new NullPointerException();
        } else {
            this.mTransportManager.registerDataResponseListener(this);
            this.mTransportManager.registerSDKUpdateListener(this);
            this.mSubject = new DeviceStateSubject();
        }
    }

    /**
     * Every caller puts a "filter" entry into the map before calling this.
     */
    private void sendBroacast(Map<String, Object> returnMap) {
        this.mSubject.notifyObservers(returnMap);
    }

    /**
     * Returns 0 unless the map yields a device with a non-empty deviceID and a deviceType other
     * than -1 or 0; otherwise returns device.getStates().
     */
    public int getStates(Map<String, Object> data) {
        int states = 0;
        ExDataDevice device = DataUtil.getDevice(data);
        if (device != null) {
            if (!(device == null || device.deviceID == null || device.deviceID.equals("") || device.deviceType == -1 || device.deviceType == 0)) {
                states = device.getStates();
            }
        }
        return states;
    }

    /**
     * Adds the filter to the SDK's own map and broadcasts it, so receivers get its original keys
     * such as deviceId, messageId, errorCode and errorMsg.
     */
    public void onFailure(Map<String, Object> result) {
        LogUtils.e(TAG, "command send error: deviceid:" + result.get("deviceId") + " messageId:" + result.get("messageId") + " errorCode:" + result.get("errorCode") + " errorMsg:" + result.get("errorMsg"));
        result.put("filter", "action.device.error.state");
        sendBroacast(result);
    }

    /**
     * A null map is logged and dropped. For 6000 and 6001 a new map is built holding the parsed
     * device, the raw map under deviceMap, and deviceID as key. Every other code reuses the
     * incoming map with statusCode and a filter added: 6006 gets the id-update filter, and 6002 is
     * handled like the default.
     */
    public void onNotify(int statusCode, Map<String, Object> result) {
        LogUtils.d(TAG, "onNotify() statusCode:" + statusCode + ",map:" + result);
        if (result != null) {
            switch (statusCode) {
                case 6000:
                case 6001:
                    Map<String, Object> map = new HashMap<>();
                    String deviceId = result.get("deviceID").toString();
                    ExDataDevice device = DataUtil.getDevice(result);
                    map.put("statusCode", Integer.valueOf(statusCode));
                    map.put("filter", "action.device.online.state");
                    map.put("device", device);
                    map.put("deviceMap", result);
                    map.put("key", deviceId);
                    sendBroacast(map);
                    return;
                case 6002:
                    result.put("statusCode", Integer.valueOf(statusCode));
                    result.put("filter", "common.message.state");
                    sendBroacast(result);
                    return;
                case 6006:
                    result.put("statusCode", Integer.valueOf(statusCode));
                    result.put("filter", "action.device.id.update.state");
                    sendBroacast(result);
                    return;
                default:
                    result.put("statusCode", Integer.valueOf(statusCode));
                    result.put("filter", "common.message.state");
                    sendBroacast(result);
                    return;
            }
        }
    }

    /**
     * deviceId and messageId must be present, since the toString and parseInt calls would
     * otherwise throw.
     */
    public void onSuccess(Map<String, Object> result) {
        if (result == null) {
            LogUtils.d(TAG, "onComplete(), receive null Map result.");
            return;
        }
        String deviceId = result.get("deviceId").toString();
        int messageId = Integer.parseInt(result.get("messageId").toString());
        byte[] mdata = (byte[]) result.get("data");
        LogUtils.d(TAG, "onComplete(), receive Map result,deviceId:" + deviceId + ",messageId:" + messageId + ",data:" + Util.bytesToHexString(mdata, " "));
        // Only frames longer than 10 bytes are decoded, which guarantees that byte 2 (stored as
        // deviceType) and byte 9 (the state's data type) exist. An 11-byte frame passes, a 10-byte
        // one is ignored, and nothing is broadcast if DataUtil cannot build a state.
        if (mdata != null && mdata.length > 10) {
            result.put("filter", "action.device.running.state");
            result.put("deviceType", Byte.valueOf(mdata[2]));
            result.put("key", deviceId);
            DataDeviceState state = DataUtil.fromUartData(mdata);
            if (state != null) {
                state.setDeviceId(deviceId);
                state.setMessageId(messageId);
                state.setDataType(mdata[9]);
                result.put("state", state);
                sendBroacast(result);
            }
        }
        if (mdata != null && mdata.length > 9 && mdata[9] == 5) {
        }
    }

    public void registerStateReceiver(DeviceStateReceiver receiver, StateFilter filter) {
        this.mSubject.addReceiver(receiver, filter);
    }

    /**
     * Returns 0 without sending when there is no transport manager; otherwise returns the
     * transport manager's own result.
     */
    public int sendDataMessage(String deviceID, short messageID, byte[] data, boolean isEncrypted) {
        LogUtils.d(TAG, "sendDataMessage() deviceId:" + deviceID + ",messageId:" + messageID + ",data:" + Util.bytesToHexString(data, " "));
        if (this.mTransportManager == null) {
            return 0;
        }
        return this.mTransportManager.sendDataMessage(deviceID, messageID, data, isEncrypted);
    }

    /**
     * Returns 0 for a null state without sending; otherwise returns sendDataMessage's result.
     */
    public int setStates(DataDeviceState state) {
        if (state == null) {
            return 0;
        }
        // pick a random positive message id
        int messageId = 0;
        // nextInt(10000) yields 0..9999, so the loop repeats only on 0, and the value always fits
        // in the later short cast.
        while (messageId <= 0) {
            messageId = new Random().nextInt(10000);
        }
        byte[] obj_b = state.getBytes();
        UartDataFormat data = new UartDataFormat();
        data.message = obj_b;
        data.deviceType = state.getDeviceType();
        // The state's bytes become the message body, sent with the state's device type, message
        // type code 2, and no encryption.
        data.messageTypeCode = 2;
        return sendDataMessage(state.getDeviceId(), (short) messageId, data.toBytes(), false);
    }

    public void unRegisterStateReceiver(DeviceStateReceiver receiver) {
        this.mSubject.deleteReceiver(receiver);
    }
}
