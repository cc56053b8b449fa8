/*
 * Manages one device's traffic over two paths: a LAN TCP link kept alive by a periodic heartbeat,
 * and a WAN path that posts transparent commands over HTTP. updateChannel records a new address
 * and starts a HeartBeatTask, which creates the ChannelTcp on demand, sends a heartbeat every 10
 * seconds and tears the LAN side down when a check or send fails. LAN sends put a MessageCache
 * entry in mLanMessageCache and wait for onReceive to flag a reply with the same message id, while
 * device status reports are de-duplicated through messageIdMap before they are forwarded. Received
 * data and connect/disconnect notices are wrapped in CarryToMainThreadTask and run through
 * mMainThreadInternalClient before they reach the parent receiver or listener. An empty IP with
 * port 0 on the held device marks "no LAN address".
 */
package com.branoro.msmartsdk.common.net.socket;

import android.content.Context;
import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.InternalAsyncHandle;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.configure.InternalHandleInterface;
import com.branoro.msmartsdk.common.configure.InternalRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetAppliances;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.IDataHeaderAppliances;
import com.branoro.msmartsdk.common.event.CreateDeviceChannelEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.ApplianceTransparentSendResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Acts as the receiver for its ChannelTcp (decrypted bytes arrive in onReceive) and as that
 * channel's connection listener, relaying both upward.
 */
public class DeviceChannel implements IReceiver, IDataHeaderAppliances, OnChannelTcpListener {

    private static final String TAG = "DeviceChannel";

    /**
     * Private copy of the caller's device; its IP and port are rewritten by updateChannel and the
     * release paths, so the caller's object is not touched through this reference.
     */
    private DataDevice mDevice;

    private ChannelTcp mChannelTcp;

    private Context mContext;

    private OnChannelTcpListener mListener;

    private IReceiver mParentReceiver;

    private AtomicReference<DataMessageAppliances> mReceiveDataMessage = new AtomicReference<DataMessageAppliances>();

    /**
     * Id of the last status report forwarded by onReceive; reset to 0 whenever either channel is
     * released.
     */
    private int mReportMessageId = 0;

    /**
     * Gates connection notices so the listener hears one onConnected per connection and
     * onDisconnected only after a matching onConnected.
     */
    private AtomicBoolean isLanConnected;

    /**
     * Pending LAN sends waiting for a reply, keyed by the System.nanoTime value taken when each
     * MessageCache was built, so two sends with the same message id still get separate entries.
     */
    private ConcurrentHashMap<Long, MessageCache> mLanMessageCache;

    // 默认心跳间隔
    private static final int DEFAULT_HEART_BEAT_INTERVAL = 10 * 1000;

    /**
     * Status-report message ids seen recently, mapped to the millisecond time they were recorded;
     * used by onReceive to drop a repeated report.
     */
    private ConcurrentHashMap<Integer, Long> messageIdMap = new ConcurrentHashMap<Integer, Long>();

    /**
     * 3 * 60 * 1000 = 180000 ms; ids older than this are purged before each duplicate check.
     */
    private final int MESSAGE_ID_TIME_OUT = 3 * 60 * 1000;

    /**
     * Address fields are cleared on the copy, so isLanChannelValid cannot match anything until
     * updateChannel supplies an address.
     */
    public DeviceChannel(Context context, DataDevice device, OnChannelTcpListener listener, IReceiver parentReceiver) {
        this.mDevice = new DataDevice(device);
        getDevice().setIP("");
        getDevice().setPort(0);
        this.mListener = listener;
        this.mContext = context;
        this.mParentReceiver = parentReceiver;

        isLanConnected = new AtomicBoolean();
        mLanMessageCache = new ConcurrentHashMap<Long, MessageCache>();

        // Two separate clients: mInternalClient runs heartbeat work and is the one cancelled on
        // release, while mMainThreadInternalClient only carries results and notices outward, so
        // cancelling LAN work does not drop those deliveries.
        mInternalClient = new InternalClient(true);
        mMainThreadInternalClient = new InternalClient(false);
    }

    public synchronized DataDevice getDevice() {
        return mDevice;
    }

    /**
     * Returns the live map rather than a copy, so callers see and can change the same entries
     * onReceive uses.
     */
    public ConcurrentHashMap<Integer, Long> getMessageIdMap() {
        return messageIdMap;
    }

    /**
     * Does nothing if a working channel to this exact ip and port already exists, so repeated
     * calls with the same address do not restart the heartbeat.
     */
    public void updateChannel(String ip, int port) {
        if (!isLanChannelValid(ip, port)) {
            // IP and port are stored before the heartbeat is built because HeartBeatTask copies
            // them in its field initializers; cancelling mInternalClient first stops any heartbeat
            // still looping on the old address.
            getDevice().setIP(ip);
            getDevice().setPort(port);

            // 停止所有定时任务
            mInternalClient.cancelAllRequests();

            // 立即执行一次心跳
            mInternalClient.execute(mContext, new HeartBeatTask(new InternalAsyncHandle() {
                @Override
                public void onCancel() {
                    super.onCancel();
                    LogUtils.i(TAG, "heart beat task has been cancelled : sn = " + getDevice().getSN() + " | ip = " + getDevice().getIP());
                }

                @Override
                public void onSuccess(Bundle result) {

                }

                @Override
                public void onFailure(Bundle errorResult) {

                }
            }));
        }


    }

    /**
     * Only builds the request; the caller executes it. The target IP and port are captured now, so
     * a later updateChannel does not redirect a request already built.
     */
    public InternalRequest getLanRequest(InternalHandleInterface internalHandle, int timeOut, int messageId, byte[] data) {
        return new SendByLanRequest(internalHandle, timeOut, messageId, data);
    }

    public InternalRequest getLanRequest(InternalHandleInterface internalHandle, int timeOut, int messageId, byte[] data, String deviceId) {
        return new SendByLanRequest(internalHandle, timeOut, messageId, data, deviceId);
    }

    /**
     * Without a messageId argument the request's id stays 0, so its failure bundles carry message
     * id 0; a success bundle carries the id from the decrypted reply instead.
     */
    public InternalRequest getWanRequest(InternalHandleInterface internalHandle, String data) {
        return new SendByWanRequest(internalHandle, data, getDevice().getDecDeviceId());
    }

    public InternalRequest getWanRequest(InternalHandleInterface internalHandle, String data, int messageId) {
        return new SendByWanRequest(internalHandle, data, getDevice().getDecDeviceId(), messageId);
    }

    /**
     * Returns 1 for null or undecryptable input and 0 otherwise, including for messages
     * deliberately not forwarded. Messages of type -32645 are dropped, types 64 and 68 go through
     * duplicate filtering, and every other type first marks a waiting LAN send and is then
     * forwarded.
     */
    @Override
    public synchronized int onReceive(byte[] bytes) {
        if (bytes == null) {
            LogUtils.e(TAG, "receive bytes invalid ");
            return 1;
        } else {
            // The bytes are decrypted once here only to read the type and id; the forwarded
            // payload is the original bytes, not this decoded form.
            DataMessageAppliances dataMessageAppliances = new SecurityUtils().getLanDecrypt(bytes);

            if (dataMessageAppliances == null) {
                LogUtils.e(TAG, "onReceive parse bytes failed :" + Util.bytesToSpaceHexString(bytes));
                return 1;
            }

            // 该类型的消息不上报
            if (dataMessageAppliances.mMessageType == -32645) {

                return 0;

            } else {

                // The parcelled form is used only for the debug log below.
                byte[] data = new BodyManager().parcel(dataMessageAppliances);

                LogUtils.d("Receive : " + Util.bytesToSpaceHexString(data) + "\nMessageId : " + dataMessageAppliances.mMessageId);
                // 设备状态上报
                if (dataMessageAppliances.mMessageType == 64
                        || dataMessageAppliances.mMessageType == 68) {

                    // 上报指令，保存messageId
                    long time = System.currentTimeMillis();
                    // Purging before the lookup means an id repeated after more than 180000 ms is
                    // treated as new and forwarded again. Removing during iteration is allowed
                    // because ConcurrentHashMap iterators do not throw on concurrent change.
                    for (Map.Entry<Integer, Long> entry : messageIdMap.entrySet()) {
                        if ((time - entry.getValue()) > MESSAGE_ID_TIME_OUT) {
                            messageIdMap.remove(entry.getKey());
                        }
                    }

                    // 判断是否是重复的MessageId
                    boolean isHave = false;
                    // A match removes the id, so the filter alternates per id: id 5 at t=0 is
                    // stored and forwarded, id 5 at t=10 s is found, removed and dropped, and a
                    // third id 5 is stored and forwarded again.
                    if (messageIdMap.size() > 0) {
                        for (Map.Entry<Integer, Long> entry : messageIdMap.entrySet()) {
                            if (entry.getKey().intValue() == dataMessageAppliances.mMessageId) {
                                isHave = true;
                                break;
                            }
                        }
                    }
                    if (isHave) {
                        messageIdMap.remove(Integer.valueOf(dataMessageAppliances.mMessageId));
                        LogUtils.e(TAG, "do not report device status : messageId = " + dataMessageAppliances.mMessageId);
                    } else {
                        messageIdMap.put(dataMessageAppliances.mMessageId, time);
                        LogUtils.d(TAG, "report device status : messageId = " + dataMessageAppliances.mMessageId);
                        mReportMessageId = dataMessageAppliances.mMessageId;
                        // Forwards the raw received bytes, not the decrypted message.
                        callOnReceive(bytes);
                    }
                } else {
                    // Only the first cache entry with this id is flagged, so if two pending sends
                    // share an id the older or newer one may win depending on map order, and the
                    // other waits out its timeout.
                    for (MessageCache cache : mLanMessageCache.values()) {
                        if (cache.getMessageId() == dataMessageAppliances.mMessageId) {
                            cache.getResult().set(true);
                            break;
                        }
                    }

                    // 发送指令的响应
                    if (dataMessageAppliances.mMessageType == -32736) {
                        callOnReceive(bytes);
                    } else {
                        callOnReceive(bytes);
                    }
                }
                return 0;
            }
        }

    }

    /**
     * Hands the bytes to mParentReceiver through a CarryToMainThreadTask on
     * mMainThreadInternalClient; a null parent receiver silently discards them.
     */
    private void callOnReceive(byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(Code.BUNDLE_KEY_DATA, data);
        mMainThreadInternalClient.execute(mContext, new CarryToMainThreadTask(new InternalAsyncHandle() {
            @Override
            public void onSuccess(Bundle result) {
                if (mParentReceiver != null) mParentReceiver.onReceive(result.getByteArray(Code.BUNDLE_KEY_DATA));
            }

            @Override
            public void onFailure(Bundle errorResult) {

            }
        }, bundle));
    }

    /**
     * 释放局域网通道
     */
    public void releaseLanChannel() {
        // Cancelling mInternalClient stops the heartbeat before the TCP reference is dropped, and
        // clearing the cache abandons pending sends, which then fail by timeout.
        mInternalClient.cancelAllRequests();
        releaseTcp();
        mLanMessageCache.clear();
        mReceiveDataMessage.set(null);
        mReportMessageId = 0;
        getDevice().setIP("");
        getDevice().setPort(0);
        LogUtils.d(TAG, "release lan channel : sn = " + getDevice().getSN() + " | device: " + getDevice().toString());
    }

    /**
     * 释放广域网通道
     */
    public void releaseWanChannel() {
        // The WAN path holds no connection state here, so releasing it only resets the last report
        // id.
        mReportMessageId = 0;
        LogUtils.d(TAG, "release wan channel : sn = " + getDevice().getSN() + " | device: " + getDevice().toString());
    }

    public void release() {
        releaseLanChannel();
        releaseWanChannel();
    }

    /**
     * Valid only when a channel exists, targets this exact ip and port, and reports itself ok; a
     * channel to a different address counts as invalid.
     */
    private synchronized boolean isLanChannelValid(String ip, int port) {
        return mChannelTcp != null && mChannelTcp.match(ip, port) && mChannelTcp.isOk();
    }

    /**
     * Returns true at once if a valid channel exists. Otherwise reuses or creates the ChannelTcp
     * under the lock, then runs init outside the lock so other callers of synchronized methods are
     * not held while it runs; init returning 0 means success.
     */
    private boolean createLanChannel(String ip, int port) {
        ChannelTcp channelTcp;
        synchronized (this) {
            if (isLanChannelValid(ip, port)) {
                return true;
            } else {
                if (mChannelTcp == null) {
                    mChannelTcp = new ChannelTcp(getDevice().getSN(), this);
                }
                channelTcp = mChannelTcp;
            }
        }

        boolean result = (channelTcp.init(ip, port) == 0);
        if (!result) {
            LogUtils.e(TAG, "create lan channel failed: IP = " + ip + " | Port = " + port + " | sn = " + getDevice().getSN());
            // A failed init releases the whole LAN side, including clearing the address, so later
            // sends fail until updateChannel is called again.
            releaseLanChannel();
        } else {
            LogUtils.d(TAG, "create lan channel success: IP = " + ip + " | Port = " + port + " | sn = " + getDevice().getSN());
        }
        // The receiver is attached only after a successful init, so nothing reaches onReceive from
        // a channel that failed to start.
        if (result) {
            channelTcp.setReceiver(this);
        }

        return result;
    }

    /**
     * Detaches this object as receiver before dropping the reference, so the old channel no longer
     * delivers into onReceive.
     */
    private synchronized void releaseTcp() {
        if (mChannelTcp != null) {
            mChannelTcp.setReceiver(null);
            mChannelTcp = null;
        }
    }

    /**
     * The reference is read under the lock and the send runs outside it; returns true only when
     * ChannelTcp.send returns 0, and false when there is no channel.
     */
    private boolean sendData(byte[] data) {
        ChannelTcp channelTcp;
        synchronized (this) {
            if (mChannelTcp == null) {
                LogUtils.d(TAG, "send lan data failed: channel is null");
                return false;
            } else {
                channelTcp = mChannelTcp;
            }
        }

        return channelTcp.send(data) == 0;
    }

    // 创建心跳包
    private byte[] getHeartBeatData() {
        // Builds a message of type 0x7B for this device with an empty DataBodyNetAppliances body
        // and parcels it with the flag set to true.
        DataMessageAppliances dataMessageAppliances = new DataMessageAppliances(getDevice().getType(), getDevice().getHexDeviceId(), (short) 0x7B)
                .setDataBody(new DataBodyNetAppliances());
        return Util.parcel(dataMessageAppliances, true);
    }

    /**
     * Loops on its own thread slot: check or create the channel, send a heartbeat, wait
     * DEFAULT_HEART_BEAT_INTERVAL, repeat. The loop ends when channel creation or a send fails,
     * and then the LAN side is released.
     */
    private class HeartBeatTask extends InternalRequest {
        private boolean isRunning = true;
        /**
         * Field initializers read the device when the task is constructed, which is why
         * updateChannel sets the new address first.
         */
        private String mIp = getDevice().getIP();
        private int mPort = getDevice().getPort();
        private String mSn = getDevice().getSN();
        private AtomicBoolean isCancelled = new AtomicBoolean();

        public HeartBeatTask(InternalHandleInterface internalHandle) {
            super(internalHandle);
        }

        @Override
        protected void runRequest() throws Throwable {
            while (isRunning) {

                boolean checkTcpResult;
                // 检验通道
                if (isLanChannelValid(mIp, mPort)) {
                    checkTcpResult = true;
                } else {
                    checkTcpResult = createLanChannel(mIp, mPort);
                }

                if (checkTcpResult) {
                    // 发送心跳包
                    boolean sendHeartBeatResult = sendData(getHeartBeatData());
                    LogUtils.d(TAG, "send heart beat : sn = " + mSn + " | ip=" + mIp + " | port = " + mPort + " | result= " + sendHeartBeatResult);
                    if (sendHeartBeatResult) {
                        // 10秒后再发送
                        waitForNextMove(isCancelled, DEFAULT_HEART_BEAT_INTERVAL);
                    } else {
                        // 中断心跳包发送
                        isRunning = false;
                        // releaseLanChannel also cancels all of mInternalClient's requests and
                        // clears the address, so the next heartbeat needs a fresh updateChannel.
                        releaseLanChannel();
                        LogUtils.e(TAG, "send heart beat failed: send failed");
                    }
                } else {
                    isRunning = false;
                    releaseLanChannel();
                    LogUtils.e(TAG, "send heart beat failed : check tcp failed");
                }
            }
        }
    }


    /**
     * One LAN send: ensure the channel, register a MessageCache, send, then wait up to mTimeout
     * for onReceive to flag a reply with the same message id. It reports 4031 when the channel or
     * the send fails, 4084 when the data cannot be decrypted, and 4032 when no reply is flagged in
     * time.
     */
    private class SendByLanRequest extends InternalRequest {
        private String mIp;
        private int mPort;
        private int mTimeout;
        private byte[] mData;
        private int mMessageId;
        private AtomicBoolean isRequestExecuted = new AtomicBoolean();
        private String mDeviceId;

        /**
         * Without a deviceId, mDeviceId stays null, so every result bundle carries a null device
         * id.
         */
        public SendByLanRequest(InternalHandleInterface internalHandle, int timeOut, int messageId, byte[] data) {
            super(internalHandle);
            mIp = getDevice().getIP();
            mPort = getDevice().getPort();
            mTimeout = timeOut;
            mData = data;
            mMessageId = messageId;
            isRequestExecuted.set(false);
        }

        public SendByLanRequest(InternalHandleInterface internalHandle, int timeOut, int messageId, byte[] data, String deviceId) {
            super(internalHandle);
            mIp = getDevice().getIP();
            mPort = getDevice().getPort();
            mTimeout = timeOut;
            mData = data;
            mMessageId = messageId;
            isRequestExecuted.set(false);
            mDeviceId = deviceId;
        }

        @Override
        protected void runRequest() throws Throwable {
            boolean checkTcpResult;
            // 检验通道
            if (isLanChannelValid(mIp, mPort)) {
                checkTcpResult = true;
            } else {
                checkTcpResult = createLanChannel(mIp, mPort);
            }
            Bundle bundle = new Bundle();
            if (checkTcpResult) {

                // The cache entry is made before the send, so a reply that comes back before the
                // send returns is still matched.
                MessageCache messageCache = new MessageCache(new AtomicBoolean(), mMessageId);
                // Every exit path below removes this key, so the cache only holds sends still in
                // flight.
                Long key = messageCache.getKey();
                mLanMessageCache.put(key, messageCache);
                boolean sendResult = sendData(mData);
                if (!sendResult) {
                    mLanMessageCache.remove(key);
                    bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4031));
                    bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, mDeviceId);
                    // The int id is narrowed to short, keeping only its low 16 bits: 70000 becomes
                    // 70000 - 65536 = 4464.
                    bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) mMessageId);
                    callOnFailed(bundle);

                } else {

                    // The outgoing data is decrypted here only to build the logged and returned
                    // parcelled form; a null result fails the request with 4084 even though the
                    // bytes were already sent.
                    DataMessageAppliances dataMessageAppliances = new SecurityUtils().getLanDecrypt(mData);
                    if (dataMessageAppliances == null) {
                        mLanMessageCache.remove(key);
                        LogUtils.e(TAG, " transparent send failed : code = 4084 | msg = " + Code.getCodeMessage(4084));
                        bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4084));
                        bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, mDeviceId);
                        bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) mMessageId);
                        callOnFailed(bundle);
                    } else {

                        byte[] data = new BodyManager().parcel(dataMessageAppliances);

                        LogUtils.i("Send : " + Util.bytesToSpaceHexString(data) + "\nMessageId : " + mMessageId);

                        // The same AtomicBoolean that onReceive sets is passed in, and the
                        // decision below reads it after the wait.
                        waitForNextMove(messageCache.getResult(), mTimeout);

                        if (messageCache.getResult().get()) {
                            mLanMessageCache.remove(key);
                            // On success the bundle carries the parcelled form of the sent message
                            // as a Serializable byte array; the reply itself goes to the parent
                            // receiver through onReceive.
                            bundle.putSerializable(Code.BUNDLE_KEY_DATA, data);
                            bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, mDeviceId);
                            bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) mMessageId);
                            callOnSuccess(bundle);
                        } else {
                            mLanMessageCache.remove(key);
                            bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4032));
                            bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, mDeviceId);
                            bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) mMessageId);
                            callOnFailed(bundle);
                        }
                    }

                }

            } else {
                // The failure is reported before the LAN side is released, so the handle hears of
                // it even though releasing cancels mInternalClient's requests.
                bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4031));
                bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, mDeviceId);
                bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) mMessageId);
                callOnFailed(bundle);
                releaseLanChannel();
            }
        }
    }


    /**
     * Posts the command to the transparent-send URL through SyncClient and reports the decrypted
     * reply. HTTP failures and MSmartError thrown by the post both end in callOnFailed with the
     * error in the bundle.
     */
    private class SendByWanRequest extends InternalRequest {
        private String mData;
        private String mDeviceId;
        private int mMessageId;

        public SendByWanRequest(InternalHandleInterface internalHandle, String data, String deviceId) {
            super(internalHandle);
            mData = data;
            mDeviceId = deviceId;
        }

        public SendByWanRequest(InternalHandleInterface internalHandle, String data, String deviceId, int messageId) {
            super(internalHandle);
            mData = data;
            mDeviceId = deviceId;
            mMessageId = messageId;
        }

        @Override
        protected void runRequest() throws Throwable {
            try {
                // The response handler's callbacks run inside this call, so runRequest returns
                // only after success or failure has been reported.
                SyncClient.post(
                        Urls.command_appliance_transparent_send,
                        new DeviceRequest().applianceTransparentSend(mData, mDeviceId),
                        new BaseJsonHttpResponseHandler<ApplianceTransparentSendResult>(
                                new TypeToken<BaseResult<ApplianceTransparentSendResult>>() {
                                }.getType()) {

                            @Override
                            public void onSuccess(String rawJsonResponse,
                                                  BaseResult<ApplianceTransparentSendResult> response) {

                                Bundle bundle = new Bundle();

                                // The reply string is WAN-decrypted; a null result turns an HTTP
                                // success into a 4084 failure.
                                DataMessageAppliances dataMessageAppliances = new SecurityUtils().getWanDecrypt(response.getResult().getReply());
                                if (dataMessageAppliances == null) {
                                    LogUtils.e(SendByWanRequest.this.TAG, " transparent send failed : code = 4084 | msg = " + Code.getCodeMessage(4084));
                                    bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4084));
                                    bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, mDeviceId);
                                    bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) mMessageId);
                                    callOnFailed(bundle);
                                    return;
                                }

                                byte[] data = new BodyManager().parcel(dataMessageAppliances);

                                LogUtils.i(SendByWanRequest.this.TAG, "receive from wan : " + Util.bytesToSpaceHexString(data));
                                bundle.putByteArray(Code.BUNDLE_KEY_DATA, data);
                                // The success bundle takes its message id from the decrypted
                                // reply, not from mMessageId.
                                bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) dataMessageAppliances.mMessageId);
                                bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, mDeviceId);
                                callOnSuccess(bundle);

                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                LogUtils.e(SendByWanRequest.this.TAG, " transparent send failed : code = " + error.getErrorCode() + " | msg = " + error.getErrorMsg());
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(Code.BUNDLE_KEY_ERROR, error);
                                bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, mDeviceId);
                                bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) mMessageId);
                                callOnFailed(bundle);
                            }

                        });
            } catch (MSmartError error) {
                // Covers errors thrown by SyncClient.post itself, as opposed to failures passed to
                // the handler's onFailure.
                LogUtils.e(TAG, "send by wan failed : " + error.toString());
                Bundle bundle = new Bundle();
                bundle.putSerializable(Code.BUNDLE_KEY_ERROR, error);
                bundle.putString(Code.BUNDLE_KEY_DEVICE_ID, mDeviceId);
                bundle.putShort(Code.BUNDLE_KEY_MESSAGE_ID, (short) mMessageId);
                callOnFailed(bundle);
            }
        }
    }


    /**
     * Pairs a send's message id with the flag that onReceive sets when a reply with that id
     * arrives.
     */
    private class MessageCache {

        private int mMessageId;
        private long mCreateTime;
        private AtomicBoolean mResult;

        public MessageCache(AtomicBoolean result, int messageId) {
            mResult = result;
            mMessageId = messageId;
            // The nanoTime value doubles as the map key, so two entries collide only if built in
            // the same nanosecond reading.
            mCreateTime = System.nanoTime();
        }

        public int getMessageId() {
            return mMessageId;
        }

        public AtomicBoolean getResult() {
            return mResult;
        }

        public long getKey() {
            return mCreateTime;
        }
    }


    /**
     * Runs heartbeat work and is the client cancelled by releases and disconnects.
     */
    private InternalClient mInternalClient;

    /**
     * Used only to carry bundles outward through CarryToMainThreadTask.
     */
    private InternalClient mMainThreadInternalClient;

    /**
     * Does no work of its own: it passes its bundle straight to callOnSuccess, so the handle's
     * onSuccess runs wherever mMainThreadInternalClient delivers results.
     */
    private class CarryToMainThreadTask extends InternalRequest {

        private Bundle mBundle;

        public CarryToMainThreadTask(InternalHandleInterface internalHandle, Bundle bundle) {
            super(internalHandle);
            mBundle = bundle;
        }

        @Override
        protected void runRequest() throws Throwable {
            // The bundle passes through unchanged, so handles read exactly the keys the caller put
            // in.
            callOnSuccess(mBundle);
        }
    }

    /**
     * Repeated connect callbacks while already connected are ignored; the flag is set before
     * scheduling, so the next notice needs an onDisconnected in between.
     */
    @Override
    public void onConnected(String sn, String ip, int port) {
        if (!(isLanConnected.get())) {
            isLanConnected.set(true);
            Bundle bundle = new Bundle();
            bundle.putString("sn", sn);
            bundle.putString("ip", ip);
            bundle.putInt("port", port);

            mMainThreadInternalClient.execute(mContext, new CarryToMainThreadTask(new InternalAsyncHandle() {
                @Override
                public void onSuccess(Bundle result) {
                    if (mListener != null) {
                        // Both the event and the listener call are skipped when mListener is null,
                        // though the connected flag has already been set.
                        EventBus.getDefault().post(new CreateDeviceChannelEvent(true, mDevice));
                        mListener.onConnected(result.getString("sn"), result.getString("ip"), result.getInt("port"));
                    }
                }

                @Override
                public void onFailure(Bundle errorResult) {

                }
            }, bundle));
        }
    }

    /**
     * Unlike onConnected, this always schedules the teardown; only the listener call depends on
     * the connected flag.
     */
    @Override
    public void onDisconnected(String sn, String ip, int port) {
        Bundle bundle = new Bundle();
        bundle.putString("sn", sn);
        bundle.putString("ip", ip);
        bundle.putInt("port", port);

        mMainThreadInternalClient.execute(mContext, new CarryToMainThreadTask(new InternalAsyncHandle() {
            @Override
            public void onSuccess(Bundle result) {
                // The disconnect event is posted on every disconnect, even when no connect was
                // reported.
                EventBus.getDefault().post(new CreateDeviceChannelEvent(false, mDevice));

                // Performs the same teardown as releaseLanChannel, inside the delivered task, so
                // it runs after any earlier queued deliveries on mMainThreadInternalClient.
                mInternalClient.cancelAllRequests();
                releaseTcp();
                mReceiveDataMessage.set(null);
                mReportMessageId = 0;
                mLanMessageCache.clear();
                getDevice().setIP("");
                getDevice().setPort(0);

                // Clearing the flag here lets the next onConnected report again, and skips the
                // listener if no connection was reported.
                if (isLanConnected.get()) {
                    isLanConnected.set(false);
                    if (mListener != null) {
                        mListener.onDisconnected(result.getString("sn"), result.getString("ip"), result.getInt("port"));
                    }
                }
            }

            @Override
            public void onFailure(Bundle errorResult) {

            }
        }, bundle));


    }
}
