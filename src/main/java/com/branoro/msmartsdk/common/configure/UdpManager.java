/*
 * Sends a UDP message to a host, or listens for UDP data on a port, each on a new thread, and
 * reports received text to an MSmartB2bDataListener tagged with the command id. SendRequest runs
 * under mChannelLock, so threads sharing the one ChannelUdp take turns. onReceive keeps the first
 * line of the payload, quotes it and posts it through a Handler. handleMessage then calls
 * onSuccess or onFailure on that Handler's thread.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.net.socket.ChannelUdp;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.middleware.plugin.MSmartB2bDataListener;

public class UdpManager implements IReceiver, IUdpManager {

    private ChannelUdp mChannelUdp;

    /**
     * Serializes SendRequest.run, because each send and broadcast call starts its own thread on
     * the same channel.
     */
    private final Object mChannelLock = new Object();

    private Context mContext;

    private int mCommandId;

    private MSmartB2bDataListener mCallBack;

    private static final int ON_SUCCESS = 0X65;

    private static final int ON_FAIL = 0X66;

    public UdpManager(Context context, int commandId, MSmartB2bDataListener callback) {
        this.mContext = context;
        this.mCommandId = commandId;
        this.mCallBack = callback;
        initialize();
    }

    private void initialize() {
        mChannelUdp = new ChannelUdp();
    }

    @Override
    public int onReceive(byte[] bytes) {
        if (null != bytes) {
            // Decodes with the platform default charset. For example, bytes of "ok\nmore" yield
            // "\"ok\"", and " ok " also yields "\"ok\"" after trim.
            String data = new String(bytes);
            String[] datas = data.split("\n");
            if (datas.length > 1) {
                data = datas[0];
            }
            sendHanlder(ON_SUCCESS, mCommandId, "\"" + data.trim() + "\"");
        }
        else {
            // Null bytes report failure with an empty string.
            sendHanlder(ON_FAIL, mCommandId, "");
        }
        // Returns 0 whatever the payload.
        return 0;
    }

    @Override
    public void send(String msg, String host, int port, int timeout) {
        new Thread(new SendRequest(msg, host, port, timeout)).start();
    }

    @Override
    public void startUdpBroadCast(int port, int timeout) {
        new Thread(new SendRequest(port, timeout)).start();
    }

    @Override
    public void stopUdpBroadCast(MSmartB2bDataListener callback) {
        // Only stops the channel; no listener is notified here.
        if (mChannelUdp != null) {
            mChannelUdp.stopRunning();
        }
    }

    private class SendRequest implements Runnable {

        private String mMsg;
        private String mHost;
        private int mPort;
        private int mTimeout;

        /**
         * The broadcast form leaves mHost and mMsg null, which sends run into the receive branch.
         */
        public SendRequest(int port, int timeout) {
            this.mPort = port;
            this.mTimeout = timeout;
        }

        public SendRequest(String msg, String host, int port, int timeout) {
            this.mMsg = msg;
            this.mHost = host;
            this.mPort = port;
            this.mTimeout = timeout;
        }

        @Override
        public void run() {
            synchronized (mChannelLock) {
                mChannelUdp.setReceiver(UdpManager.this);
                mChannelUdp.init(mHost, mPort);
                // A null or empty host means receive is called with mTimeout; otherwise mMsg's
                // bytes are sent through the channel init'ed above.
                if (TextUtils.isEmpty(mHost)) {
                    mChannelUdp.receive(mTimeout);
                }
                else {
                    mChannelUdp.send(mMsg.getBytes());
                }
            }
        }
    }

    private void sendHanlder(int type, int commandId, String data) {
        Message msg = new Message();
        msg.what = type;
        msg.arg1 = commandId;
        msg.obj = data;
        RequestHandler.sendMessage(msg);
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * UdpManager, and the listener calls run on that thread.
     */
    Handler RequestHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int commandId = msg.arg1;
            String data = (String) msg.obj;
            if (mCallBack != null) {
                // With a null listener every message is dropped, and unknown what values are
                // ignored.
                switch (msg.what) {
                    case ON_SUCCESS:
                        mCallBack.onSuccess(commandId, data);
                        break;
                    case ON_FAIL:
                        mCallBack.onFailure(commandId, data);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };
}
