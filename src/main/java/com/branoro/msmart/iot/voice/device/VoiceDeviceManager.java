/*
 * Keeps a local list of configured appliances in step with SDK notifications, sends status queries
 * and raw data messages through the SDK transport manager, and turns device replies into spoken
 * results. init must run first: it fetches the transport manager, registers the response and
 * status listeners, and loads the device list. Each outgoing query or control command is recorded
 * with addPendingMessage. A reply that matches its serial, device and type is announced through
 * SynthesizerManager and dropped. If no reply has come, a delayed StatusFallbackTask announces the
 * device's last known state instead. The devices, pendingMessages and messageIdQueue fields are
 * shared by the listeners and that task.
 */
package com.branoro.msmart.iot.voice.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.branoro.msmart.iot.voice.model.ControlRecord;
import com.branoro.msmart.iot.voice.model.VoiceDevice;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.utils.DataUtil;
import com.branoro.msmart.iot.voice.utils.FucUtil;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;
import com.branoro.msmartssk.common.datas.device.ExDataDevice;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class VoiceDeviceManager {
    private static VoiceDeviceManager instance;

    private VoiceDeviceManager(){}
    /**
     * Creates the single instance on first call, and the Handler field is constructed at that
     * moment too.
     */
    public static VoiceDeviceManager getInstance(){
        if(instance == null){
            instance = new VoiceDeviceManager();
        }
        return instance;
    }

    private MSmartTransportManager transportManager;
    private Context context;
    private List<VoiceDevice> devices = new ArrayList<>();    //设备管理器保存所有设备的列表
    private List<ControlRecord> pendingMessages = new ArrayList<>();    //查询设备命令和控制设备命令列表
    private LinkedBlockingQueue<Integer> messageIdQueue = new LinkedBlockingQueue<>();  //消息id队列，保存最近发送的消息id
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the manager, and StatusFallbackTask runs on that thread.
     */
    Handler handler = new Handler();
    private int timeoutMs = 3000;   //超时后使用旧状态播报的等待时间（毫秒）
    private int maxMessageIds = 5;   //消息ID队列的最大长度

    /**
     * Returns 0 without sending anything when init has not yet set transportManager; otherwise it
     * returns whatever sendDataMessage returns, with needEnable passed through unchanged.
     */
    public int sendMessage(String deviceId,short messageId,byte[] data,boolean needEnable){
        LogUtils.d("voicelog","Send Message , deviceId:" + deviceId + ",messageId:" + messageId + ",data:" + Util.bytesToHexString(data," "));
        int result = 0;
        if(transportManager == null){
            return result;
        }
        result = transportManager.sendDataMessage(deviceId,messageId,data,needEnable);
        return result;
    }

    /**
     * The int returned by getStates is passed back unchanged, and loadConfiguredDevices logs it as
     * the message id.
     */
    public int sendQueryStatus(Map<String, Object> deviceMap){
        ExDataDevice device = DataUtil.getDevice(deviceMap);
        if(device == null || device.deviceID == null || device.deviceID.equals("") || device.deviceType == -1 || device.deviceType == 0){
            //设备信息无效时取消查询
            return 0;
        }
        return device.getStates();
    }

    public void init(Context context){
        this.context = context;
        transportManager = MSmartSDK.getInstance().getTransportManager();
        // Both listeners are registered before loadConfiguredDevices runs, because the queries
        // that method sends to online devices are answered through dataListener.
        transportManager.registerDataResponseListener(dataListener);
        transportManager.registerSDKUpdateListener(statusListener);
        loadConfiguredDevices();
    }

    /**
     * Registers a command that is waiting for its reply, purging stale records first. With the
     * 120000 ms limit, a record stamped 125000 ms ago is removed and one stamped 90000 ms ago
     * stays.
     */
    public void addPendingMessage(ControlRecord message){
        //清除超过两分钟的命令请求
        Iterator<ControlRecord> iterator = pendingMessages.iterator();
        long currentTime = System.currentTimeMillis();
        while(iterator.hasNext()){
            ControlRecord controlItem = iterator.next();
            if((currentTime - controlItem.timestamp) > 120000){
                LogUtils.e("voicelog","Time out,The control message is removed :" + controlItem.toString());
                iterator.remove();
            }
        }
        pendingMessages.add(message);
        // The queue keeps only the newest maxMessageIds serials. After records with serials 1 to
        // 6, the size is 6, which exceeds 5, so poll drops serial 1. onFailure speaks errors only
        // for serials still held here.
        messageIdQueue.offer(message.serial);
        LogUtils.d("voicelog","messageIdQueue size 1:" + messageIdQueue.size());
        if(messageIdQueue.size() > maxMessageIds){
            messageIdQueue.poll();
            LogUtils.d("voicelog","message ids :" + messageIdQueue.toString());
        }
        LogUtils.d("voicelog","messageIdQueue size 2:" + messageIdQueue.size());
        //超时后使用旧状态播报
        handler.postDelayed(new StatusFallbackTask(message.serial),timeoutMs);
    }

    /**
     * Returns the live list rather than a copy, so callers share the same list the listeners
     * update.
     */
    public List<VoiceDevice> getDevices(){
        return devices;
    }
    /**
     * Asks the SDK for the configured devices and merges each entry into devices by VoiceDevice
     * equality. A known device keeps its object and only has online, activated, added and name
     * refreshed; an unknown one is appended. Online devices also get a status query. onError does
     * nothing, so the list stays as it was.
     */
    public void loadConfiguredDevices(){

        MSmartSDK.getInstance().getDeviceManager().getConfiguredDeviceList(new MSmartListListener() {
            @Override
            public void onComplete(List<Map<String, Object>> devices) {
                for(Map<String,Object> item : devices){
                    //维护状态表
                    VoiceDevice statusItem = VoiceDevice.fromMap(item);
                    if(VoiceDeviceManager.this.devices.contains(statusItem)){
                        int index = VoiceDeviceManager.this.devices.indexOf(statusItem);
                        VoiceDevice device = VoiceDeviceManager.this.devices.get(index);
                        device.setOnline(statusItem.isOnline());
                        device.setActivated(statusItem.isActivated());
                        device.setAdded(statusItem.isAdded());
                        device.setDeviceName(statusItem.getDeviceName());
                    }else {
                        VoiceDeviceManager.this.devices.add(statusItem);
                    }
                    if(statusItem.isOnline()){
                        int messageId = VoiceDeviceManager.this.sendQueryStatus(item);
                        LogUtils.d("voicelog","Send query status ,Message ID:" + messageId);
                    }
                    LogUtils.d("voicelog","Load device status :" + item);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }
    /**
     * Status codes 6000 and 6001 merge the device the same way loadConfiguredDevices does and
     * query it if it is online. Code 6004 removes the device whose id equals applianceId, and 6006
     * replaces a device id. Any other code is only logged.
     */
    private MSmartStatusNotifyListener statusListener = new MSmartStatusNotifyListener() {
        @Override
        public void onNotify(int status, Map<String, Object> map) {
            if(status == 6000 || status == 6001){
                VoiceDevice statusItem = VoiceDevice.fromMap(map);
                if(devices.contains(statusItem)){
                    int index = devices.indexOf(statusItem);
                    VoiceDevice device = devices.get(index);
                    device.setOnline(statusItem.isOnline());
                    device.setActivated(statusItem.isActivated());
                    device.setAdded(statusItem.isAdded());
                    device.setDeviceName(statusItem.getDeviceName());
                }else {
                    devices.add(statusItem);
                }
                if(statusItem.isOnline()) {
                    //设备在线时查询状态
                    sendQueryStatus(map);
                }
            }
            if(status == 6004){
                //设备被删除时从列表中移除
                String applianceId = map.get("applianceId").toString();
                // The match is found first and removed after the loop, since removing an element
                // inside a for-each loop would throw ConcurrentModificationException.
                VoiceDevice delDevice = null;
                for(VoiceDevice device : devices){
                    if(device.getDeviceId().equals(applianceId)){
                        delDevice = device;
                        break;
                    }
                }
                if(delDevice != null){
                    devices.remove(delDevice);
                }
            }
            if(status == 6006){
                String preDeviceId = (String) map.get("preDeviceId");
                String curDeviceId = (String) map.get("curDeviceId");
                // Only the first device with the old id is updated; if no device matches, nothing
                // changes.
                for(VoiceDevice device : devices){
                    if(device.getDeviceId().equals(preDeviceId)){
                        device.setDeviceId(curDeviceId);
                        LogUtils.d("voicelog","DeviceId update from " + preDeviceId + " to " +curDeviceId);
                        break;
                    }
                }
            }
            LogUtils.d("voicelog","onNotify() statusCode:" + status + ",map:" + map);
        }
    };
    //查询返回和控制设备返回都在这里处理
    private MSmartTransportDataListener dataListener = new MSmartTransportDataListener() {
        @Override
        public void onFailure(Map<String, Object> params) {
            LogUtils.e("voicelog","command send error: deviceid:" + params.get("deviceId") + " messageId:" + params.get("messageId") + " errorCode:" + params.get("errorCode") + " errorMsg:" + params.get("errorMsg"));
            int messageId = Integer.parseInt(params.get("messageId").toString());
            if(messageIdQueue.contains(messageId)){
                //只有消息id队列中的命令失败时才播报错误
                Message message = Message.createNormalMessageWithMessage(params.get(Code.BUNDLE_KEY_ERROR_MSG).toString());
                // The silent flag is copied from the first pending record with this serial; if
                // there is none, the message keeps its default. The record is not removed here. It
                // stays until a reply arrives, StatusFallbackTask runs, or the two-minute purge in
                // addPendingMessage removes it.
                for(ControlRecord record : pendingMessages){
                    if(record.serial == messageId){
                        message.setSilent(record.request.isSilent());
                        break;
                    }
                }
                SynthesizerManager.getInstance().enqueueMessage(message);
            }else {
                LogUtils.e("voicelog","命令发送失败，奇怪的命令！");
            }
        }

        // Decodes a reply, stores the decoded state on the matching device, and then answers the
        // pending command the reply belongs to.
        @Override
        public void onSuccess(Map<String, Object> params) {
            if(params == null){
                LogUtils.e("voicelog","MSmartTransportDataListener onComplete(), receive null Map result.");
                return;
            }
            String deviceId = params.get("deviceId").toString();
            // The id is parsed as a short, then widened to int when compared with record.serial.
            short messageId = Short.parseShort(params.get("messageId").toString());
            byte[] data = (byte[])params.get("data");
            LogUtils.d("voicelog","Receive Message , deviceId:" + deviceId + ",messageId:" + messageId + ",data:" + Util.bytesToHexString(data," "));
            // Replies of 10 bytes or fewer are dropped before decoding, which also keeps the read
            // of data[9] below within bounds.
            if(data == null || data.length <= 10){
                return;
            }
            // When fromUartData yields null, nothing is stored or spoken, and the pending record
            // is left for the fallback task.
            DataDeviceState deviceState = DataUtil.fromUartData(data);
            if(deviceState != null) {
                deviceState.setDeviceId(deviceId);
                deviceState.setMessageId(messageId);
                // The byte at index 9 is stored as the state's data type.
                deviceState.setDataType(data[9]);
                //维护状态表
                for (VoiceDevice device : devices) {
                    if (deviceId.equals(device.getDeviceId())) {
                        device.setDeviceState(deviceState);
                        break;
                    }
                }
                //比对待处理的命令，并播报结果
                ControlRecord matchedRecord = null;
                //匹配自己发送的查询设备状态和控制设备状态
                for (ControlRecord record : pendingMessages) {
                    // A record matches only when serial, device id and type all agree. Control
                    // records are answered with buildReply and query records with
                    // buildAlternateReply, and an empty reply text is not spoken. Only the first
                    // matching record is handled.
                    if (record.serial == messageId && record.deviceId.equals(deviceId) && record.type == ControlRecord.TYPE_CONTROL) {
                        matchedRecord = record;
                        String recordMessage = FucUtil.getStateProcesser(matchedRecord.deviceType).buildReply(matchedRecord.request,deviceState, matchedRecord.deviceName);
                        if (!TextUtils.isEmpty(recordMessage)) {
                            Message message = Message.createOutputMessageWithMessage(recordMessage);
                            message.setSilent(matchedRecord.request.isSilent());
                            SynthesizerManager.getInstance().enqueueMessage(message);
                        }
                        break;
                    }else if(record.serial == messageId && record.deviceId.equals(deviceId) && record.type == ControlRecord.TYPE_QUERY){
                        LogUtils.d("查询返回：messageId:" + messageId +" deviceId:" + deviceId);
                        matchedRecord = record;
                        String queryMessage = FucUtil.getStateProcesser(matchedRecord.deviceType).buildAlternateReply(matchedRecord.request,deviceState, matchedRecord.deviceName);
                        if(!TextUtils.isEmpty(queryMessage)){
                            Message message = Message.createOutputMessageWithMessage(queryMessage);
                            message.setSilent(matchedRecord.request.isSilent());
                            SynthesizerManager.getInstance().enqueueMessage(message);
                        }
                        break;
                    }
                }
                // The record is removed after the loop, so the list is not changed while it is
                // being iterated. Once it is removed, the StatusFallbackTask for this serial later
                // finds nothing and does nothing.
                if (matchedRecord != null) {
                    pendingMessages.remove(matchedRecord); //删除已经处理的对象
                }
                return;
            }
        }
    };

    /**
     * 超时仍未收到回复时，使用设备上一次的状态播报查询结果。
     */
    class StatusFallbackTask implements Runnable{
        /**
         * Serial of the record this task checks; addPendingMessage posts the task timeoutMs after
         * adding that record.
         */
        private int messageId;

        public StatusFallbackTask(int messageId){
            this.messageId = messageId;
        }
        @Override
        public void run() {
            // An explicit Iterator is used so the timed-out record can be removed during
            // iteration.
            Iterator<ControlRecord> it = pendingMessages.iterator();
            while(it.hasNext()){
                ControlRecord record = it.next();
                if(record.serial == messageId){
                    //命令仍未返回，查找该设备上一次的状态
                    LogUtils.d("查询设备状态失败，使用旧状态播报");
                    for (VoiceDevice device : devices) {
                        //使用该设备上一次的状态
                        if (device.getDeviceId().equals(record.deviceId)) {
                            DataDeviceState deviceState = device.getDeviceState();
                            // continue moves on to the next device, not the next record. If no
                            // device with this id has a state, the record is kept and nothing is
                            // spoken.
                            if (deviceState == null){           //上一次没有状态，继续查找
                                continue;
                            }
                            it.remove();                //清除超时还未返回结果的控制消息
                            String queryMessage = FucUtil.getStateProcesser(record.deviceType).buildAlternateReply(record.request,deviceState, record.deviceName);
                            if(!TextUtils.isEmpty(queryMessage)){
                                Message message = Message.createOutputMessageWithMessage(queryMessage);
                                message.setSilent(record.request.isSilent());
                                SynthesizerManager.getInstance().enqueueMessage(message);
                            }
                            // Returns after the first announced record, so any other record with
                            // the same serial stays in the list.
                            return;        //退出，处理完成
                        }
                    }
                }
            }
        }
    }
}
