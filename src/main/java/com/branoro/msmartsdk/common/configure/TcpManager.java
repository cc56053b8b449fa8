/*
 * Sends one appliance message over a TCP channel, waits for a reply and reports the outcome to a
 * RequestCallback as a Bundle. send validates its input and queues a SendRequest on a
 * single-thread InternalClient, so requests run one at a time. runRequest opens, reuses or reopens
 * the shared channel and writes the message. It then checks whether onReceive has stored a reply
 * in mReceiveDataMessage and set isRequestExecuted. Wi-Fi configuration and mode-switch requests
 * succeed only when the reply body has the matching response class. The outcome branches close the
 * channel and clear the shared reply state, and reset and release cancel queued work.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.Context;
import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.IDataHeaderAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.socket.Channel;
import com.branoro.msmartsdk.common.net.socket.ChannelTcp;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class TcpManager implements IReceiver, IDataHeaderAppliances, ITcpManager {

    /**
     * Set by create and cleared by release; getInstance returns null until create has been called
     * with a non-null Context.
     */
    private static TcpManager mInstance;
    private Context mContext;
    private InternalClient mClient;
    /**
     * Opened and closed inside runRequest on mClient's single worker. reset and release can also
     * close it from the thread that calls them.
     */
    private Channel mChanelTcp;

    /**
     * 数据类类型
     */
    private final String CLASS_TYPE_DATA_WIFI_REQUEST = "com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest";
    /**
     * These names are compared with getClass().getName() of message bodies, so renaming or moving
     * those classes changes which requests get the reply-type check.
     */
    private final String CLASS_TYPE_DATA_WIFI_RESPONSE = "com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse";
    private final String CLASS_TYPE_SWITCH_WIFI_REQUEST = "com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeRequest";
    private final String CLASS_TYPE_SWITCH_WIFI_RESPONSE = "com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse";

    /**
     * 同步变量
     */
    private AtomicBoolean isRequestExecuted = new AtomicBoolean();
    /**
     * Written by onReceive on the channel's receive path and read by runRequest. The atomic
     * wrappers make this hand-off visible across threads.
     */
    private AtomicReference<DataMessageAppliances> mReceiveDataMessage = new AtomicReference<>();

    /**
     * 回调接口
     */
    private RequestCallback<Bundle> mCallBack;

    public static TcpManager getInstance() {
        return mInstance;
    }

    /**
     * Returns true whenever context is non-null, even when an instance already existed; in that
     * case the new Context is not used. A null context returns false and leaves any instance as it
     * is.
     */
    public static boolean create(Context context) {
        boolean isCreate = false;
        if (context != null) {
            if (mInstance == null) {
                mInstance = new TcpManager(context);
            }
            isCreate = true;
        }
        return isCreate;
    }

    private TcpManager(Context context) {
        mContext = context;
        initialize();
    }

    private void initialize() {
        // true gives a single worker, so queued sends run one after another and their use of the
        // channel never overlaps.
        mClient = new InternalClient(true);
    }

    @Override
    public void send(String host, int port, int timeout, DataMessageAppliances dataMessageAppliances, final RequestCallback<Bundle> callBack) {
        Util.notNull(callBack, "send callBack");
        // A null host, a null message or a port outside 0..65535 fails with code 4051 and queues
        // nothing. callBack is checked first by Util.notNull.
        if (host == null || dataMessageAppliances == null || port < 0 || port > 65535) {
            LogUtils.e("send failed : " + Code.getCodeMessage(4051));
            Util.callOnFailure(callBack, 4051);
        } else {

            // The request is filed under mContext, so cancelRequests for that Context or reset can
            // cancel it. The handle relays results to the caller's callback; onFailure expects an
            // MSmartError under Code.BUNDLE_KEY_ERROR.
            mClient.execute(mContext, new SendRequest(new InternalAsyncHandle() {
                @Override
                public void onSuccess(Bundle result) {
                    LogUtils.i("execute send task success :" + result.toString());
                    Util.callOnSuccess(callBack, result);
                }

                @Override
                public void onFailure(Bundle errorResult) {
                    MSmartError error = (MSmartError) errorResult.getSerializable(Code.BUNDLE_KEY_ERROR);
                    LogUtils.e("execute send task failed :" + error.toString());
                    Util.callOnFailure(callBack, error);
                }
            }, host, port, timeout, dataMessageAppliances, callBack));
        }
    }

    private class SendRequest extends InternalRequest {

        private String mHost;
        private int mPort;
        private int mTimeout;
        private DataMessageAppliances mDataMessageAppliances;
        private String mDataClassType = "";
        private boolean isNetWifiType = false;

        public SendRequest(InternalHandleInterface internalHandle, String host, int port, int timeout, DataMessageAppliances dataMessageAppliances, RequestCallback<Bundle> callBack) {
            super(internalHandle);
            this.mHost = host;
            this.mPort = port;
            this.mTimeout = timeout;
            this.mDataMessageAppliances = dataMessageAppliances;
            // mCallBack is an outer-class field, so each new request replaces the callback stored
            // by the previous one.
            mCallBack = callBack;
            // The body's runtime class name decides whether the reply must carry a matching
            // response class.
            mDataClassType = dataMessageAppliances.mDataBody.getClass().getName();
            if (CLASS_TYPE_DATA_WIFI_REQUEST.equals(mDataClassType) ||
                    CLASS_TYPE_SWITCH_WIFI_REQUEST.equals(mDataClassType)) {
                isNetWifiType = true;
            }
        }

        @Override
        protected void runRequest() throws Throwable {
            // The flag is cleared when the request starts running, so an earlier reply is not
            // taken as this one's.
            isRequestExecuted.set(false);
            Bundle b = null;
            /**
             * init
             */
            boolean initSuc = false;
            // There are three cases. With no channel, a new one is opened. A channel for the same
            // host and port is reused, and reconnected with reinit if isOk is false. A channel for
            // another endpoint is uninit'ed and then init'ed on the new one. A failed open uninits
            // and nulls the channel, leaving initSuc false.
            if (mChanelTcp == null) {
                /**
                 * new request
                 */
                mChanelTcp = new ChannelTcp();
                whetherCancelRequest();
                if (mChanelTcp.init(mHost, mPort) == 0) {
                    initSuc = true;
                    LogUtils.d("new :" + mHost + ":" + mPort + ",channel" + mChanelTcp);
                    // The receiver is set only here; the match and change branches reuse the same
                    // Channel object without setting it again.
                    mChanelTcp.setReceiver(TcpManager.this);
                } else {
                    mChanelTcp.uninit();
                    mChanelTcp = null;
                }
            } else {
                if (mChanelTcp.match(mHost, mPort)) {
                    /**
                     * queue request
                     */
                    whetherCancelRequest();
                    if (mChanelTcp.isOk()) {
                        initSuc = true;
                        LogUtils.d("match :" + mHost + ":" + mPort + ",channel" + mChanelTcp);
                    } else {
                        if (mChanelTcp.reinit() == 0) {
                            initSuc = true;
                        } else {
                            LogUtils.d("reinit :" + mHost + ":" + mPort + ",channel" + mChanelTcp);
                            mChanelTcp.uninit();
                            mChanelTcp = null;
                        }
                    }
                } else {
                    /**
                     * change request
                     */
                    whetherCancelRequest();
                    mChanelTcp.uninit();
                    if (mChanelTcp.init(mHost, mPort) == 0) {
                        initSuc = true;
                    } else {
                        LogUtils.d("init :" + mHost + ":" + mPort + ",channel" + mChanelTcp);
                        mChanelTcp.uninit();
                        mChanelTcp = null;
                    }
                }
            }

            /**
             * send
             */
            boolean sendSuc = false;
            whetherCancelRequest();
            if (initSuc) {
                // sendDataMessageAppliance makes one reinit-and-resend attempt if the first write
                // fails.
                sendSuc = sendDataMessageAppliance(mDataMessageAppliances);
                whetherCancelRequest();
                if (!sendSuc) {
                    b = new Bundle();
                    b.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4031));
                    callOnFailed(b);
                    releaseChannel();
                    clean();
                } else {
                    // isRequestExecuted is read after this call. It is true only if onReceive
                    // stored a reply after the flag was cleared at the start of this run.
                    waitForNextMove(isRequestExecuted, mTimeout);
                    if (isRequestExecuted.get()) {/** 同步接收 */
                        // For Wi-Fi requests the reply body must be the matching response class.
                        // Any other class fails with 4086; for example, a config request answered
                        // by a mode-switch response fails.
                        if(isNetWifiType) {
                            if (CLASS_TYPE_DATA_WIFI_REQUEST.equals(mDataClassType)) {
                                if (CLASS_TYPE_DATA_WIFI_RESPONSE.equals(mReceiveDataMessage.get().mDataBody.getClass().getName())) {
                                    callOnSuccess(createBundle(mReceiveDataMessage.get()));
                                } else {
                                    b = new Bundle();
                                    b.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4086));
                                    callOnFailed(b);
                                }
                            } else {
                                if (CLASS_TYPE_SWITCH_WIFI_RESPONSE.equals(mReceiveDataMessage.get().mDataBody.getClass().getName())) {
                                    callOnSuccess(createBundle(mReceiveDataMessage.get()));
                                } else {
                                    b = new Bundle();
                                    b.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4086));
                                    callOnFailed(b);
                                }
                            }
                            LogUtils.d(TAG,"TCP receive special data type = "+mReceiveDataMessage.get().mDataBody.getClass().getName()+"\nsend data type ="+mDataClassType);
                        }else{
                            // Other requests accept whichever message arrived first and return it
                            // under Code.BUNDLE_KEY_DATA.
                            callOnSuccess(createBundle(mReceiveDataMessage.get()));
                            LogUtils.d(TAG,"TCP receive normal data type = "+mReceiveDataMessage.get().mDataBody.getClass().getName()+"\nsend data type ="+mDataClassType);
                        }
                        // The channel is closed after a reply, so the next request goes through
                        // the new-channel branch.
                        releaseChannel();
                        clean();
                    } else {
                        // No reply was stored by onReceive, so the request fails with 4032.
                        b = new Bundle();
                        b.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4032));
                        callOnFailed(b);
                        releaseChannel();
                        clean();
                    }
                }
            } else {
                // Connection setup failed: error 4031, the same code as a failed write.
                b = new Bundle();
                b.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4031));
                callOnFailed(b);
                releaseChannel();
                clean();
            }
        }
    }

    @Override
    public int onReceive(byte[] bytes) {
        // Returns 0 when the bytes parse into a message and 1 otherwise.
        int ret = 1;
        if (bytes != null) {
            LogUtils.d("receive data :" + Util.bytesToSpaceHexString(bytes));
        }
        DataMessageAppliances dataMessage = Util.parse(bytes);
        if (dataMessage == null) {
            LogUtils.e("onReceive  parse bytes:" + bytes);
        } else {
            // Messages whose type equals -32645 are parsed but never taken as the reply.
            if (dataMessage.mMessageType != -32645) {
                byte[] array = new BodyManager().parcel(dataMessage);
                LogUtils.d("Receive : " + Util.bytesToSpaceHexString(array) + "\nMessageId : " + dataMessage.mMessageId);
                // Only the first message after the flag is cleared is kept. Later ones are ignored
                // until clean or the next runRequest clears the flag.
                if (!isRequestExecuted.get()) {
                    LogUtils.d("set send task finished");
                    mReceiveDataMessage.set(dataMessage);
                    isRequestExecuted.set(true);
                }
            }
            ret = 0;
        }
        return ret;
    }

    /**
     * A null channel is skipped, so reset and the request branches can both call this without a
     * check.
     */
    private void releaseChannel() {
        if (mChanelTcp != null) {
            mChanelTcp.uninit();
            LogUtils.d("releaseChannel :" + ",channel" + mChanelTcp);
            mChanelTcp = null;
        }
    }

    private Bundle createBundle(DataMessageAppliances dataMessageAppliances) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Code.BUNDLE_KEY_DATA, dataMessageAppliances);
        return bundle;
    }

    /**
     * Clearing both means the next request does not start with a leftover reply.
     */
    private void clean() {
        isRequestExecuted.set(false);
        mReceiveDataMessage.set(null);
    }

    @Override
    public void reset(RequestCallback<Void> callback) {
        // Queued and running requests are cancelled first, then the channel is closed. Success is
        // reported even when nothing was open.
        mClient.cancelAllRequests();
        releaseChannel();
        clean();
        Util.callOnSuccess(callback, null);
        LogUtils.d("reset success");
    }

    @Override
    public void release() {
        reset(null);
        mClient.release();
        mClient = null;
        mContext = null;
        // With the singleton cleared, create must be called again before getInstance returns an
        // instance.
        mInstance = null;
        LogUtils.d("release");
    }

    /**
     * 发送字节数据
     *
     * @param mDataMessage
     * @return boolean
     */
    private boolean sendDataMessageAppliance(DataMessageAppliances mDataMessage) {
        // The result stays 1 when parcel returns null and is set to 55 when there is no channel;
        // only a 0 from send yields true.
        int ret = 1;
        /**
         * 组装协议体
         */
        byte[] bytes = Util.parcel(mDataMessage, true);
        if (bytes != null) {
            if (null != mChanelTcp) {
                /**
                 * 发送字节数据
                 */
                ret = mChanelTcp.send(bytes);
                // A failed write triggers one reinit and, if that returns 0, a second send whose
                // result is final.
                if (ret != 0) {
                    LogUtils.d("sendDataMessage  DEVICE_IO resend result:" + ret);
                    int result = mChanelTcp.reinit();
                    if (result == 0) {
                        ret = mChanelTcp.send(bytes);
                    }
                }
                byte[] array = new BodyManager().parcel(mDataMessage);
                LogUtils.i("Send    : " + Util.bytesToSpaceHexString(array) + "\nMessageId : " + mDataMessage.mMessageId);
            } else {
                ret = 55;
            }
        }
        return ret == 0;
    }
}
